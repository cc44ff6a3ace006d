package com.lanreren.util.helpers;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.time.Instant;

/**
 * Locations of the installed program.
 */
public final class JarHerper {

  private JarHerper() {
  }

  /**
   * Folder holding the program's jar (or, when run from a classes folder, the folder holding it).
   */
  public static String getBinaryPath() throws IOException {
    try {
      final File location = new File(JarHerper.class.getProtectionDomain().getCodeSource().getLocation().toURI());
      return location.getAbsoluteFile().getParent();
    } catch (URISyntaxException | SecurityException | NullPointerException e) {
      throw new IOException("unable to locate the program", e);
    }
  }

  /**
   * Installation root; the binary folder, or the working folder when it can't be found.
   */
  public static String getRootPath() {
    try {
      return getBinaryPath();
    } catch (IOException e) {
      return new File(".").getAbsolutePath();
    }
  }

  /**
   * @return the last modification of the given binary, null if unknown
   */
  public static Instant getJarBuildDate(final File binary) {
    if (binary == null || !binary.exists()) {
      return null;
    }
    return Instant.ofEpochMilli(binary.lastModified());
  }
}
