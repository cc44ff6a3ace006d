/*
 * Stores a trimmed version text, null read as empty, and compares versions part by part after
 * splitting on dot, dash, underscore or space. Parts that are both numeric compare as BigInteger,
 * others compare case-insensitively, and a missing part counts as "0", so "1.2" equals "1.2.0".
 * equals relies on compareTo, while hashCode hashes the zero-padded normalized form after dropping
 * trailing all-zero parts and lower-casing it.
 */
package com.lanreren.data.impl;

import com.lanreren.data.outapi.Version;
import com.lanreren.data.outapi.VersionMutable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version made of dotted parts; numeric parts compare as numbers.
 */
public final class VersionImpl implements VersionMutable {

  /**
   * The last run of digits with only non-digits after it: in "2.9b" it matches "9", with suffix
   * "b".
   */
  private static final Pattern LAST_NUMBER = Pattern.compile("(\\d+)(\\D*)$");

  private String text;

  public VersionImpl(final String text) {
    this.text = text == null ? "" : text.trim();
  }

  @Override
  public boolean isUnset() {
    return text.isEmpty();
  }

  private static String[] parts(final String s) {
    // Empty text gives no parts, so an unset version compares like all zeros.
    return s.isEmpty() ? new String[0] : s.split("[.\\-_ ]");
  }

  @Override
  public int compareTo(final Version o) {
    final String[] a = parts(text);
    final String[] b = parts(o.toString());
    // "1.10" against "1.9" is positive, because 10 > 9 as numbers, while plain string order would
    // say the opposite.
    for (int i = 0; i < Math.max(a.length, b.length); ++i) {
      final String x = i < a.length ? a[i] : "0";
      final String y = i < b.length ? b[i] : "0";
      int c;
      if (x.matches("\\d+") && y.matches("\\d+")) {
        c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
      } else {
        c = x.compareToIgnoreCase(y);
      }
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  @Override
  public void autoIncrement() {
    // "2.9b" becomes "2.10b", "beta" with no digit becomes "beta.1", and "" becomes "1".
    final Matcher m = LAST_NUMBER.matcher(text);
    if (m.find()) {
      text = text.substring(0, m.start(1)) + new java.math.BigInteger(m.group(1)).add(java.math.BigInteger.ONE)
          + m.group(2);
    } else {
      text = text.isEmpty() ? "1" : text + ".1";
    }
  }

  @Override
  public String getMMR() {
    final String[] p = parts(text);
    final StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 3; ++i) {
      if (i > 0) {
        sb.append('.');
      }
      // Missing or non-numeric parts give 0: "2.x" gives "2.0.0".
      sb.append(i < p.length && p[i].matches("\\d+") ? p[i] : "0");
    }
    return sb.toString();
  }

  @Override
  public String getNormalizedVersion() {
    final StringBuilder sb = new StringBuilder();
    for (String p : parts(text)) {
      if (sb.length() > 0) {
        sb.append('.');
      }
      // Padding to ten digits makes string order follow number order for such parts ("9" becomes
      // "0000000009"); longer parts stay as they are.
      sb.append(p.matches("\\d+") ? String.format("%10s", p).replace(' ', '0') : p);
    }
    return sb.toString();
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof Version && compareTo((Version) obj) == 0;
  }

  @Override
  public int hashCode() {
    return getNormalizedVersion().replaceAll("(\\.0{10})+$", "").toLowerCase().hashCode();
  }

  @Override
  public String toString() {
    return text;
  }
}
