package com.lanreren.report;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Tool to ignore not declared messages keys.
 *
 */
public final class ReportMessages {

	/**
	 * Loaded once at class initialization; a missing "reports" bundle makes this class fail to
	 * initialize.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("reports");

	/**
	 * Look up a message in the reports resources bundle.
	 *
	 * @param aKey
	 *            The message key
	 * @return The message or the key surrounded by '!' if the message is not
	 *         available.
	 */
	public static String lookup(String aKey) {
		// Missing keys never throw: "title" becomes "!title!", so gaps show in the report instead
		// of stopping it.
		try {
			return bundle.getString(aKey);
		} catch (MissingResourceException e) {
			return "!" + aKey + "!";
		}
	}

}
