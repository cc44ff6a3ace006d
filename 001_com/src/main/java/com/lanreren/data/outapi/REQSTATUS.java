package com.lanreren.data.outapi;

import java.util.List;

/**
 * Status of a requirement after computation. The order is part of the contract (statuses
 * are looked up by number).
 */
public enum REQSTATUS {
  COVERED("Covered", 0x2E9E44, false),
  PARTIAL("Partially covered", 0xF0A30A, false),
  NOT_APPLICABLE("Not applicable", 0x9E9E9E, false),
  DELETED("Deleted", 0xBDBDBD, false),
  UNCOVERED("Uncovered", 0x1E88E5, false),
  NO_COVERAGE_ERROR("No coverage", 0xD32F2F, true),
  SEVERAL_STAT_ERROR("Several statements", 0xD32F2F, true),
  DELETED_COVERED_ERROR("Deleted but covered", 0xD32F2F, true),
  NO_STATEMENT_ERROR("No statement", 0xD32F2F, true),
  BAD_VERSION_ERROR("Bad version", 0xD32F2F, true),
  AMBIGUOUS_COVERAGE_ERROR("Ambiguous coverage", 0xD32F2F, true),
  INCOMPLETE_MANAGEMENT_ERROR("Incomplete management", 0xD32F2F, true),
  LEAF_COVERED_ERROR("Leaf but covered", 0xD32F2F, true),
  VALIDATION_ERROR("Validation error", 0xD32F2F, true),
  CYCLIC_COVERAGE_ERROR("Cyclic coverage", 0xD32F2F, true),
  MIXED("Covered and not applicable", 0x7CB342, false),
  MISSING_ATTRIBUTE_ERROR("Missing attribute", 0xD32F2F, true),
  LEAF("Leaf", 0x8D6E63, false);

  private static final List<REQSTATUS> ALL = List.of(values());

  private final String title;
  private final int color;
  private final boolean error;

  REQSTATUS(final String title, final int color, final boolean error) {
    this.title = title;
    this.color = color;
    this.error = error;
  }

  public static REQSTATUS of(final int index) {
    return ALL.get(index);
  }

  public static List<REQSTATUS> list() {
    return ALL;
  }

  /** @return the label shown in the reports */
  public String title() {
    return title;
  }

  /** @return RGB colour of the status in charts */
  public int color() {
    return color;
  }

  public boolean isError() {
    return error;
  }
}
