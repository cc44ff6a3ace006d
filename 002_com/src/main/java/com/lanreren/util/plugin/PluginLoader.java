package com.lanreren.util.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class takes care of loading jar files found in the respective directory
 */
public class PluginLoader implements Iterable<PluginInterface> {

  /**
   * Logger attached to this plugin loader
   **/
  private static Logger logger = LoggerFactory.getLogger(PluginLoader.class);

  /**
   * This class gives a safe way to load urls directly without producing security problems
   * 
   */
  protected final static class SafeUrlClassLoader implements PrivilegedAction<URLClassLoader> {
    /** array of urls to give to the class loader */
    private URL[] urls;

    /**
     * Constructor, give urls
     * 
     * @param urls
     */
    protected SafeUrlClassLoader(URL[] urls) {
      this.urls = urls;
    }

    /**
     * Create the class loader
     */
    @Override
    public final URLClassLoader run() {
      return new URLClassLoader(this.urls);
    }

  }

  /** final array of loaded plugins */
  protected ArrayList<PluginInterface> array = new ArrayList<>();

  /** directory of plugins */
  private File directory;

  /**
   * Scan all jar file from the directory and load them
   * 
   * @param directory directory to find jar file
   * @param filterRegex regular expression the jar file names must match
   */
  public PluginLoader(String directory, String filterRegex) throws IOException {
    // get the absolute path of the specified directory
    this.directory = new File(directory);
    // Canonicalising resolves relative parts and "..", so the plugin paths that get logged and
    // loaded are absolute.
    this.directory = this.directory.getCanonicalFile();

    // create a filter in order to load only specific jar files
    PluginNameFilter filter = new PluginNameFilter(filterRegex);

    // loop through all elements of the specified directory
    final File[] jars = this.directory.listFiles(filter); // null when the folder does not exist
    // listFiles returns null for a missing directory or one that cannot be read, so the loader is
    // built with no plugins instead of failing.
    for (File file : jars == null ? new File[0] : jars) {
      // try to load the plug-in
      this.loadPlugin(file);

    }
  }

  /**
   * Load the specified jar file.
   * 
   * @param file plugin jar file to load
   */
  private void loadPlugin(File file) throws IOException {
    // Every failure below is rethrown as IOException, and it escapes the constructor, so one bad
    // jar stops the whole directory from loading.
    try {
      // create a url list that contains the plugin jar
      URL[] urlList = {file.toURI().toURL()};
      // ask the jvm to create a classloader with the desired default
      // permissions
      URLClassLoader classLoader = AccessController.doPrivileged(new SafeUrlClassLoader(urlList));

      // open the jar file as classes source
      JarFile jar = new JarFile(file.getAbsolutePath());

      logger.info("Loading plugin {}", file.getPath());

      // find the plug-in dependency package
      Class<?> dependencyClass = findImplementation(jar, classLoader, PluginDependencyInterface.class);

      // A dependency description is optional; without one the single-jar loader above is kept.
      if (dependencyClass != null) {
        // instantiate the plug-in dependency
        PluginDependencyInterface dependencyInterface;
        dependencyInterface = (PluginDependencyInterface) dependencyClass.getDeclaredConstructor().newInstance();

        // create a list that contain dependencies and his own jar file
        String[] urlParentArray = dependencyInterface.getUrlArray();
        // Slot 0 holds the plugin jar and the dependencies follow in the returned order, so two
        // dependency paths give an array of three URLs.
        URL[] urlList2 = new URL[urlParentArray.length + 1];
        urlList2[0] = file.toURI().toURL();
        for (int i = 1; i < urlParentArray.length + 1; i++) {
          File parentFile = new File(urlParentArray[i - 1]);
          // Any missing dependency path aborts this plugin; the FileNotFoundException is rewrapped
          // by the generic catch below.
          if (parentFile.exists()) {
            urlList2[i] = parentFile.toURI().toURL();
          } else {
            throw new FileNotFoundException(parentFile.toString());
          }
        }

        // create a new class loader that include dependencies
        classLoader = AccessController.doPrivileged(new SafeUrlClassLoader(urlList2));
      }

      // find the plug-in class
      Class<?> pluginClass = findImplementation(jar, classLoader, PluginInterface.class);
      // Searched again with the dependency-aware loader, so classes whose signatures use
      // dependency types can resolve.
      if (pluginClass != null) {
        // instanciate a PluginInterface
        PluginInterface value;
        // If the caller's loader can already see a class of that name, that copy is instantiated
        // instead of the one from the plugin jar.
        try {
          // create the plug-in by dynamically loading the main class
          value = (PluginInterface) Class.forName(pluginClass.getName()).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
          // fall back to the class found through the plugin class loader
          value = (PluginInterface) pluginClass.getDeclaredConstructor().newInstance();
        }
        // add the plug-in to the plug-in list
        this.array.add(value);
      } else {
        throw new IOException(String.format("The plugin %s does not contains an implementation of PluginInterface. Please contact support.", file.getPath()));
      }
    } catch (NoClassDefFoundError ex) {
      // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch to become an
      // IOException.
      throw new IOException(String.format("The plugin %s requires a dependency that is not registered in the PluginDependencyInterface implementation. Please contact support. Details:%s", file.getName(), ex.getMessage()), ex);
    } catch (Exception ex) {
      if (ex instanceof IllegalAccessException) {
        throw new IOException(String.format("The plug-in %s has no default constructor. Please contact support. Details : %s", file.getName(), ex.getMessage()), ex);
      }
      // catch all exceptions and throw an IOException
      else if (ex instanceof ClassNotFoundException) {
        throw new IOException(String.format("The plug-in %s has a missing class inside the jar. Please contact support. Details : %s", file.getName(), ex.getMessage()), ex);
      }
      ex.printStackTrace();
      throw new IOException(String.format("The plug-in %s cannot be instantiated. Please contact support. Details : %s", file.getName(), ex.getMessage()), ex);
    }
  }

