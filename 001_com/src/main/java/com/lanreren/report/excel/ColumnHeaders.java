/*
 * Resolves each spreadsheet column header label once through ReportMessages.lookup and keeps it as
 * a public string constant. Sheet writers can then read a label without doing their own lookup.
 * The keys come from two groups: XLS_COLUMN_* keys and the shared commonreport.field.* keys.
 */
package com.lanreren.report.excel;

import com.lanreren.report.ReportMessages;

/**
 * Translated spreadsheet column headers.
 */
public final class ColumnHeaders {

  /**
   * Static initializers run once, in source order, when the class is first initialized. Each label
   * therefore reflects the messages available at that moment and stays fixed afterwards.
   */
  public static final String textHeader = ReportMessages.lookup("XLS_COLUMN_TEXT");
  public static final String controlHeader = ReportMessages.lookup("XLS_COLUMN_CONTROL");

  static {
    ReportMessages.lookup("XLS_COLUMN_ASSIGNED");
  }

  /**
   * The title, version and linked labels use the shared commonreport.field keys rather than
   * XLS_COLUMN keys.
   */
  public static final String titleHeader = ReportMessages.lookup("commonreport.field.TITLE");
  public static final String versionHeader = ReportMessages.lookup("commonreport.field.VERSION");
  public static final String linkedHeader = ReportMessages.lookup("commonreport.field.LINKED");
  public static final String positionHeader = ReportMessages.lookup("XLS_COLUMN_POSITION");
  public static final String documentHeader = ReportMessages.lookup("XLS_COLUMN_DOCUMENT");
  public static final String idHeader = ReportMessages.lookup("XLS_COLUMN_ID");
  public static final String resultsHeader = ReportMessages.lookup("XLS_COLUMN_RESULTS");

  static {
    ReportMessages.lookup("XLS_COLUMN_COMMENT");
  }

  public static final String coverageDocHeader = ReportMessages.lookup("XLS_COLUMN_COVERAGE_DOC");
  public static final String coveragePosHeader = ReportMessages.lookup("XLS_COLUMN_COVERAGE_POS");
  public static final String coverageReqHeader = ReportMessages.lookup("XLS_COLUMN_COVERAGE_REQ");
  public static final String coverageStatusHeader = ReportMessages.lookup("XLS_COLUMN_COVERAGE_STATUS");
  public static final String versionCoverageHeader = ReportMessages.lookup("XLS_COLUMN_VERSIONCOV");
  public static final String statusHeader = ReportMessages.lookup("commonreport.field.STATUS");
  public static final String coverageRateHeader = ReportMessages.lookup("XLS_COLUMN_COV_RATE");
  public static final String manualRateHeader = ReportMessages.lookup("XLS_COLUMN_MAN_RATE");
  public static final String groupNameHeader = ReportMessages.lookup("commonreport.field.GROUPNAME");
}
