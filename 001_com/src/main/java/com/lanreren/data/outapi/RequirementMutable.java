/*
 * The writable side of Requirement, used while documents are parsed and results computed. It
 * narrows getComputed and getComplexText to their mutable types, and adds setters for statements,
 * coverage, links, title, version, state and tags.
 */
package com.lanreren.data.outapi;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.reader.common.api.PositionInterface;

/**
 * A requirement that the parsers and the computation build.
 */
public interface RequirementMutable extends Requirement {

  /**
   * The narrowed return type lets holders of this view change computed data without a cast.
   */
  @Override
  ReqComputedMutable getComputed();

  @Override
  StringExtMutable getComplexText();

  void setComplexText(StringExtMutable text);

  PositionInterface getLastStatement();

  /** Add a statement found in the given document. */
  void addStatement(PositionInterface position, ReqFile file);

  void removeStatement(PositionInterface position);

  void addCoverage(CoverageMutable coverage);

  void addLinked(Requirement requirement);

  void setTitle(String title);

  void appendTitle(String separator, String title);

  void setVersion(String version);

  void setDeleted();

  void setLeaf();

  void setTagByID(String tag, String value);

  void setStatementTag(String tag, String value);

  void updateStatementTag(String tag, String value);
}
