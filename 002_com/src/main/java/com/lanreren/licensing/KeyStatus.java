package com.lanreren.licensing;

import com.lanreren.core.messages.Messages;

/**
 * The status of a key.
 */
public enum KeyStatus {
	
	/**
	 * The key is valid.
	 */
	VALID(Messages.lookup("STATUS.L01")),
	
	/**
	 * The key has invalid format.
	 */
	BAD_FORMAT(Messages.lookup("STATUS.L02")),
	
	/**
	 * The key version is not met.
	 */
	BAD_VERSION(Messages.lookup("STATUS.L03")),
	
	/**
	 * The key is not valid on this hardware.
	 */
	BAD_HARDWARE(Messages.lookup("STATUS.L04")),
	
	/**
	 * The key is expired.
	 */
	BAD_VALIDITY(Messages.lookup("STATUS.L05")),
	
	/**
	 * A VOS error occurred.
	 */
	VOS_ERROR(Messages.lookup("STATUS.L17")),
	
	/**
	 * The key is a trial key.
	 */
	VALID_TRIAL(Messages.lookup("STATUS.L18"));
	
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
