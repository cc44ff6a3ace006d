package com.lanreren.data.inapi;

/**
 * How requirements are extracted from a document (stored by name in the project file).
 */
public enum PARSINGMODE {
  NONE, SYNTAX, HEADING, DATABASE, SYNTAX_FULL, AUTO
}
