package com.lanreren.core.messages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Simple interface to the internationalization mechanism.
 * Implemented on top of the global resource bundle.
 *
 */
public final class Messages {

  /**
   * The bundle loads once, when the class initializes; if it cannot be found, class initialization
   * fails and every later use of Messages fails too.
   */
  private static final ResourceBundle bundle = ResourceBundle.getBundle("com.lanreren.app.i18n.messages");

  /**
   * Lookup a message by key.
   * 
   * @param key message key
   * @return the message (or key enclosed in exclamation marks)
   */
  public static String lookup(final String key) {
    try {
      return bundle.getString(key);
    } catch (MissingResourceException mre) {
      // A missing key is shown as "!key!", so gaps in the properties file show up on screen
      // instead of throwing.
      return "!" + key + "!"; // programmatic message not defined in properties
    }
  }

  /**
   * Lookup a message and format.
   * 
   * @param key message key
   * @param args format parameter values
   * @return formatted string
   */
  public static String format(final String key, final Object... args) {
    // The looked-up text is used as the format pattern, so a missing key ignores args and a bad
    // pattern throws.
    return String.format(lookup(key), args);
  }
}
