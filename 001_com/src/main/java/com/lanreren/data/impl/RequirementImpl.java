/*
 * Holds one requirement: its identifier, title, rich text, version, tags and flags, plus the
 * places where it is stated, the references that cover it and the requirements linked to it.
 * Statements and their documents are kept in two parallel lists that addStatement and
 * removeStatement always change together, and getReqFile reads the document of the first statement
 * from that pairing. When owner is set, each new statement that has a document is reported to that
 * output through fileFound. Status and rates are read from the ReqComputedImpl created together
 * with this requirement.
 */
package com.lanreren.data.impl;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.data.outapi.Version;
import com.lanreren.reader.common.api.PositionInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A requirement with its statements, coverages, tags and computed data.
 */
public final class RequirementImpl implements RequirementMutable {

  private String id;
  private String title = "";
  private StringExtMutable complexText = new StringExtImpl();
  /**
   * Parallel to statementFiles: index i of both lists is one statement and its document, and a
   * null document is still added so the two lists stay aligned.
   */
  private final List<PositionInterface> statements = new ArrayList<>();
  private final List<ReqFile> statementFiles = new ArrayList<>();
  private final List<Coverage> coverages = new ArrayList<>();
  private final List<Requirement> linked = new ArrayList<>();
  /**
   * Starts unset (empty text), so getVersionOrPrint falls back to the footprint until setVersion
   * is called.
   */
  private Version version = new VersionImpl("");
  private boolean deleted;
  private boolean leaf;
  /**
   * Insertion order is kept for getTags, and putting an existing tag again replaces its value
   * without moving it.
   */
  private final Map<String, String> tags = new LinkedHashMap<>();
  /**
   * Built with this requirement, so the computed data can lead back to it.
   */
  private final ReqComputedImpl computed = new ReqComputedImpl(this);
  /** output holding the requirement, told of the documents of new statements */
  OutputImpl owner;

  public RequirementImpl(final String id) {
    this.id = id;
  }

  void setID(final String id) {
    this.id = id;
  }

  @Override
  public String getID() {
    return id;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getText() {
    return complexText.toString();
  }

  @Override
  public StringExtMutable getComplexText() {
    return complexText;
  }

  @Override
  public ReqComputedMutable getComputed() {
    return computed;
  }

  /**
   * The live list is returned, so a caller that changes it changes the requirement.
   */
  @Override
  public List<Coverage> getCoverages() {
    return coverages;
  }

  @Override
  public List<PositionInterface> getStatements() {
    return statements;
  }

  @Override
  public PositionInterface getFirstStatement() {
    return statements.isEmpty() ? null : statements.get(0);
  }

  @Override
  public String getFirstStatementFileName() {
    final PositionInterface p = getFirstStatement();
    // Gives "" both when nothing is stated and when the first statement has no file.
    return p == null || p.getFile() == null ? "" : p.getFile().getName();
  }

  @Override
  public String getFirstStatementFilePath() {
    final PositionInterface p = getFirstStatement();
    return p == null || p.getFile() == null ? "" : p.getFile().getPath();
  }

  @Override
  public List<Requirement> getLinked() {
    return linked;
  }

  @Override
  public ReqFile getReqFile() {
    return statementFiles.isEmpty() ? null : statementFiles.get(0);
  }

  @Override
  public Version getVersion() {
    return version;
  }

  @Override
  public String getVersionOrPrint() {
    // A set version such as "2.1" is returned as text; with an unset version and a null footprint
    // the result is "".
    if (!version.isUnset()) {
      return version.toString();
    }
    return computed.getFootPrint() == null ? "" : computed.getFootPrint();
  }

  @Override
  public String getTagByID(final String tag) {
    return tags.getOrDefault(tag, "");
  }

  @Override
  public Set<String> getTags() {
    return tags.keySet();
  }

  @Override
  public REQSTATUS getErrorStatus() {
    return computed.getErrorStatus();
  }

  @Override
  public boolean isDeleted() {
    return deleted;
  }

  @Override
  public boolean isLeaf() {
    return leaf;
  }

  @Override
  public boolean isBlank() {
    // A title of only spaces with a text of only a newline still counts as blank.
    return title.isBlank() && getText().isBlank();
  }

  @Override
  public boolean hasCoverage() {
    return !coverages.isEmpty();
  }

  @Override
  public boolean hasStatement() {
    return !statements.isEmpty();
  }

  @Override
  public String getSemanticText() {
    // Title "Save" with an empty text gives "Save", because trim drops the joining newline.
    return (title + "\n" + getText()).trim();
  }

  @Override
  public Rate getCoverageRate() {
    return computed.getCoverageRate();
  }

  @Override
  public Rate getManagementRate() {
    return computed.getManagementRate();
  }

  @Override
  public void setComplexText(final StringExtMutable text) {
    this.complexText = text;
  }

  @Override
  public PositionInterface getLastStatement() {
    return statements.isEmpty() ? null : statements.get(statements.size() - 1);
  }

  @Override
  public void addStatement(final PositionInterface position, final ReqFile file) {
    statements.add(position);
    statementFiles.add(file);
    // Statements added while owner is still null are never reported to it.
    if (owner != null && file != null) {
      owner.fileFound(file);
    }
  }

  @Override
  public void removeStatement(final PositionInterface position) {
    // The position is found with equals; only its first match is removed, together with the
    // document at the same index, and an unknown position changes nothing.
    final int i = statements.indexOf(position);
    if (i >= 0) {
      statements.remove(i);
      statementFiles.remove(i);
    }
  }

  @Override
  public void addCoverage(final CoverageMutable coverage) {
    coverages.add(coverage);
  }

  @Override
  public void addLinked(final Requirement requirement) {
    // Duplicates, by equals, are skipped with a linear search of the list.
    if (!linked.contains(requirement)) {
      linked.add(requirement);
    }
  }

  @Override
  public void setTitle(final String title) {
    // Null is stored as "", so isBlank and getSemanticText never meet a null title.
    this.title = title == null ? "" : title;
  }

  @Override
  public void appendTitle(final String separator, final String title) {
    // The separator is only used when a title already exists: "" then "A" gives "A", and then "B"
    // with "-" gives "A-B".
    this.title = this.title.isEmpty() ? title : this.title + separator + title;
  }

  @Override
  public void setVersion(final String version) {
    this.version = new VersionImpl(version);
  }

  @Override
  public void setDeleted() {
    deleted = true;
  }

  @Override
  public void setLeaf() {
    leaf = true;
  }

  @Override
  public void setTagByID(final String tag, final String value) {
    tags.put(tag, value);
  }

  /**
   * setTagByID, setStatementTag and updateStatementTag all write the same map, so they share one
   * set of tag names.
   */
  @Override
  public void setStatementTag(final String tag, final String value) {
    tags.put(tag, value);
  }

  @Override
  public void updateStatementTag(final String tag, final String value) {
    tags.put(tag, value);
  }

  /**
   * Package access to the documents that run parallel to getStatements.
   */
  List<ReqFile> getStatementFiles() {
    return statementFiles;
  }

  @Override
  public String toString() {
    return id;
  }
}
