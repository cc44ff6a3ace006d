/*
 * Holds a flag that is true when assertions are disabled for ComputationEngine's class.
 */
package com.lanreren.reader;

final class AClosure {
	static final boolean assertionsOff = !ComputationEngine.class.desiredAssertionStatus();
}
