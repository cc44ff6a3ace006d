/*
 * Drives the command-line start and checks its output and the files it leaves. Each test works in
 * its own temporary folder. The help, add, run and clean switches go through `Command.main`, with
 * both console streams captured in one buffer. The report writing is exercised through
 * `CliReportTask` directly, after the licence prompt. Under the free licence the run switch is
 * refused with error code E14, and no report is written.
 */
package com.lanreren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.core.feature.Feature;
import com.lanreren.core.feature.LicenseManager;
import com.lanreren.core.feature.LicenseType;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.parse.ExtractionTest;
import com.lanreren.report.Report;
import com.lanreren.task.CliReportTask;
import com.lanreren.util.gui.ProgressCmdline;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandTest {

  @TempDir
  Path tmp;

  /** Run the start with the given arguments; returns what it printed (out and err). */
  private static String main(final String... args) {
    PrintStream out = System.out;
    PrintStream err = System.err;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Out and err share one autoflushing stream, so the returned text keeps them in the order they
    // were printed.
    try (PrintStream capture = new PrintStream(buffer, true)) {
      System.setOut(capture);
      System.setErr(capture);
      Command.main(args);
    } finally {
      System.setOut(out);
      System.setErr(err);
    }
    return buffer.toString();
  }

  @Test
  void helpListsTheCommands() {
    String help = main("-help");
    assertTrue(help.contains("-run <.cover file path>"), help);
    assertTrue(help.contains("-rpdf"));
  }

  @Test
  void addCreatesThenExtendsTheProjectOfTheFolder() throws Exception {
    ExtractionTest.sampleProject(tmp);
    // With no project in the folder, the first add creates "new project.cover" beside the added
    // file.
    main("-add", tmp.resolve("spec.pdf").toString());
    File cover = tmp.resolve("new project.cover").toFile();
    assertTrue(cover.exists());
    // The second add finds that project and extends it rather than making another, hence two
    // analysed files.
    main("-add", tmp.resolve("test.pdf").toString());
    ReqProject project = ReqProject.create().open(cover.getPath());
    assertEquals(2, project.getAnalyzeFiles().size());
    assertEquals(PARSINGMODE.NONE, project.getAnalyzeFiles().get(0).getParsingMode());
  }

  @Test
  void runIsClosedToTheFreeLicence() throws Exception {
    ReqProject project = ExtractionTest.sampleProject(tmp);
    File cover = tmp.resolve("p.cover").toFile();
    project.saveTo(cover);
    // The free licence refuses the run, so only the error code is printed and no report appears.
    String printed = main("-run", cover.getPath(), "-rxml");
    assertTrue(printed.contains("E14"), printed);
    assertEquals(LicenseType.FREE, LicenseManager.getInstance().getLicenseType());
    // The command line is closed while PDF reports stay open, so the refusal comes from the
    // command-line feature itself.
    assertFalse(Feature.CommandLine.isAvailable());
    assertTrue(Feature.ReportPdf.isAvailable());
    assertFalse(tmp.resolve("p Report.md").toFile().exists());
  }

  @Test
  void cliTaskWritesTheChosenReportsAndCleanRemovesThem() throws Exception {
    LicenseManager.getInstance().promptLicense();
    ReqProject project = ExtractionTest.sampleProject(tmp);
    File cover = tmp.resolve("p.cover").toFile();
    project.saveTo(cover);
    // The options carry no argument; only their presence chooses the run and the XML and Java
    // reports.
    Options options = new Options();
    for (String o : new String[] { "run", "rxml", "rjava" }) {
      options.addOption(o, false, o);
    }
    OutputMutable out = OutFactory.getInstance().createOutput();
    CliReportTask task = new CliReportTask(new ProgressCmdline(), project, out,
        new DefaultParser().parse(options, new String[] { "-run", "-rxml", "-rjava" }));
    task.run();
    // Report names come from the project file name "p". The Markdown report is written even though
    // only XML and Java were chosen.
    assertTrue(Files.readString(tmp.resolve("p Report.md")).contains("REQ_001"));
    assertTrue(tmp.resolve("p Report.xml").toFile().exists());
    assertTrue(tmp.resolve("p_Report.java").toFile().exists());

    // Clean must remove every report that the task's `createReports` lists.
    main("-clean", cover.getPath());
    for (Report r : task.createReports()) {
      assertFalse(r.getReportFile().exists(), r.getReportFile().toString());
    }
  }
}
