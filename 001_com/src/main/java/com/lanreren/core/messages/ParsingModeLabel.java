/*
 * Wraps a PARSINGMODE so it can be shown as a localized label. toString maps each mode to a
 * message key through Messages.lookup, while equality and hashing depend only on the wrapped mode,
 * so two labels for the same mode are interchangeable in sets and maps.
 */
package com.lanreren.core.messages;

import com.lanreren.data.inapi.PARSINGMODE;

/**
 * Display helper for a parsing mode.
 *
 */
public final class ParsingModeLabel {

  private PARSINGMODE mode;

  @Override
  public final int hashCode() {
    int prime = 31;
    int result = 1;
    // A null mode adds 0, so its hash is 31 * 1 + 0 = 31.
    result = prime * result + ((mode == null) ? 0 : mode.hashCode());
    return result;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof ParsingModeLabel))
      return false;
    ParsingModeLabel other = (ParsingModeLabel) obj;
    // Enum constants are singletons, so comparing by identity matches equals, and two null modes
    // count as equal.
    if (mode != other.mode)
      return false;
    return true;
  }

  public final PARSINGMODE getMode() {
    return this.mode;
  }

  public ParsingModeLabel(PARSINGMODE modeNew) {
    this.mode = modeNew;
  }

  @Override
  public final String toString() {
    // A null mode makes this switch throw NullPointerException. AUTO shows the RAW text, and
    // SYNTAX_FULL joins the SYNTAX and FULL texts with a plus sign.
    switch (mode) {
      case DATABASE:
        return Messages.lookup("common.DATABASE");
      case AUTO:
        return Messages.lookup("common.RAW");
      case HEADING:
        return Messages.lookup("common.HEADING");
      case SYNTAX:
        return Messages.lookup("common.SYNTAX");
      case NONE:
        return Messages.lookup("common.NONE");
      case SYNTAX_FULL:
        return Messages.lookup("common.SYNTAX") + "+" + Messages.lookup("common.FULL");
      default:
        throw new IllegalStateException();
    }
  }

}
