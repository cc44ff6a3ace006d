/*
 * Looks up reader messages in the readermessages resource bundle, which is loaded once when the
 * class initializes.
 */
package com.lanreren.reader.common.implement;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class ReaderMessages {

	private static final String BUNDLE_NAME = "readermessages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private ReaderMessages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key between exclamation marks instead of throwing, so
			// "R01" gives "!R01!".
			return '!' + key + '!';
		}
	}
}
