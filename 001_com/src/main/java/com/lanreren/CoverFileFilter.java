package com.lanreren;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the project files (*.cover) of a folder.
 */
final class CoverFileFilter implements FilenameFilter {

  @Override
  public boolean accept(final File dir, final String name) {
    // Only the ending of the name counts, and it is case-sensitive, so "P.COVER" is rejected; dir
    // is ignored.
    return name.endsWith(".cover");
  }
}
