package com.lanreren.p1read;

/**
 * Holds the assertion status of {@code ReadSupport}.
 */
final class BClosure {

	/**
	 * Evaluated once when this class is initialized; true when ReadSupport assertions are
	 * disabled.
	 */
	static final boolean assertionsOff = !ReadSupport.class.desiredAssertionStatus();

}
