package com.lanreren.data.outapi;

/**
 * A version that can be changed.
 */
public interface VersionMutable extends Version {

  /** Increment the last number of the version. */
  void autoIncrement();

  /** @return major.minor.release */
  String getMMR();

  /** @return a form whose text order is the version order */
  String getNormalizedVersion();
}
