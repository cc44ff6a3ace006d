package com.lanreren.data.outapi;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.nlp.lang.LanguageEnum;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * What a computation found for a document: its language and its level among the
 * documents (a document covering another one is its child).
 */
public class FileComputed {

  private final ReqFile originFile;
  private final Collection<FileComputed> parents = new LinkedHashSet<>();
  private final Collection<FileComputed> childs = new LinkedHashSet<>();
  private int level;
  private LanguageEnum lang;

  public FileComputed(final ReqFile originFile) {
    this.originFile = originFile;
  }

  /** @return the level, 0 while not computed */
  public int getLevel() {
    return level;
  }

  public void setLevel(final int level) {
    this.level = level;
  }

  /** Forget the level and the links of a previous computation. */
  public void clearLevel() {
    level = 0;
  }

  public Collection<FileComputed> getParents() {
    return parents;
  }

  public Collection<FileComputed> getChilds() {
    return childs;
  }

  /** Link a document covering this one. */
  public void addChildFile(final FileComputed child) {
    childs.add(child);
    child.parents.add(this);
  }

  public ReqFile getOriginFile() {
    return originFile;
  }

  public LanguageEnum getLang() {
    return lang;
  }

  public void setLang(final LanguageEnum lang) {
    this.lang = lang;
  }

  /** Remove the links to other documents (before a new computation). */
  public void clearLinks() {
    parents.clear();
    childs.clear();
  }
}
