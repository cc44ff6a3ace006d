/*
 * Singleton that finds control plug-ins. The first load walks what a PluginLoader yields for the
 * program's binary folder and the jar name pattern, keeps the plug-ins that implement Controler,
 * and caches that list for the life of the instance. getControlers triggers the load itself, so
 * callers need not call load first.
 */
package com.lanreren.control.common;

import com.lanreren.control.common.api.Controler;
import com.lanreren.data.appapi.ApplicationProperties;
import com.lanreren.util.helpers.JarHerper;
import com.lanreren.util.plugin.PluginInterface;
import com.lanreren.util.plugin.PluginLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the controls: plug-in jars named com.reqchecker.control.plug.*.jar in the program's
 * folder, loaded the way the readers are.
 */
public final class ControlFactory {

  private static final Logger log = LoggerFactory.getLogger(ControlFactory.class);
  /**
   * This is a regex, not a wildcard: the escaped dots match literal dots in the jar file name.
   */
  private static final String CONTROL_JAR = "com\\.reqchecker\\.control\\.plug\\..+jar";
  private static final ControlFactory INSTANCE = new ControlFactory();

  private List<Controler> controlers;

  private ControlFactory() {
  }

  public static ControlFactory instance() {
    return INSTANCE;
  }

  /**
   * Load the controls once.
   *
   * @return this factory
   */
  public synchronized ControlFactory load(final ApplicationProperties preferences) {
    // A null list means not loaded yet. Once the list is set, even to an empty list after a failed
    // scan, later calls return at once and never scan again.
    if (controlers == null) {
      final List<Controler> found = new ArrayList<>();
      try {
        for (PluginInterface plugin : new PluginLoader(JarHerper.getBinaryPath(), CONTROL_JAR)) {
          if (plugin instanceof Controler) {
            found.add((Controler) plugin);
          }
        }
      } catch (IOException | RuntimeException e) {
        log.warn("no control loaded: {}", e.toString());
      }
      controlers = found;
    }
    return this;
  }

  public List<Controler> getControlers() {
    if (controlers == null) {
      load(null);
    }
    return controlers;
  }
}
