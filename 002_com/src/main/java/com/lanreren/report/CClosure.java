package com.lanreren.report;

/**
 * Utility class to initialize assertions.
 */
final class CClosure {

	static final boolean assertionsOff;

	static {
		// Read once, when this class initializes, from ReportWriter's assertion setting.
		assertionsOff = !ReportWriter.class.desiredAssertionStatus();
	}

}
