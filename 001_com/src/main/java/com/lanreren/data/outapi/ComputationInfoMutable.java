/*
 * Setters for the figures a computation produces, written while it runs and read back through the
 * getters of ComputationInfo.
 */
package com.lanreren.data.outapi;

import java.time.LocalDateTime;

/**
 * Figures of a computation, set while it runs.
 */
public interface ComputationInfoMutable extends ComputationInfo {

  void setRequirementCount(int count);

  void setRequirementCount(REQSTATUS status, int count);

  void setRequirementErrorCount(int count);

  void setCoverageRate(Rate rate);

  void setManagementRate(Rate rate);

  void setComputationTime(LocalDateTime time);

  void setComputationProgress(int percent);
}