  /**
   * Find the implementation for the specified interface. This will use the class
   * loader.
   * 
   * @param file         jar file to explore
   * @param loader       class loader
   * @param baseInterace interface to find
   * @return the candidate if any or null
   * @throws ClassNotFoundException
   */
  private static Class<?> findImplementation(JarFile file, URLClassLoader loader, Class<?> baseInterace) throws ClassNotFoundException {
    // loop through all elements of the jar file
    Enumeration<JarEntry> entries = file.entries();
    while (entries.hasMoreElements()) {
      JarEntry je = entries.nextElement();
      // filter only the class (java byte code)
      String candidate = je.toString();
      // Only entries ending in ".class" are considered; the length check keeps the substring index
      // from going negative.
      if ((candidate.length() > 5) && (candidate.substring(candidate.length() - 6).compareTo(".class") == 0)) {
        // read java class name in a Java compatible manner (will not resolved)
        candidate = candidate.substring(0, candidate.length() - 6);
        // For example "com/a/B.class" becomes "com.a.B". Nested classes keep their "$" and still
        // load by that name.
        candidate = candidate.replaceAll("/", ".");

        Class<?> c;
        // initialize is false, so static initialisers do not run while the jar is scanned. A
        // ClassNotFoundException is not caught here and ends the search.
        try {
          // find the class
          c = Class.forName(candidate, false, loader);
        } catch (SecurityException | NoClassDefFoundError e) {
          // skip classes that cannot be loaded
          continue;
        }

        // the class may not implement the plug-in interface,
        // we must look for that
        for (int i = 0; i < c.getInterfaces().length; ++i) {
          // Only directly declared interfaces are checked, and they are compared by name, so a
          // copy of the interface from another loader still matches. The first match in jar entry
          // order wins.
          if (c.getInterfaces()[i].getName().toString().equals(baseInterace.getName())) {
            return c;
          }
        }
      }
    }
    return null;
  }

  /**
   * Used to manually iterate over the list of loaded plugins
   */
  @Override
  public final Iterator<PluginInterface> iterator() {
    // This is the live list's iterator, so its remove drops loaded plugins.
    return this.array.iterator();
  }
}
