package com.lanreren.data.outapi;

import com.lanreren.data.inapi.ReqFileMutable;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * Result of an analysis while it is built.
 */
public interface OutputMutable extends Output {

  /** The search index of the requirements. */
  interface Indexer {

    /** Start a new index. */
    void open();

    void add(RequirementMutable requirement);

    void close();
  }

  void putRequirement(RequirementMutable requirement);

  void removeRequirement(RequirementMutable requirement);

  void renameRequirement(String oldId, String newId);

  RequirementMutable getRequirementMutableByID(String id);

  List<ReqFileMutable> getMutableFiles();

  ComputationInfoMutable getComputationInfoMutable();

  Stream<RequirementMutable> requirementMutableStream();

  void forEachRequirementMutable(Consumer<RequirementMutable> action);

  Indexer getIndexer();
}
