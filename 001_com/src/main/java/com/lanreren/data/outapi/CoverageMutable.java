package com.lanreren.data.outapi;

/**
 * A coverage that the parsers build.
 */
public interface CoverageMutable extends Coverage {

  void setParentRequirement(RequirementMutable requirement);

  void setStatus(COVERAGETYPE status, Rate rate);

  /** Set the status from its text (database tables). */
  void setStatus(String statusText);

  void setVersion(String version);

  void setTagValue(String value, String tag);
}
