package com.lanreren.util.plugin;

/**
 * Plugin interface to detect any jar file that we want to load that describe an implementation
 */
public interface PluginInterface {

}
