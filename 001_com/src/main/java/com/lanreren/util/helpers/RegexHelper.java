package com.lanreren.util.helpers;

/**
 * Conversion of wildcard expressions to regular expressions.
 */
public final class RegexHelper {

  private static final String REGEX_SPECIAL_CHARS = "\\.[]{}()+^$|";

  private RegexHelper() {
  }

  /**
   * Convert a wildcard expression ('*' any sequence, '?' any character) to a regular expression.
   */
  public static String glob2Regex(final String glob) {
    final StringBuilder sb = new StringBuilder(glob.length() + 8);
    for (int i = 0; i < glob.length(); ++i) {
      final char c = glob.charAt(i);
      if (c == '*') {
        sb.append(".*");
      } else if (c == '?') {
        sb.append('.');
      } else if (REGEX_SPECIAL_CHARS.indexOf(c) >= 0) {
        sb.append('\\').append(c);
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
