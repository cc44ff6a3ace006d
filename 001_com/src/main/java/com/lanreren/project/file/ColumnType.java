package com.lanreren.project.file;

import com.lanreren.core.messages.Messages;

public enum ColumnType {

  YESNO("B", ReportType.STAT_COVERAGE, Messages.lookup("common.TYPE_YESNO")),
  TEXT("T", ReportType.STAT_COVERAGE, Messages.lookup("common.TYPE_TEXT")),
  MULTILINE_TEXT("G", ReportType.STATEMENT, Messages.lookup("common.TYPE_MULTILINETEXT")), 
  CELL_TEXT("C", ReportType.STATEMENT, Messages.lookup("common.TYPE_CELL_TEXT")),
  LIST("L", ReportType.STAT_COVERAGE, Messages.lookup("common.TYPE_LIST")),
  UNDEFINED("U", ReportType.NONE, "Undefined");

  private ColumnType(String code, ReportType scope, String label) {
    this.code = code;
    this.label = label;
    this.scope = scope;
  }

  @Override
  final public String toString() {
    return label;
  }

  public final boolean supports(ReportType type) {
    switch (type) {
      case STATEMENT:
        return scope == ReportType.STATEMENT || scope == ReportType.STAT_COVERAGE;
      case COVERAGE:
        return scope == ReportType.COVERAGE || scope == ReportType.STAT_COVERAGE;
      case STAT_COVERAGE:
        return scope == ReportType.STAT_COVERAGE;
      default:
        throw new IllegalArgumentException();
    }
  }

  protected String code;
  private String label;
  private ReportType scope;
}
