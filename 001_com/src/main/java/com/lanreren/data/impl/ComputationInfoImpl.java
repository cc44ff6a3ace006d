/*
 * Holder for the figures of one computation, reached through OutputImpl's getComputationInfo and
 * getComputationInfoMutable. The computing code writes counts, rates, time and progress through
 * the setters, and readers get them back unchanged. Nothing is derived here: the per-status counts
 * are kept apart from the total and are not summed into it.
 */
package com.lanreren.data.impl;

import com.lanreren.data.outapi.ComputationInfoMutable;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;

import java.time.LocalDateTime;
import java.util.EnumMap;

/**
 * Figures of a computation.
 */
public final class ComputationInfoImpl implements ComputationInfoMutable {

  private int requirementCount;
  private int errorCount;
  /**
   * Counts per status. A status never set reads as 0 through getOrDefault, never as null.
   */
  private final EnumMap<REQSTATUS, Integer> counts = new EnumMap<>(REQSTATUS.class);
  /**
   * Both rates read as NOT_A_RATE until the computation sets them.
   */
  private Rate coverageRate = Rate.NOT_A_RATE;
  private Rate managementRate = Rate.NOT_A_RATE;
  /**
   * Stays null until setComputationTime is called.
   */
  private LocalDateTime computationTime;
  private int computationProgress;

  @Override
  public int getRequirementCount() {
    return requirementCount;
  }

  @Override
  public int getRequirementCount(final REQSTATUS status) {
    return counts.getOrDefault(status, 0);
  }

  @Override
  public int getRequirementErrorCount() {
    return errorCount;
  }

  @Override
  public Rate getCoverageRate() {
    return coverageRate;
  }

  @Override
  public Rate getManagementRate() {
    return managementRate;
  }

  @Override
  public LocalDateTime getComputationTime() {
    return computationTime;
  }

  @Override
  public int getComputationProgress() {
    return computationProgress;
  }

  @Override
  public void setComputationProgress(final int percent) {
    // Stored as given, with no clamping to a percent range.
    computationProgress = percent;
  }

  @Override
  public void setRequirementCount(final int count) {
    requirementCount = count;
  }

  @Override
  public void setRequirementCount(final REQSTATUS status, final int count) {
    counts.put(status, count);
  }

  @Override
  public void setRequirementErrorCount(final int count) {
    errorCount = count;
  }

  @Override
  public void setCoverageRate(final Rate rate) {
    coverageRate = rate;
  }

  @Override
  public void setManagementRate(final Rate rate) {
    managementRate = rate;
  }

  @Override
  public void setComputationTime(final LocalDateTime time) {
    computationTime = time;
  }
}
