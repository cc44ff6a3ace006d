package com.lanreren.data.outapi;

import java.time.LocalDateTime;

/**
 * Figures of the last computation.
 */
public interface ComputationInfo {

  int getRequirementCount();

  int getRequirementCount(REQSTATUS status);

  int getRequirementErrorCount();

  Rate getCoverageRate();

  Rate getManagementRate();

  LocalDateTime getComputationTime();

  /** @return progress of the running computation in percent, 100 when done */
  int getComputationProgress();
}
