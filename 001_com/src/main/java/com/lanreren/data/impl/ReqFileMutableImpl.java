package com.lanreren.data.impl;

import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.FileComputed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FilenameUtils;

/**
 * A document of the project: its path (absolute, or relative to the project folder),
 * identifier, parsing mode, folder pattern and leaf flag. Entries are equal when their paths are.
 */
public class ReqFileMutableImpl implements ReqFileMutable, Cloneable {

  public PARSINGMODE parsingMode = PARSINGMODE.SYNTAX;
  public String id3 = "";
  /** wildcard pattern of the documents of a folder entry */
  public String folderFilePattern;
  public boolean leaf;
  /** path as stored */
  public String path = "";
  /** folder a relative path is relative to, null for an absolute path */
  public String baseDir;

  private transient FileComputed computed = new FileComputed(this);

  public ReqFileMutableImpl() {
  }

  @Override
  public String getID3() {
    return id3;
  }

  @Override
  public String getName() {
    return toFile().getName();
  }

  @Override
  public String getPath() {
    return path;
  }

  @Override
  public File toFile() {
    final File f = new File(path);
    if (f.isAbsolute() || baseDir == null) {
      return f;
    }
    return new File(baseDir, path);
  }

  @Override
  public Path getAbsolutePath() {
    return toFile().toPath().toAbsolutePath().normalize();
  }

  @Override
  public String getParent() {
    return getAbsolutePath().toFile().getParent();
  }

  @Override
  public File getParentFile() {
    return getAbsolutePath().toFile().getParentFile();
  }

  @Override
  public String getExtension() {
    return FilenameUtils.getExtension(path);
  }

  @Override
  public PARSINGMODE getParsingMode() {
    return parsingMode;
  }

  @Override
  public boolean isSingle() {
    return !toFile().isDirectory();
  }

  @Override
  public boolean isRelative() {
    return !new File(path).isAbsolute();
  }

  @Override
  public boolean isLeaf() {
    return leaf;
  }

  @Override
  public boolean exists() {
    return toFile().exists();
  }

  @Override
  public FileComputed computed() {
    return computed;
  }

  @Override
  public void setParsingMode(final PARSINGMODE mode) {
    this.parsingMode = mode;
  }

  @Override
  public void setID3(final String id3) {
    this.id3 = id3 == null ? "" : id3;
  }

  /**
   * Keep the path as given; a relative path is resolved against baseDir.
   */
  @Override
  public void setPath(final File file, final String baseDir) throws IOException {
    this.path = file.getPath();
    if (baseDir != null && !baseDir.isEmpty()) {
      this.baseDir = baseDir;
    }
  }

  /**
   * @throws IllegalArgumentException when the path can't be expressed that way (a relative
   *           path without known base folder, or another drive)
   */
  @Override
  public boolean setRelative(final boolean relative, final String baseDir) {
    if (baseDir != null && !baseDir.isEmpty()) {
      this.baseDir = baseDir;
    }
    if (relative == isRelative()) {
      return false;
    }
    if (this.baseDir == null) {
      if (relative) {
        return false; // no project folder yet: the path stays absolute
      }
      throw new IllegalArgumentException("no base folder for " + path);
    }
    final Path absolute = getAbsolutePath();
    if (relative) {
      final Path base = Path.of(this.baseDir).toAbsolutePath().normalize();
      if (absolute.getRoot() == null || !absolute.getRoot().equals(base.getRoot())) {
        throw new IllegalArgumentException("no relative path for " + path);
      }
      this.path = base.relativize(absolute).toString();
    } else {
      this.path = absolute.toString();
    }
    return true;
  }

  @Override
  public boolean setLeaf(final boolean leaf) {
    final boolean changed = this.leaf != leaf;
    this.leaf = leaf;
    return changed;
  }

  @Override
  public void setFolderPattern(final String pattern) {
    this.folderFilePattern = pattern;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    final ReqFileMutableImpl copy = (ReqFileMutableImpl) super.clone();
    copy.computed = new FileComputed(copy);
    return copy;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof ReqFileMutableImpl)) {
      return false;
    }
    return getAbsolutePath().equals(((ReqFileMutableImpl) obj).getAbsolutePath());
  }

  @Override
  public int hashCode() {
    return getAbsolutePath().hashCode();
  }

  @Override
  public String toString() {
    return path;
  }
}
