/*
 * Accepts only file names that fully match the given regular expression and contain neither
 * "javadoc" nor "sources".
 */
package com.lanreren.util.plugin;

import java.io.File;
import java.io.FilenameFilter;

public final class PluginNameFilter implements FilenameFilter {
  private final String nameRegex;

  PluginNameFilter(String nameRegex) {
    this.nameRegex = nameRegex;
  }

  @Override
  public final boolean accept(File dir, String name) {
    if (name.matches(this.nameRegex) && !name.contains("javadoc") && !name.contains("sources")) {
      return true;
    }
    return false;
  }
}
