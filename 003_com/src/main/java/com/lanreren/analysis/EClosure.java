/*
 * Holds whether assertions are disabled for RequirementAnalyzer, read once at class load.
 */
package com.lanreren.analysis;

final class EClosure {
	static final boolean assertionsOff = !RequirementAnalyzer.class.desiredAssertionStatus();
}
