/*
 * Builds a sample project in a temporary folder, saves it, computes its output and renders it
 * through ReportGenerator into a PDF report. PDFBox then extracts the PDF's text so the test can
 * check requirement titles, a coverage state, a file name, a statement label, a further
 * requirement id and a version header.
 */
package com.lanreren.report;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.compute.PipelineTest;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.parse.ExtractionTest;
import com.lanreren.report.pdf.ReportPdf;
import com.lanreren.util.gui.ProgressCmdline;

import java.io.File;
import java.nio.file.Path;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfReportTest {

  @TempDir
  Path tmp;

  @Test
  void pdfHoldsSummaryRequirementsFilesAndSyntax() throws Exception {
    ReqProject project = ExtractionTest.sampleProject(tmp);
    project.saveTo(tmp.resolve("sample.cover").toFile());
    OutputMutable output = PipelineTest.computed(project);
    ReportPdf pdf = new ReportPdf(project);
    // The generator gets the report inside an array, and getReportFile is read only after generate
    // has returned.
    ReportGenerator.generate(project, new Report[] { pdf }, output, new ProgressCmdline());
    File file = pdf.getReportFile();
    String text;
    // The try-with-resources closes the loaded PDF once the text has been taken out.
    try (PDDocument doc = Loader.loadPDF(file)) {
      text = new PDFTextStripper().getText(doc);
    }
    assertTrue(text.contains("REQ_001 Login"), text);
    assertTrue(text.contains("Partially covered"), text);
    assertTrue(text.contains("spec.pdf"), text);
    assertTrue(text.contains("Statement:"), text);
    assertTrue(text.contains("REQ_101"), text);
    // The (?s) flag lets dots cross line breaks, so a header such as LANREREN 12.4 matches
    // wherever it sits in the text.
    assertTrue(text.matches("(?s).*LANREREN \\d+\\.\\d+.*"), "the program's version in the header: " + text);
  }
}
