package com.lanreren.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.compute.PipelineTest;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.parse.ExtractionTest;
import com.lanreren.report.eclipse.EclipseContentAssistReport;
import com.lanreren.report.html.HtmlReportWriter;
import com.lanreren.report.javasource.RequirementEnumGenerator;
import com.lanreren.report.markdown.MarkdownReport;
import com.lanreren.report.xml.XmlReport;
import com.lanreren.util.gui.ProgressCmdline;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextReportsTest {

  @TempDir
  static Path tmp;
  static ReqProject project;
  static OutputMutable output;

  @BeforeAll
  static void compute() throws Exception {
    project = ExtractionTest.sampleProject(tmp);
    project.saveTo(tmp.resolve("sample.cover").toFile());
    output = PipelineTest.computed(project);
  }

  private static String write(final Report report) throws Exception {
    ReportGenerator.generate(project, new Report[] { report }, output, new ProgressCmdline());
    File file = report.getReportFile();
    assertEquals(tmp.toFile().getCanonicalPath(), file.getParentFile().getCanonicalPath(), "beside the project");
    return Files.readString(file.toPath());
  }

  @Test
  void markdown() throws Exception {
    String md = write(new MarkdownReport(project));
    assertTrue(md.contains("REQ_001"), md);
    assertTrue(md.contains("Coverage rate"), md);
    assertTrue(md.contains("REQ_101"));
  }

  @Test
  void xml() throws Exception {
    String xml = write(new XmlReport(project));
    assertTrue(xml.contains("REQ_002"));
    assertTrue(xml.contains("coverage_rate=\"50.0%\""), xml);
    assertTrue(xml.contains("status=\"Partially covered\""), xml);
  }

  @Test
  void eclipseAndJavaEnum() throws Exception {
    String eclipse = write(new EclipseContentAssistReport(project));
    assertTrue(eclipse.contains("&lt;&lt;REQ_001&gt;&gt;") || eclipse.contains("<<REQ_001>>"), eclipse);
    String java = write(new RequirementEnumGenerator(project));
    assertTrue(java.contains("REQ_001("), java);
    assertTrue(java.contains("@Deprecated"), "REQ_004 is deleted");
  }

  @Test
  void htmlPageHighlightsTheSearch() {
    Object query = output.buildQueryObject("log in", true, null);
    String html = HtmlReportWriter.render(project, output, query, output.getRequirementByID("REQ_001"));
    assertTrue(html.contains("<span class=\"highlightme\">log in</span>"), html);
    assertTrue(html.contains("REQ_101"), "the covering requirement");
  }

  @Test
  void unwritableReportFolderIsRefused() throws Exception {
    File blocker = tmp.resolve("blocked").toFile();
    Files.writeString(blocker.toPath(), "a file where the folder should be");
    project.setString(com.lanreren.app.StandardProperties.outputFile, blocker.getPath() + "/report");
    try {
      AppException e = assertThrows(AppException.class, () -> ReportGenerator.generate(new Report[] { new XmlReport(project) }));
      assertEquals(ErrorCode.E01, e.getErrorCode());
    } finally {
      project.setString(com.lanreren.app.StandardProperties.outputFile, "{projectname} report");
    }
  }
}
