package com.lanreren.error;

/**
 * Exception class to know which resource is impacted by the problem.
 *
 */
public final class AppException extends Exception {

	private final ErrorCode errorCode;

	/**
	 * The code's message is the format pattern and val fills it; too few values make String.format
	 * throw.
	 */
	public AppException(ErrorCode code, String... val) {
		super(String.format(code.getMessage(), (Object[]) val));
		errorCode = code;
	}

	public AppException(ErrorCode code, Throwable cause, String... val) {
		super(String.format(code.getMessage(), (Object[]) val), cause);
		errorCode = code;
	}

	public final ErrorCode getErrorCode() {
		return errorCode;
	}
}
