/*
 * Lists the requirement types, each with the one-letter code stored in files, the coverage kind it
 * declares and a localized label read when the enum initializes.
 */
package com.lanreren.persistence;

import com.lanreren.core.coverage.Messages;

/**
 *  RequirementType
 */
public enum RequirementType
{
  YESNO("B", CoverageKind.STAT_COVERAGE, Messages.get("common.TYPE_YESNO")),
  TEXT("T", CoverageKind.STAT_COVERAGE, Messages.get("common.TYPE_TEXT")),
  MULTILINE_TEXT("G", CoverageKind.STATEMENT, Messages.get("common.TYPE_MULTILINETEXT")),
  CELL_TEXT("C", CoverageKind.STATEMENT, Messages.get("common.TYPE_CELL_TEXT")),
  LIST("L", CoverageKind.STAT_COVERAGE, Messages.get("common.TYPE_LIST")),
  UNDEFINED("U", CoverageKind.NONE, "Undefined");
  

  /**
   * Read directly by Requirement2 in the same package; parseArgs compares only its first
   * character.
   */
  protected String code;
  private String label;
  private CoverageKind coverage;
  
  RequirementType(String code, CoverageKind coverage, String label)
  {
    this.code = code;
    this.label = label;
    this.coverage = coverage;
  }
  
  /**
   * STAT_COVERAGE satisfies all three kinds, STATEMENT and COVERAGE only themselves, and NONE
   * none. So MULTILINE_TEXT supports STATEMENT but not COVERAGE, and UNDEFINED supports nothing.
   * Passing NONE throws.
   */
  public final boolean supports(CoverageKind kind)
  { 
    switch (kind)
    {
    case COVERAGE:
      if (coverage != CoverageKind.COVERAGE && coverage != CoverageKind.STAT_COVERAGE)
        return false;
      break;
    case STAT_COVERAGE:
      if (coverage != CoverageKind.STAT_COVERAGE)
        return false;
      break;
    case STATEMENT:
      if (coverage != CoverageKind.STATEMENT && coverage != CoverageKind.STAT_COVERAGE)
        return false;
      break;
    default:
      throw new IllegalArgumentException();
    }
    return true;
  }
  
  @Override
  public final String toString()
  {
    return label;
  }
}
