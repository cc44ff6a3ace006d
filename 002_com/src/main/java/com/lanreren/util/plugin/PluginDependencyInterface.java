package com.lanreren.util.plugin;

import java.io.IOException;

/**
 * Invasive plugin that describes all the required libraries for the plugin to work properly
 */
public interface PluginDependencyInterface {
  /**
   * List of the paths of all required jars
   * 
   * @return array of all required jars
   */
  public abstract String[] getUrlArray() throws IOException;
}
