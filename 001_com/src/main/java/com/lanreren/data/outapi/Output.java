package com.lanreren.data.outapi;

import com.lanreren.data.inapi.ReqFile;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Result of an analysis: the requirements by identifier, the documents they were found in,
 * the figures of the computation and a search index.
 */
public interface Output {

  ComputationInfo getComputationInfo();

  /** @return the documents requirements were found in */
  List<ReqFile> getFiles();

  Requirement getRequirementByID(String id);

  /**
   * @param sortById sort by identifier, else in the order found
   * @param versionMax highest version kept, empty for all
   * @return the requirements not filtered out and not above the version
   */
  Collection<Requirement> getRequirementByVersionmax(boolean sortById, String versionMax);

  List<Requirement> getRequirementByVersionmaxAndStatus(REQSTATUS status, boolean sortById, String versionMax);

  /** For each requirement accepted by the filter (and not filtered out, unless includeFiltered). */
  void forEachRequirement(Predicate<Requirement> filter, Consumer<Requirement> action, boolean includeFiltered);

  /**
   * @return a query for {@link #search} and {@link #highlight}, null if the pattern is unusable
   * @param status name of a REQSTATUS to keep, null for all
   */
  Object buildQueryObject(String pattern, boolean exact, String status);

  /** Give the identifiers of the indexed requirements that match the query. */
  void search(Object query, Consumer<String> idConsumer);

  /**
   * @return the text with each match of the query between markIn and markOut (the text unchanged
   *         for a null query)
   */
  String highlight(Object query, String text, String markIn, String markOut);
}
