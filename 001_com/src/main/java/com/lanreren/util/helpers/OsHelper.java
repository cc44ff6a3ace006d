package com.lanreren.util.helpers;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Operating system services: external programs, browser, user data folder.
 */
public final class OsHelper {

  private static final Logger log = LoggerFactory.getLogger(OsHelper.class);

  private OsHelper() {
  }

  /**
   * Run a program and return what it printed, trimmed.
   *
   * @return the standard output, or null when the program could not run or failed
   */
  public static String run(final ProcessBuilder builder) {
    try {
      // Only stdout is read. A stderr pipe that nobody drains could fill and block the program.
      builder.redirectErrorStream(false);
      // Only the default pipe is replaced; a redirect of stderr the caller set is kept.
      if (builder.redirectError() == ProcessBuilder.Redirect.PIPE) {
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);
      }
      final Process process = builder.start();
      final String out;
      // All output is read before waitFor, since the program may not exit until its output is
      // drained.
      try (InputStream in = process.getInputStream()) {
        out = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
      }
      // A non-zero exit gives null even when something was printed.
      if (process.waitFor() != 0) {
        return null;
      }
      return out;
    } catch (IOException e) {
      log.debug("unable to run {}: {}", builder.command(), e.getMessage());
      return null;
    } catch (InterruptedException e) {
      // Restores the interrupt flag, so callers can still see the interruption.
      Thread.currentThread().interrupt();
      return null;
    }
  }

  /**
   * Open a web page in the default browser.
   *
   * @return true if the browser was started
   */
  public static boolean openPage(final String url) {
    try {
      // Without desktop or browse support, for example when headless, this returns false without
      // trying. A malformed URL is caught below and also gives false.
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(new URI(url));
        return true;
      }
    } catch (Exception e) {
      log.warn("unable to open {}: {}", url, e.getMessage());
    }
    return false;
  }

  /**
   * Folder of the user's local application data: %LOCALAPPDATA% on Windows,
   * $XDG_DATA_HOME or ~/.local/share elsewhere.
   */
  public static String getLocalAppData() {
    // LOCALAPPDATA is checked on every system, not only Windows; an empty value counts as unset.
    String folder = System.getenv("LOCALAPPDATA");
    if (folder == null || folder.isEmpty()) {
      folder = System.getenv("XDG_DATA_HOME");
    }
    if (folder == null || folder.isEmpty()) {
      folder = System.getProperty("user.home") + File.separator + ".local" + File.separator + "share";
    }
    return folder;
  }

  /**
   * Open a file in the editor the system associates with it.
   */
  public static void openDefaultEditor(final File file) throws IOException {
    if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.EDIT)) {
      throw new IOException("no system editor");
    }
    Desktop.getDesktop().edit(file);
  }
}
