/*
 * Write side of a requirement's computed data: the computation sets level, filter flag, footprint,
 * status, rates, embedding, neighbours, language and group here, and readers see them through
 * ReqComputed. getRequirement is narrowed to RequirementMutable, so a writer can also change the
 * requirement itself.
 */
package com.lanreren.data.outapi;

import com.lanreren.nlp.EmbeddingsComputer.RagMatch;
import com.lanreren.nlp.lang.EVector;
import com.lanreren.nlp.lang.LanguageEnum;
import com.lanreren.nlp.lang.SemanticMetadataMutable;

import java.util.List;

/**
 * Computed data of a requirement, set by the computation.
 */
public interface ReqComputedMutable extends ReqComputed, SemanticMetadataMutable {

  void setLevel(int level);

  void setFiltered(boolean filtered);

  void setFootPrint(String footPrint);

  void setErrorStatus(REQSTATUS status);

  void setCoverageRate(Rate rate);

  void setManagementRate(Rate rate);

  void setEmbedding(EVector embedding);

  @SuppressWarnings("rawtypes")
  void setNeighbours(List<RagMatch> neighbours);

  void setLanguageObject(LanguageEnum language);

  void setLanguageStr(String language);

  /**
   * RequirementGroup.add calls this when it takes the requirement in.
   */
  void setGroup(RequirementGroup group);

  void addError(ControlError error);

  @Override
  RequirementMutable getRequirement();
}
