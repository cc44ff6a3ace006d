package com.lanreren.data.inapi;

import java.io.File;
import java.io.IOException;

/**
 * A document of the project that can be changed.
 */
public interface ReqFileMutable extends ReqFile {

  void setParsingMode(PARSINGMODE mode);

  void setID3(String id3);

  /**
   * @param baseDir folder the path is relative to when the entry is relative, may be null
   */
  void setPath(File file, String baseDir) throws IOException;

  /**
   * @return true when the entry changed
   */
  boolean setRelative(boolean relative, String baseDir);

  /**
   * @return true when the entry changed
   */
  boolean setLeaf(boolean leaf);

  void setFolderPattern(String pattern);
}
