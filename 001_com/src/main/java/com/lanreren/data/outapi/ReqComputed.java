package com.lanreren.data.outapi;

import com.lanreren.nlp.lang.EVector;
import com.lanreren.nlp.lang.LanguageEnum;

import java.util.List;

/**
 * What the computation found for a requirement.
 */
public interface ReqComputed {

  /** @return the level of the requirement (negative values mark special cases) */
  int getLevel();

  /** @return true when the filters remove the requirement from the results */
  boolean isFiltered();

  String getFootPrint();

  List<ControlError> getErrors();

  REQSTATUS getErrorStatus();

  Requirement getRequirement();

  int getGroupId();

  RequirementGroup getGroup();

  EVector getEmbedding();

  /** @return the nearest requirements, at most max, with a similarity of at least minScore */
  List<Requirement> getNeighbours(int max, double minScore);

  LanguageEnum getLanguageObject();

  String getLanguageStr();

  Rate getCoverageRate();

  Rate getManagementRate();
}
