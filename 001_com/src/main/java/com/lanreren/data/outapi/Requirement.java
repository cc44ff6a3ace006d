package com.lanreren.data.outapi;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.reader.common.api.PositionInterface;

import java.util.List;
import java.util.Set;

/**
 * A requirement found in the documents: its statements, its coverages and what the
 * computation found for it.
 */
public interface Requirement {

  String getID();

  String getTitle();

  String getText();

  StringExt getComplexText();

  ReqComputed getComputed();

  /** @return the references that cover this requirement */
  List<Coverage> getCoverages();

  /** @return the places where the requirement is stated */
  List<PositionInterface> getStatements();

  PositionInterface getFirstStatement();

  String getFirstStatementFileName();

  String getFirstStatementFilePath();

  List<Requirement> getLinked();

  /** @return the document of the first statement, null if not stated */
  ReqFile getReqFile();

  Version getVersion();

  /** @return the version, or the footprint when the requirement has no version */
  String getVersionOrPrint();

  /** @return the value of a statement tag, "" if not set */
  String getTagByID(String tag);

  Set<String> getTags();

  REQSTATUS getErrorStatus();

  boolean isDeleted();

  boolean isLeaf();

  /** @return true when the requirement has neither title nor text */
  boolean isBlank();

  boolean hasCoverage();

  boolean hasStatement();

  /** @return the text the semantic tools use (title and text) */
  String getSemanticText();

  Rate getCoverageRate();

  Rate getManagementRate();
}
