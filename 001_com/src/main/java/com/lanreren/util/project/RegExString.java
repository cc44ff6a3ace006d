package com.lanreren.util.project;

/**
 * A regular expression held as a project property. The project file stores its
 * encoded form ({@link #toString()}), which is the expression itself.
 */
public final class RegExString {

  private final String expression;

  private RegExString(final String expression) {
    this.expression = expression == null ? "" : expression;
  }

  /**
   * @param expression the regular expression as the user wrote it
   */
  public static RegExString ofRaw(final String expression) {
    return new RegExString(expression);
  }

  /**
   * @param encoded the value read from the project file
   */
  public static RegExString ofEncoded(final String encoded) {
    return new RegExString(encoded);
  }

  public String expression() {
    return expression;
  }

  public boolean isBlank() {
    return expression.isBlank();
  }

  @Override
  public String toString() {
    return expression;
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof RegExString && ((RegExString) obj).expression.equals(expression);
  }

  @Override
  public int hashCode() {
    return expression.hashCode();
  }
}
