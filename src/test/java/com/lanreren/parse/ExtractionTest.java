/*
 * Builds sample projects from generated PDFs and checks what the computation engine extracts:
 * statements, titles, texts, versions, links, deleted and leaf marks, and coverages with their
 * status and rate. sampleProject and cyclicProject are public so other test classes reuse the same
 * documents. Each check runs ComputationEngine.compute into a fresh output from OutFactory and
 * then reads requirements back by ID.
 */
package com.lanreren.parse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ProjectTagSetup;
import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.outapi.COVERAGETYPE;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.reader.ComputationEngine;
import com.lanreren.reader.PdfReaderTest;
import com.lanreren.util.gui.ProgressCmdline;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ExtractionTest {

  @TempDir
  Path tmp;

  /** The project of the parsing area's sample: a specification, a design and a test document. */
  public static ReqProject sampleProject(final Path dir) throws Exception {
    ReqProject project = ReqProject.create();
    // The first line comes before any tag and is no requirement. #EndText closes each statement,
    // and #Linked, #Version or #Deleted inside one sets its link, version or deleted mark.
    File spec = PdfReaderTest.writePdf(dir.resolve("spec.pdf").toFile(), "Login requirements", "<REQ_001> Login",
        "The user shall log in.", "#EndText", "<REQ_002> Logout", "The user shall log out.", "#Linked REQ_001",
        "#EndText", "<REQ_003> Audit", "#Version 2", "All logins are recorded.", "#EndText", "<REQ_004> Old",
        "#Deleted", "#EndText", "<REQ_005> Help", "Online help.", "#EndText");
    // REQ_101 covers REQ_001 through the <<...>> mark and is marked as a leaf.
    File design = PdfReaderTest.writePdf(dir.resolve("design.pdf").toFile(), "<REQ_101> Login screen",
        "Asks user name and password. <<REQ_001>>", "#Leaf", "#EndText");
    // Each line covers one requirement, and a suffix qualifies the coverage: #F or #UC with a
    // rate, #NA for not applicable, #v1 for the version covered.
    File test = PdfReaderTest.writePdf(dir.resolve("test.pdf").toFile(), "Test 1 logs in <<REQ_001>>",
        "Test 2 logs out <<REQ_002>> #F 50%", "Test 2b is missing <<REQ_002>> #UC 50%", "Test 3 checks help <<REQ_005>> #NA",
        "Test 4 audits <<REQ_003>> #v1");
    project.getAnalyzeFiles().add(ProjectReqFile.createFromPath(spec.getPath(), PARSINGMODE.SYNTAX));
    project.getAnalyzeFiles().add(ProjectReqFile.createFromPath(design.getPath(), PARSINGMODE.SYNTAX));
    // Read in NONE mode, the test document adds coverages but no statements of its own.
    project.getAnalyzeFiles().add(ProjectReqFile.createFromPath(test.getPath(), PARSINGMODE.NONE));
    return project;
  }

  /** A top requirement covered by two requirements that cover each other. */
  public static ReqProject cyclicProject(final Path dir) throws Exception {
    ReqProject project = ReqProject.create();
    File top = PdfReaderTest.writePdf(dir.resolve("top.pdf").toFile(), "<REQ_T> Top", "#EndText");
    // REQ_A covers REQ_T and REQ_B, and REQ_B covers REQ_A, closing a loop between the two.
    File a = PdfReaderTest.writePdf(dir.resolve("a.pdf").toFile(), "<REQ_A> First", "Does T <<REQ_T>> after B <<REQ_B>>", "#EndText");
    File b = PdfReaderTest.writePdf(dir.resolve("b.pdf").toFile(), "<REQ_B> Second", "Needs A <<REQ_A>>", "#EndText");
    project.getAnalyzeFiles().add(ProjectReqFile.createFromPath(top.getPath(), PARSINGMODE.SYNTAX));
    project.getAnalyzeFiles().add(ProjectReqFile.createFromPath(a.getPath(), PARSINGMODE.SYNTAX));
    project.getAnalyzeFiles().add(ProjectReqFile.createFromPath(b.getPath(), PARSINGMODE.SYNTAX));
    return project;
  }

  @Test
  void statementsAndCoveragesOfThreeDocuments() throws Exception {
    OutputMutable output = OutFactory.getInstance().createOutput();
    ComputationEngine.compute(sampleProject(tmp), output, new ProgressCmdline(), 60);

    Requirement login = output.getRequirementByID("REQ_001");
    assertNotNull(login);
    assertEquals("Login", login.getTitle());
    assertTrue(login.getText().contains("The user shall log in."), login.getText());
    // One coverage comes from REQ_101 in the design document and one from Test 1.
    assertEquals(2, login.getCoverages().size());
    // The design document's coverage is listed first.
    assertEquals("REQ_101", login.getCoverages().get(0).getEnclosingRequirement().getID());

    Requirement logout = output.getRequirementByID("REQ_002");
    assertEquals(output.getRequirementByID("REQ_001"), logout.getLinked().iterator().next());
    Coverage partial = logout.getCoverages().get(0);
    // "#F 50%" gives a fragment coverage with rate 50.
    assertEquals(COVERAGETYPE.FRAGMENT, partial.getStatus());
    assertEquals(50f, partial.getRate().toFloat());

    assertEquals("2", output.getRequirementByID("REQ_003").getVersion().toString());
    // The coverage carries version 1 from #v1, while the requirement is at version 2.
    assertEquals("1", output.getRequirementByID("REQ_003").getCoverages().get(0).getVersion().toString());
    assertTrue(output.getRequirementByID("REQ_004").isDeleted());
    assertEquals(COVERAGETYPE.NOT_APPLICABLE, output.getRequirementByID("REQ_005").getCoverages().get(0).getStatus());
    assertTrue(output.getRequirementByID("REQ_101").isLeaf());
    // Only spec.pdf and design.pdf hold statements; test.pdf, read in NONE mode, is not counted.
    assertEquals(2, output.getFiles().size(), "the documents holding statements");

    ReqProject folder = ReqProject.create();
    // A single entry for the whole temporary folder, taking each file that matches *.pdf.
    folder.getAnalyzeFiles().add(ProjectReqFile.createWithPattern(tmp.toString(), PARSINGMODE.SYNTAX, null, folder, "*.pdf"));
    OutputMutable found = OutFactory.getInstance().createOutput();
    // The folder holds the sample PDFs written above, so requirements from both the spec and the
    // design are found.
    ComputationEngine.compute(folder, found, new ProgressCmdline(), 60);
    assertNotNull(found.getRequirementByID("REQ_001"), "documents of a folder entry");
    assertNotNull(found.getRequirementByID("REQ_101"));
  }

  /**
   * Reads one file as a single-entry project with ID3 set to SPC, which heading mode uses as the
   * prefix of the IDs it makes.
   */
  private OutputMutable read(final File file, final PARSINGMODE mode) throws Exception {
    ReqProject project = ReqProject.create();
    ProjectReqFile entry = ProjectReqFile.createFromPath(file.getPath(), mode);
    entry.setID3("SPC");
    project.getAnalyzeFiles().add(entry);
    OutputMutable output = OutFactory.getInstance().createOutput();
    ComputationEngine.compute(project, output, new ProgressCmdline(), 60);
    return output;
  }

  @Test
  void headingModeTakesNumberedHeadings() throws Exception {
    File doc = PdfReaderTest.writePdf(tmp.resolve("h.pdf").toFile(), "1 General", "Intro text.", "1.1 Start",
        "The engine shall start.", "1.2 Stop", "The engine shall stop.", "2 Safety", "2.1 Alarm", "An alarm sounds.",
        "The alarm is checked every", "3 seconds by the monitor.", "3 Annex", "Annex text.");
    OutputMutable output = read(doc, PARSINGMODE.HEADING);
    // A heading ID is the prefix, a section sign and the heading number, as in SPC§1.1.
    Requirement start = output.getRequirementByID("SPC\u00a71.1");
    // On failure, the message lists every ID that was found.
    assertNotNull(start, output.requirementMutableStream().map(r -> r.getID()).toList().toString());
    assertEquals("Start", start.getTitle());
    assertTrue(start.getText().contains("The engine shall start."));
    // "3 seconds by the monitor." starts with a number but continues the line above; taken as a
    // heading, it would compete with "3 Annex" for SPC§3.
    assertEquals("Annex", output.getRequirementByID("SPC\u00a73").getTitle(), "a wrapped line is no heading");
  }

  @Test
  void autoModeKeepsSentencesThatStateRequirements() throws Exception {
    File doc = PdfReaderTest.writePdf(tmp.resolve("a.pdf").toFile(), "The pump shall stop when the tank is full.",
        "This chapter gives some background.", "The operator may restart the pump.");
    OutputMutable output = read(doc, PARSINGMODE.AUTO);
    java.util.List<String> texts = output.requirementMutableStream().map(r -> r.getText()).toList();
    // The "shall" and "may" sentences are kept, and the background sentence is dropped.
    assertEquals(2, texts.size(), texts.toString());
    assertTrue(texts.get(0).startsWith("The pump shall stop"));
    // The kept "shall" sentence gets priority Must, read through the priority attribute of a
    // default project.
    assertEquals("Must", ReportFormatter.getRequirementTag(ProjectTagSetup.getPriorityAttribute(ReqProject.create()),
        output.requirementMutableStream().findFirst().get()), "as the reports read it");
  }
}
