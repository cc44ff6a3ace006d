/*
 * An exception that carries an ErrorCode; its message is that code's localized text used as a
 * String.format pattern and filled with the given string arguments, optionally with a cause.
 */
package com.lanreren.error;

/**
 * Generic exception signalling a failure.
 *
 */
public final class AppException extends Exception {
  private final ErrorCode errorCode;

  public AppException(ErrorCode errorCodeNew, String... arguments) {
    // The cast passes the strings as the varargs array itself, so each string becomes one format
    // argument.
    super(String.format(errorCodeNew.message, (Object[]) arguments));
    this.errorCode = errorCodeNew;
  }

  public AppException(ErrorCode errorCodeNew, Throwable cause, String... arguments) {
    super(String.format(errorCodeNew.message, (Object[]) arguments), cause);
    this.errorCode = errorCodeNew;
  }

  public final ErrorCode getErrorCode() {
    return errorCode;
  }

}
