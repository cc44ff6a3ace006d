package com.lanreren.data.inapi;

import com.lanreren.data.outapi.FileComputed;

import java.io.File;
import java.nio.file.Path;

/**
 * A document (or a folder of documents) of the project.
 */
public interface ReqFile {

  /** @return the three character identifier of the document */
  String getID3();

  String getName();

  /** @return the path as stored, may be relative to the project folder */
  String getPath();

  File toFile();

  Path getAbsolutePath();

  String getParent();

  File getParentFile();

  String getExtension();

  PARSINGMODE getParsingMode();

  /** @return true for a single document, false for a folder */
  boolean isSingle();

  boolean isRelative();

  boolean isLeaf();

  boolean exists();

  /** @return what the last computation found for this document */
  FileComputed computed();
}
