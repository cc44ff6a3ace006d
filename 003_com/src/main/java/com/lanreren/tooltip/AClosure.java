package com.lanreren.tooltip;

/**
 * Holds the assertion status of {@code TooltipSupport}.
 */
final class AClosure {

	/**
	 * Evaluated once when this class is initialized; true when TooltipSupport assertions are
	 * disabled.
	 */
	static final boolean assertionsOff = !TooltipSupport.class.desiredAssertionStatus();

}
