package com.lanreren.data.outapi;

/**
 * A requirement or coverage version such as "1.2" (dotted numbers, letters allowed).
 */
public interface Version extends Comparable<Version> {

  boolean isUnset();
}
