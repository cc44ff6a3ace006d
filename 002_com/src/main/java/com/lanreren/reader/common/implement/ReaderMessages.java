/*
 * Loads the readermessages resource bundle once, when the class initializes, and returns message
 * text by key; a key missing from the bundle comes back between exclamation marks.
 */
package com.lanreren.reader.common.implement;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ReaderMessages {
	/** Resource bundle with reader messages */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("readermessages");

	private ReaderMessages() {

	}

	public static String getString(final String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key such as R01 returns "!R01!" instead of throwing, so callers that
			// format the text still get a string.
			return '!' + key + '!';
		}
	}
}
