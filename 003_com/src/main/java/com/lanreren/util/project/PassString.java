package com.lanreren.util.project;

/**
 * A password held as a property value; it prints as the password itself (tables show it
 * behind echo characters).
 */
public final class PassString {

  private final String value;

  private PassString(final String value) {
    this.value = value;
  }

  public static PassString of(final char[] password) {
    return new PassString(new String(password));
  }

  @Override
  public String toString() {
    return value;
  }
}
