/*
 * Holds what the computation works out for one requirement; each value is stored by its setter and
 * returned unchanged by its getter. getNeighbours is the only method that derives its answer, by
 * filtering the stored neighbour matches. The error list is returned live, so addError and the
 * callers of getErrors share the same list.
 */
package com.lanreren.data.impl;

import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementGroup;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.nlp.EmbeddingsComputer.RagMatch;
import com.lanreren.nlp.lang.EVector;
import com.lanreren.nlp.lang.LanguageEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Computed data of one requirement.
 */
public final class ReqComputedImpl implements ReqComputedMutable {

  /**
   * The requirement these values belong to; getNeighbours also uses it to leave the requirement
   * itself out.
   */
  private final RequirementMutable requirement;
  private int level;
  private boolean filtered;
  private String footPrint = "";
  private final List<ControlError> errors = new ArrayList<>();
  /**
   * Stays null until setErrorStatus is called.
   */
  private REQSTATUS errorStatus;
  /**
   * Both rates start as UNDEF_RATE, unlike the NOT_A_RATE of ComputationInfoImpl, until the
   * computation sets them.
   */
  private Rate coverageRate = Rate.UNDEF_RATE;
  private Rate managementRate = Rate.UNDEF_RATE;
  /**
   * Stays -1 until setGroupId is called.
   */
  private int groupId = -1;
  private RequirementGroup group;
  private EVector embedding;
  @SuppressWarnings("rawtypes")
  private List<RagMatch> neighbours = new ArrayList<>();
  private LanguageEnum language;
  private String languageStr = "";

  public ReqComputedImpl(final RequirementMutable requirement) {
    this.requirement = requirement;
  }

  @Override
  public int getLevel() {
    return level;
  }

  @Override
  public boolean isFiltered() {
    return filtered;
  }

  @Override
  public String getFootPrint() {
    return footPrint;
  }

  @Override
  public List<ControlError> getErrors() {
    return errors;
  }

  @Override
  public REQSTATUS getErrorStatus() {
    return errorStatus;
  }

  @Override
  public RequirementMutable getRequirement() {
    return requirement;
  }

  @Override
  public int getGroupId() {
    return groupId;
  }

  @Override
  public RequirementGroup getGroup() {
    return group;
  }

  @Override
  public EVector getEmbedding() {
    return embedding;
  }

  @Override
  public List<Requirement> getNeighbours(final int max, final double minScore) {
    final List<Requirement> result = new ArrayList<>();
    // Walks the matches in list order, so the caller gets the first ones that qualify. Example
    // with max 2, minScore 0.6 and scores 0.9 (self), 0.8, 0.5, 0.7: self is skipped, 0.8 is kept,
    // 0.5 is too low and 0.7 is kept, giving two results.
    for (RagMatch<?> m : neighbours) {
      // The size is checked before each match, so a max of 0 or less returns an empty list.
      if (result.size() >= max) {
        break;
      }
      if (m.score() >= minScore && m.item() != requirement) {
        // Match items are untyped, so each one is cast to Requirement.
        result.add((Requirement) m.item());
      }
    }
    return result;
  }

  @Override
  public LanguageEnum getLanguageObject() {
    return language;
  }

  @Override
  public String getLanguageStr() {
    return languageStr;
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
  public void setLevel(final int level) {
    this.level = level;
  }

  @Override
  public void setFiltered(final boolean filtered) {
    this.filtered = filtered;
  }

  @Override
  public void setFootPrint(final String footPrint) {
    this.footPrint = footPrint;
  }

  @Override
  public void setErrorStatus(final REQSTATUS status) {
    this.errorStatus = status;
  }

  @Override
  public void setCoverageRate(final Rate rate) {
    this.coverageRate = rate;
  }

  @Override
  public void setManagementRate(final Rate rate) {
    this.managementRate = rate;
  }

  @Override
  public void setEmbedding(final EVector embedding) {
    this.embedding = embedding;
  }

  @Override
  @SuppressWarnings("rawtypes")
  public void setNeighbours(final List<RagMatch> neighbours) {
    // The list is kept as passed, not copied.
    this.neighbours = neighbours;
  }

  @Override
  public void setLanguageObject(final LanguageEnum language) {
    this.language = language;
  }

  @Override
  public void setLanguageStr(final String language) {
    this.languageStr = language;
  }

  @Override
  public void setGroup(final RequirementGroup group) {
    this.group = group;
  }

  @Override
  public void setGroupId(final int groupId) {
    this.groupId = groupId;
  }

  @Override
  public void addError(final ControlError error) {
    // Errors are only ever added, never removed here, to the same list that getErrors returns.
    errors.add(error);
  }
}
