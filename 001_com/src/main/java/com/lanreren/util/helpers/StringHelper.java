package com.lanreren.util.helpers;

/**
 * Character and string tests shared by the readers, the matchers and the parsers.
 */
public final class StringHelper {

  /** Leaders that mark a table of contents line (title ..... page). */
  public static final String[] TOC_DELIMITER = { "....", ". . . .", "\u2026\u2026" };

  /** Characters that a document may use as list bullets. */
  private static final String BULLETS = "\u2022\u25E6\u25AA\u25AB\u25A0\u25A1\u25CF\u25CB\u2023\u2043\u00B7\uF0B7\uF0A7-*o";

  private StringHelper() {
  }

  public static boolean isBlank(final char c) {
    return Character.isWhitespace(c) || Character.isSpaceChar(c);
  }

  public static boolean isBlank(final String s) {
    if (s == null) {
      return true;
    }
    for (int i = 0; i < s.length(); ++i) {
      if (!isBlank(s.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * @return true when the two characters already form a bullet (bullet sign followed by a blank)
   */
  public static boolean isBullet(final char c, final char next) {
    return BULLETS.indexOf(c) >= 0 && isBlank(next);
  }

  public static boolean isTrimEmpty(final String s) {
    return s == null || trim(s).isEmpty();
  }

  /**
   * Trim every kind of blank (including non breaking spaces) at both ends.
   */
  public static String trim(final String s) {
    int begin = 0;
    int end = s.length();
    while (begin < end && isBlank(s.charAt(begin))) {
      ++begin;
    }
    while (end > begin && isBlank(s.charAt(end - 1))) {
      --end;
    }
    return s.substring(begin, end);
  }

  /**
   * @return true if the sequence holds the prefix at the given offset
   */
  public static boolean startsWith(final CharSequence sequence, final String prefix, final int offset) {
    return regionMatches(sequence, offset, prefix, 0, prefix.length());
  }

  /**
   * Same as {@link String#regionMatches(int, String, int, int)} for any char sequence.
   */
  public static boolean regionMatches(final CharSequence a, final int aOffset, final CharSequence b, final int bOffset,
      final int length) {
    if (aOffset < 0 || bOffset < 0 || length < 0 || aOffset + length > a.length() || bOffset + length > b.length()) {
      return false;
    }
    for (int i = 0; i < length; ++i) {
      if (a.charAt(aOffset + i) != b.charAt(bOffset + i)) {
        return false;
      }
    }
    return true;
  }
}
