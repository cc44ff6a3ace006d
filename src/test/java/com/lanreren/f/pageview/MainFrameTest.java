/*
 * Opens the main window on a saved sample project and checks its tabs, file list and title, then
 * toggles an option through the controller and runs the text report handler. The project is saved
 * and reopened first, so the window has a file name for its title and for the report. All window
 * work runs on the Swing event thread, and the report, written in the background, is awaited by
 * polling.
 */
package com.lanreren.f.pageview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.feature.LicenseManager;
import com.lanreren.parse.ExtractionTest;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;
import org.junit.jupiter.api.io.TempDir;

/** Needs a display (CI runs the tests under Xvfb). */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class MainFrameTest {

  static {
    // Set in the static block so it is in place before AWT first reads it; a headless toolkit
    // could not build the window.
    System.setProperty("java.awt.headless", "false");
  }

  @TempDir
  Path tmp;

  @Test
  void windowShowsTheProjectItsChangesAndRunsTheTextReport() throws Exception {
    // The licence is settled before the window is built, since it decides which tabs the window
    // shows.
    LicenseManager.getInstance().promptLicense();
    Class.forName(StandardProperties.class.getName()); // as the start does
    ReqProject saved = ExtractionTest.sampleProject(tmp);
    saved.saveTo(tmp.resolve("gui.cover").toFile());
    ReqProject project = ReqProject.create().open(tmp.resolve("gui.cover").toString());
    // A one-element array lets the lambda hand the frame back to the test thread.
    MainFrame[] frame = new MainFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        frame[0] = new MainFrame(project);
      } catch (Exception e) {
        // Runnable cannot throw a checked exception; invokeAndWait passes this one on wrapped in
        // an InvocationTargetException.
        throw new IllegalStateException(e);
      }
    });
    try {
      assertEquals(3, frame[0].tabs.getTabCount(), "the filters tab is closed to the free licence");
      assertEquals(3, frame[0].project.getAnalyzeFiles().size());
      assertTrue(frame[0].getTitle().contains("gui.cover"), frame[0].getTitle());
      // No "*" yet, because opening leaves the project unmodified.
      assertFalse(frame[0].getTitle().endsWith("*"));
      SwingUtilities.invokeAndWait(() -> {
        JCheckBox box = new JCheckBox();
        box.setSelected(true);
        frame[0].controller.onOptionToggled(box, StandardProperties.optionAdvRegexp);
      });
      assertTrue(project.getBoolean2(StandardProperties.optionAdvRegexp));
      // The toggle sets the project option and marks the title with "*".
      assertTrue(frame[0].getTitle().endsWith("*"), frame[0].getTitle());

      // Reports > Text report: the handler runs the task in the background and writes the report
      new TextReportListener(frame[0]).actionPerformed(null);
      // The report file is named after the project file gui.cover.
      Path report = tmp.resolve("gui Report.md");
      // Polls up to 300 times at 100 ms, about 30 seconds, until the background task has written a
      // file naming REQ_101.
      for (int i = 0; i < 300 && !(Files.exists(report) && Files.readString(report).contains("REQ_101")); i++) {
        Thread.sleep(100);
      }
      assertTrue(Files.readString(report).contains("REQ_101"));
    } finally {
      // The window is disposed on the event thread even when an assertion fails, so no window
      // outlives the test.
      SwingUtilities.invokeAndWait(() -> frame[0].dispose());
    }
  }
}
