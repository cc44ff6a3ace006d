package com.lanreren.shared;

import java.util.Locale;

/**
 * Attributes a requirement table (database mode) may hold, and the standard statement tags.
 * A column is recognised by the attribute's long name or its constant name.
 */
public enum StandardAttributes {
  ID("ID"),
  TITLE("Title"),
  TEXT("Text"),
  VERSION("Version"),
  DOCUMENT("Document"),
  POSITION("Position"),
  STATUS("Status"),
  LINKED("Linked"),
  COVERAGE_DOC("Coverage document"),
  COVERAGE_POS("Coverage position"),
  COVERAGE_STATUS("Coverage status"),
  COVERAGE_VERSIONCOV("Covered version"),
  COVERAGE_RATE("Coverage rate"),
  MANAGEMENT_RATE("Management rate"),
  PRIORITY("Priority"),
  IS_REQ_PROBABILITY("Requirement probability"),
  URGENCY("Urgency"),
  PARENT("Parent"),
  RATIONALE("Rationale"),
  CATEGORY("Category"),
  AUTHOR("Author"),
  COMPLEXITY("Complexity"),
  RISK("Risk"),
  STABILITY("Stability"),
  DETAILS("Details"),
  COMMENT("Comment");

  /** Suffix of the tags made from the other columns of an imported table. */
  private static final String IMPORTED_SUFFIX = " (imported)";

  private final String longName;

  StandardAttributes(final String longName) {
    this.longName = longName;
  }

  public String longName() {
    return longName;
  }

  private static String key(final String name) {
    return name.replaceAll("[\\s_]+", "").toLowerCase(Locale.ROOT);
  }

  /**
   * @return the attribute a column name stands for, null if none
   */
  public static StandardAttributes from(final String columnName) {
    if (columnName == null) {
      return null;
    }
    final String k = key(columnName);
    for (StandardAttributes a : values()) {
      if (key(a.longName).equals(k) || key(a.name()).equals(k)) {
        return a;
      }
    }
    return null;
  }

  /**
   * @return the tag label of a column: the long name of a standard attribute, else the
   *         column name marked as imported
   */
  public static String withImportedSuffix(final String columnName) {
    final StandardAttributes a = from(columnName);
    if (a != null) {
      return a.longName;
    }
    return columnName.endsWith(IMPORTED_SUFFIX) ? columnName : columnName + IMPORTED_SUFFIX;
  }

  /**
   * @return true when both names stand for the same attribute (case, blanks and the
   *         imported mark aside)
   */
  public static boolean equalsAttributeName(final String a, final String b) {
    if (a == null || b == null) {
      return a == b;
    }
    return key(a.replace(IMPORTED_SUFFIX, "")).equals(key(b.replace(IMPORTED_SUFFIX, "")));
  }
}
