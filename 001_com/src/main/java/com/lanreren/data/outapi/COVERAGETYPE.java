package com.lanreren.data.outapi;

/**
 * Kind of a coverage reference.
 */
public enum COVERAGETYPE {
  FULL, FRAGMENT, UNCOVERED, NOT_APPLICABLE, AMBIGUOUS
}
