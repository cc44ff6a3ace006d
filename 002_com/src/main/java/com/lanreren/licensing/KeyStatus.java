package com.lanreren.licensing;

import com.lanreren.core.coverage.Messages;

/**
 * The status of a key.
 */
enum KeyStatus {
	
	/**
	 * The key is valid.
	 */
	VALID(Messages.get("STATUS.L01")),
	
	/**
	 * The key has invalid format.
	 */
	BAD_FORMAT(Messages.get("STATUS.L02")),
	
	/**
	 * The key version is not met.
	 */
	BAD_VERSION(Messages.get("STATUS.L03")),
	
	/**
	 * The key is not valid on this hardware.
	 */
	BAD_HARDWARE(Messages.get("STATUS.L04")),
	
	/**
	 * The key is expired.
	 */
	BAD_VALIDITY(Messages.get("STATUS.L05")),
	
	/**
	 * A VOS error occurred.
	 */
	VOS_ERROR(Messages.get("STATUS.L17")),
	
	/**
	 * The key is a trial key.
	 */
	VALID_TRIAL(Messages.get("STATUS.L18"));
	
	/** The message to display associated with this key status. */
	private String message;
	
	/**
	 * Get the message.
	 *
	 * @return Returns the message
	 */
	public final String getMessage() { return message; }
	
	/**
	 * Constructor.
	 *
	 * @param message The message
	 */
	private KeyStatus(String message) { this.message = message; }
	
}
