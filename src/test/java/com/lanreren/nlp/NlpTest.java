/*
 * Runs the full pipeline on generated PDFs to check language detection per document and the
 * semantic option's embeddings, neighbours and groups. Each document is written with
 * PdfReaderTest.writePdf and read in SYNTAX mode, so the <REQ_x> tags and #EndText lines mark the
 * requirements. PipelineTest.computed returns the computed output that the checks read from.
 */
package com.lanreren.nlp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.compute.PipelineTest;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.ReqComputed;
import com.lanreren.nlp.lang.LanguageEnum;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.reader.PdfReaderTest;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NlpTest {

  @TempDir
  Path tmp;

  /**
   * Writes the lines as spec.pdf in the temporary folder and returns a new project holding that
   * one file; a second call overwrites the same file.
   */
  private ReqProject project(final String... lines) throws Exception {
    ReqProject project = ReqProject.create();
    File pdf = PdfReaderTest.writePdf(tmp.resolve("spec.pdf").toFile(), lines);
    project.getAnalyzeFiles().add(ProjectReqFile.createFromPath(pdf.getPath(), PARSINGMODE.SYNTAX));
    return project;
  }

  @Test
  void eachDocumentGetsItsLanguage() throws Exception {
    ReqProject project = ReqProject.create();
    // Each row is a file name stem followed by that file's lines; the texts use no accented
    // letters.
    String[][] docs = { { "en", "<REQ_E> Stop", "The pump shall stop when the water tank is full.", "#EndText" },
        { "fr", "<REQ_F> Arret", "La pompe doit s'arreter quand le reservoir d'eau est plein.", "#EndText" },
        { "de", "<REQ_D> Halt", "Die Pumpe muss anhalten, wenn der Wassertank voll ist.", "#EndText" } };
    for (String[] doc : docs) {
      // The stem is dropped, and only the remaining lines go into the PDF.
      File pdf = PdfReaderTest.writePdf(tmp.resolve(doc[0] + ".pdf").toFile(), java.util.Arrays.copyOfRange(doc, 1, doc.length));
      project.getAnalyzeFiles().add(ProjectReqFile.createFromPath(pdf.getPath(), PARSINGMODE.SYNTAX));
    }
    OutputMutable out = PipelineTest.computed(project);
    Map<String, LanguageEnum> languages = new HashMap<>();
    for (ReqFileMutable f : out.getMutableFiles()) {
      // Keyed by file name, so the check does not depend on the order of getMutableFiles.
      languages.put(f.toFile().getName(), f.computed().getLang());
    }
    assertEquals(Map.of("en.pdf", LanguageEnum.EN, "fr.pdf", LanguageEnum.FR, "de.pdf", LanguageEnum.DE), languages);
    // Spanish is not among the supported languages.
    assertEquals(LanguageEnum.UNSUPPORTED, LanguageIdentifier.detect("La bomba debe detenerse cuando el tanque de agua esta lleno."));
  }

  @Test
  void semanticOptionGivesGroupsAndNeighbours() throws Exception {
    String[] lines = { "<REQ_1> Stop", "The pump shall stop when the water tank is full.", "#EndText",
        "<REQ_2> Halt", "The pump must halt once the water tank is full.", "#EndText",
        "<REQ_3> Battery", "The screen shall display the battery level.", "#EndText",
        "<REQ_4> Export", "Reports shall be exported as PDF files.", "#EndText",
        "<REQ_5> Login", "The login page shall ask for a password.", "#EndText" };
    // Without the option, no embedding is computed.
    ReqComputed off = PipelineTest.computed(project(lines)).getRequirementByID("REQ_1").getComputed();
    assertNull(off.getEmbedding());

    // A second project from the same lines, this time with the semantic option on.
    ReqProject project = project(lines);
    project.setBoolean(StandardProperties.optionEnableAiSem, true);
    OutputMutable out = PipelineTest.computed(project);
    ReqComputed stop = out.getRequirementByID("REQ_1").getComputed();
    assertNotNull(stop.getEmbedding());
    // REQ_2 restates REQ_1 in other words, so it is the nearest neighbour.
    assertEquals("REQ_2", stop.getNeighbours(1, 0).get(0).getID());
    java.util.List<?> near = stop.getNeighbours(10, 0);
    // Comparing the list's size with the size of a set built from it shows that no requirement
    // appears twice.
    assertEquals(new java.util.HashSet<>(near).size(), near.size(), "each neighbour once: " + near);
    // A group is not listed among its own neighbours.
    assertFalse(stop.getGroup().getNeighbours().contains(stop.getGroup()));
    assertEquals(stop.getGroupId(), out.getRequirementByID("REQ_2").getComputed().getGroupId());
    assertFalse(stop.getGroup().getName().isBlank());
  }
}
