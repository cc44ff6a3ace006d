/*
 * Resolves each Excel column title once, when the class is first initialized, by looking up a
 * message key through ReportMessages. Field initializers and the two static blocks run in textual
 * order, so every lookup, including the two whose results are discarded, happens during that
 * single initialization.
 */
package com.lanreren.report.excel;

import com.lanreren.report.ReportMessages;

/** Constant titles of known Excel columns */
public final class ColumnTitles {

	public static final String textColumn = ReportMessages.lookup("XLS_COLUMN_TEXT");
	public static final String controlColumn = ReportMessages.lookup("XLS_COLUMN_CONTROL");

	static {
		// Title looked up but not kept
		ReportMessages.lookup("XLS_COLUMN_ASSIGNED");
	}

	/**
	 * These three titles use commonreport.field keys, unlike the XLS_COLUMN keys used for most
	 * other columns.
	 */
	public static final String titleColumn = ReportMessages.lookup("commonreport.field.TITLE");
	public static final String versionColumn = ReportMessages.lookup("commonreport.field.VERSION");
	public static final String linkedColumn = ReportMessages.lookup("commonreport.field.LINKED");
	public static final String positionColumn = ReportMessages.lookup("XLS_COLUMN_POSITION");
	public static final String documentColumn = ReportMessages.lookup("XLS_COLUMN_DOCUMENT");
	public static final String idColumn = ReportMessages.lookup("XLS_COLUMN_ID");
	public static final String resultsColumn = ReportMessages.lookup("XLS_COLUMN_RESULTS");

	static {
		// Title looked up but not kept
		ReportMessages.lookup("XLS_COLUMN_COMMENT");
	}

	/**
	 * Coverage titles follow; like every field here, they keep the value looked up at class
	 * initialization.
	 */
	public static final String coverageDocColumn = ReportMessages.lookup("XLS_COLUMN_COVERAGE_DOC");
	public static final String coveragePosColumn = ReportMessages.lookup("XLS_COLUMN_COVERAGE_POS");
	public static final String coverageReqColumn = ReportMessages.lookup("XLS_COLUMN_COVERAGE_REQ");
	public static final String coverageStatusColumn = ReportMessages.lookup("XLS_COLUMN_COVERAGE_STATUS");
	public static final String versionCoverageColumn = ReportMessages.lookup("XLS_COLUMN_VERSIONCOV");
	public static final String statusColumn = ReportMessages.lookup("commonreport.field.STATUS");
	public static final String coverageRateColumn = ReportMessages.lookup("XLS_COLUMN_COV_RATE");
	public static final String manualRateColumn = ReportMessages.lookup("XLS_COLUMN_MAN_RATE");
}
