/*
 * Names the coverage categories that requirement types declare and are checked against.
 */
package com.lanreren.persistence;

public enum CoverageKind
{
  STATEMENT,

  COVERAGE,

  STAT_COVERAGE,

  NONE;
}
