/*
 * Enumerates column kinds, each with a one-letter code, a display label and the CoverageKind scope
 * it belongs to; supports() checks a requested kind against that scope, so a STAT_COVERAGE column
 * answers for both STATEMENT and COVERAGE.
 */
package com.lanreren.project.file;

import com.lanreren.core.messages.Messages;
import com.lanreren.persistence.CoverageKind;

public enum ColumnType {

  YESNO("B", CoverageKind.STAT_COVERAGE, Messages.lookup("common.TYPE_YESNO")),
  TEXT("T", CoverageKind.STAT_COVERAGE, Messages.lookup("common.TYPE_TEXT")),
  MULTILINE_TEXT("G", CoverageKind.STATEMENT, Messages.lookup("common.TYPE_MULTILINETEXT")), 
  CELL_TEXT("C", CoverageKind.STATEMENT, Messages.lookup("common.TYPE_CELL_TEXT")),
  LIST("L", CoverageKind.STAT_COVERAGE, Messages.lookup("common.TYPE_LIST")),
  UNDEFINED("U", CoverageKind.NONE, "Undefined");

  private ColumnType(String code, CoverageKind scope, String label) {
    this.code = code;
    this.label = label;
    this.scope = scope;
  }

  @Override
  final public String toString() {
    return label;
  }

  /**
   * Example: TEXT has scope STAT_COVERAGE, so supports(COVERAGE) is true, while MULTILINE_TEXT has
   * STATEMENT, so supports(COVERAGE) is false. Any kind other than the three listed, NONE
   * included, throws IllegalArgumentException.
   */
  public final boolean supports(CoverageKind type) {
    switch (type) {
      case STATEMENT:
        return scope == CoverageKind.STATEMENT || scope == CoverageKind.STAT_COVERAGE;
      case COVERAGE:
        return scope == CoverageKind.COVERAGE || scope == CoverageKind.STAT_COVERAGE;
      case STAT_COVERAGE:
        return scope == CoverageKind.STAT_COVERAGE;
      default:
        throw new IllegalArgumentException();
    }
  }

  protected String code;
  private String label;
  private CoverageKind scope;
}
