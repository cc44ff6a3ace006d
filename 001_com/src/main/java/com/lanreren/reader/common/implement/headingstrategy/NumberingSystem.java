package com.lanreren.reader.common.implement.headingstrategy;

/**
 * Numbering systems of document headings.
 * <ul>
 * <li>I: decimal levels separated by dots ("2", "2.1", "2.1.3.")</li>
 * <li>J: a capital letter then decimal levels ("A", "B.2", annexes)</li>
 * <li>K: a Roman number then decimal levels ("IV", "IV.2")</li>
 * <li>GRP: decimal levels separated by hyphens ("3-2", "3-2-1")</li>
 * </ul>
 */
enum NumberingSystem implements HeadingNumbering {
  I('.'), J('.'), K('.'), GRP('-');

  private static final int MAX_LEVELS = 10;
  private static final int MAX_NUMBER = 999;
  private static final String ROMAN = "IVXLC";

  private final char separator;

  NumberingSystem(final char separator) {
    this.separator = separator;
  }

  static NumberingSystem getDefault() {
    return I;
  }

  /**
   * @return true when the character at pos may belong to a heading number of this system
   */
  boolean isNumberChar(final CharSequence line, final int pos) {
    final char c = line.charAt(pos);
    if (Character.isDigit(c) || c == separator) {
      return true;
    }
    final boolean firstField = line.subSequence(0, pos).toString().trim().indexOf(separator) < 0;
    if (this == J) {
      return firstField && c >= 'A' && c <= 'Z' && (pos == 0 || !Character.isLetter(line.charAt(pos - 1)));
    }
    if (this == K) {
      return firstField && ROMAN.indexOf(c) >= 0;
    }
    return false;
  }

  private static int roman(final String s) {
    int total = 0;
    for (int i = 0; i < s.length(); ++i) {
      final int v = romanDigit(s.charAt(i));
      if (v <= 0) {
        return -1;
      }
      total += i + 1 < s.length() && v < romanDigit(s.charAt(i + 1)) ? -v : v;
    }
    return total;
  }

  private static int romanDigit(final char c) {
    switch (c) {
      case 'I':
        return 1;
      case 'V':
        return 5;
      case 'X':
        return 10;
      case 'L':
        return 50;
      case 'C':
        return 100;
      default:
        return -1;
    }
  }

  private static String toRoman(int n) {
    final int[] values = { 100, 90, 50, 40, 10, 9, 5, 4, 1 };
    final String[] digits = { "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < values.length; ++i) {
      while (n >= values[i]) {
        sb.append(digits[i]);
        n -= values[i];
      }
    }
    return sb.toString();
  }

  /**
   * Read the number at the start of str (up to the first blank).
   */
  @Override
  public boolean parse(final CharSequence str, final int[] numbers) {
    final String s = str.toString().trim();
    int end = 0;
    while (end < s.length() && isNumberChar(s, end)) {
      ++end;
    }
    java.util.Arrays.fill(numbers, HeadingNumber.UNUSED);
    return end > 0 && read(s.substring(0, end), numbers);
  }

  private boolean read(String num, final int[] numbers) {
    if (num.endsWith(String.valueOf(separator))) {
      num = num.substring(0, num.length() - 1);
    }
    if (num.isEmpty()) {
      return false;
    }
    final String[] fields = num.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1);
    if (fields.length > MAX_LEVELS) {
      return false;
    }
    for (int i = 0; i < fields.length; ++i) {
      final String f = fields[i];
      int value;
      if (f.isEmpty() || f.length() > 3 && i > 0) {
        return false;
      }
      if (i == 0 && this == J) {
        if (f.length() != 1 || f.charAt(0) < 'A' || f.charAt(0) > 'Z') {
          return false;
        }
        value = f.charAt(0) - 'A' + 1;
      } else if (i == 0 && this == K) {
        value = roman(f);
        if (value <= 0 || !toRoman(value).equals(f)) {
          return false;
        }
      } else {
        if (!f.chars().allMatch(Character::isDigit) || f.length() > 3) {
          return false;
        }
        value = Integer.parseInt(f);
      }
      if (value > MAX_NUMBER || value < 0) {
        return false;
      }
      numbers[i] = value;
    }
    return true;
  }

  @Override
  public String toString(final int[] nums) {
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < nums.length && nums[i] != HeadingNumber.UNUSED; ++i) {
      if (i > 0) {
        sb.append(separator);
      }
      if (i == 0 && this == J) {
        sb.append((char) ('A' + nums[i] - 1));
      } else if (i == 0 && this == K) {
        sb.append(toRoman(nums[i]));
      } else {
        sb.append(nums[i]);
      }
    }
    return sb.toString();
  }

  @Override
  public int getStartNumbering(final int level) {
    return 1;
  }

  /**
   * Read a numbering record into out.
   *
   * @param oldOrNull the number of the previous heading, null if none
   * @return true when the record is a number of this system that may follow the previous one
   */
  boolean validate(final CharSequence num, final int[] oldOrNull, final int[] out) {
    java.util.Arrays.fill(out, HeadingNumber.UNUSED);
    if (!read(num.toString(), out)) {
      return false;
    }
    if (oldOrNull == null || oldOrNull[0] == HeadingNumber.UNUSED) {
      return true;
    }
    for (int i = 0; i < out.length; ++i) {
      if (out[i] == oldOrNull[i]) {
        continue;
      }
      if (oldOrNull[i] == HeadingNumber.UNUSED) {
        return out[i] == getStartNumbering(i) && (i + 1 >= out.length || out[i + 1] == HeadingNumber.UNUSED);
      }
      // a level incremented (by one, or restarting a higher one), deeper levels cleared
      return out[i] > oldOrNull[i] && out[i] <= oldOrNull[i] + 2 && (i + 1 >= out.length || out[i + 1] == HeadingNumber.UNUSED);
    }
    return false;
  }
}
