/*
 * Reads a Google Docs file, an Excel workbook and a Redmine connection file through the full
 * pipeline and checks the requirements the reader plug-ins produce. The two network cases start a
 * local HTTP server from the server package. readThrough points the program at that server through
 * the ConnectionHelper server property for the length of one read. The workbook case also checks
 * that parsing-mode detection picks DATABASE for the file.
 */
package com.lanreren.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.compute.PipelineTest;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.reader.common.api.CmsPlugin;
import com.lanreren.reader.common.implement.cms.ConnectionFile;
import com.lanreren.ui.cms.CmsConnectionHelper;
import com.lanreren.util.helpers.ConnectionHelper;
import com.lanreren.util.project.PropertyContainerMemory;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.GoogleDocsServer;
import server.RedmineServer;

/** The reader plug-ins found as jars beside the program, through the program's own project read. */
class ReaderPluginsTest {

  @TempDir
  Path tmp;

  /**
   * Builds a single-entry project and computes it through the pipeline.
   */
  private static OutputMutable read(final File file, final PARSINGMODE mode) throws Exception {
    ReqProject project = ReqProject.create();
    project.getAnalyzeFiles().add(ProjectReqFile.createFromPath(file.getPath(), mode));
    return PipelineTest.computed(project);
  }

  /** Runs the read with the program's requests sent to the stand-in server. */
  private static OutputMutable readThrough(final HttpServer server, final File file, final PARSINGMODE mode) throws Exception {
    // The earlier value is kept and restored after the read, so later code does not send requests
    // to this server.
    String before = System.getProperty(ConnectionHelper.SERVER_PROPERTY);
    System.setProperty(ConnectionHelper.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort());
    try {
      return read(file, mode);
    } finally {
      System.setProperty(ConnectionHelper.SERVER_PROPERTY, before == null ? "" : before);
      // The server is stopped at once, even if the read fails.
      server.stop(0);
    }
  }

  @Test
  void googleDocIsFetchedFromItsExportAddress() throws Exception {
    // This is the text the server gives for document 1AbC-x9, the ID in the .gdoc URL; it begins
    // with a byte order mark and uses CRLF line ends.
    Files.writeString(tmp.resolve("1AbC-x9.txt"), "\uFEFFSync\r\n<REQ_G1> Sync\r\nThe app shall sync.\r\n#EndText\r\n");
    File gdoc = tmp.resolve("plan.gdoc").toFile();
    // A .gdoc file is JSON holding the document's url and an email.
    Files.writeString(gdoc.toPath(), "{\"url\": \"https://docs.google.com/document/d/1AbC-x9/edit\", \"email\": \"a@b.c\"}");

    OutputMutable output = readThrough(GoogleDocsServer.start(tmp, 0), gdoc, PARSINGMODE.SYNTAX);
    Requirement sync = output.getRequirementByID("REQ_G1");
    assertNotNull(sync);
    assertEquals("Sync", sync.getTitle());
    assertTrue(sync.getText().contains("The app shall sync."), sync.getText());
    // The statement's URI is the document URL from the .gdoc file, not the address the text was
    // fetched from.
    assertEquals("https://docs.google.com/document/d/1AbC-x9/edit", sync.getStatements().get(0).getUri());
  }

  @Test
  void workbookRowsAreRequirementsInDatabaseMode() throws Exception {
    File xlsx = tmp.resolve("reqs.xlsx").toFile();
    try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(xlsx.toPath())) {
      Sheet sheet = workbook.createSheet("Requirements");
      // The header row names the columns, and the third row has an empty ID and only two cells.
      String[][] rows = { { "ID", "Title", "Text", "Version", "Priority", "Author" },
          { "REQ_X1", "Start", "The pump shall start.", "2", "Must", "Ann" }, { "", "no id: skipped" },
          { "REQ_X2", "Stop", "The pump shall stop.", "10.0.1" } };
      for (int r = 0; r < rows.length; r++) {
        Row row = sheet.createRow(r);
        for (int c = 0; c < rows[r].length; c++) {
          row.createCell(c).setCellValue(rows[r][c]);
        }
      }
      // REQ_X1's version becomes the number 2, which must read back as "2".
      sheet.getRow(1).getCell(3).setCellValue(2); // a number, read as Excel shows it
      workbook.write(out);
    }
    ProjectReqFile entry = ProjectReqFile.createFromPath(xlsx.getPath(), PARSINGMODE.SYNTAX);
    // Detection switches the workbook entry from SYNTAX to DATABASE.
    ReaderSelector.detectParsingMode(entry, ReqProject.create());
    assertEquals(PARSINGMODE.DATABASE, entry.getParsingMode());

    OutputMutable output = read(xlsx, PARSINGMODE.DATABASE);
    // The row without an ID gives no requirement.
    assertEquals(2, output.requirementMutableStream().count());
    Requirement start = output.getRequirementByID("REQ_X1");
    assertEquals("Start", start.getTitle());
    assertEquals("The pump shall start.", start.getText().trim());
    assertEquals("2", start.getVersion().toString());
    // Priority and Author become tags named by their header cells.
    assertEquals("Must", start.getTagByID("Priority"), "each column its own tag");
    assertEquals("Ann", start.getTagByID("Author"));
    // The position is the sheet name and the 1-based row; REQ_X2 sits at index 3, so it is row 4.
    assertEquals("Requirements row 4", output.getRequirementByID("REQ_X2").getStatements().get(0).getPosInFile(),
        "the row after a skipped one");
    // Three parts are kept as text, not read as a number.
    assertEquals("10.0.1", output.getRequirementByID("REQ_X2").getVersion().toString(), "a version that is no print");
  }

  @Test
  void redmineIssuesAreRequirementsThroughTheConnectionFile() throws Exception {
    // These are the issues the server returns for project pump: 7 is open with a description, and
    // 9 is closed with fixed_version 3.
    Files.writeString(tmp.resolve("pump.json"), "[{\"id\": 7, \"subject\": \"Start\", \"description\": \"The pump shall start.\","
        + " \"status\": {\"name\": \"New\"}}, {\"id\": 9, \"subject\": \"Stop\", \"status\": {\"name\": \"Closed\", \"is_closed\": true},"
        + " \"fixed_version\": {\"name\": \"3\"}}]");
    File connection = tmp.resolve("pump.redmine").toFile();
    // CmsConnectionHelper finds the plug-in for this connection file, and orElseThrow fails the
    // test when none matches.
    CmsPlugin redmine = CmsConnectionHelper.findCmsPlugin(connection).orElseThrow();
    PropertyContainerMemory values = new PropertyContainerMemory();
    values.putString("url", "http://localhost:3000/");
    values.putString("project", "pump");
    values.putString("apikey", "k1");
    // Saves url, project and apikey into pump.redmine, using the plug-in's own connection
    // properties.
    ConnectionFile.Content.of(values, redmine.getCmsConnectionProperties()).save(connection);

    // The server is started with key k1, the same apikey saved above.
    OutputMutable output = readThrough(RedmineServer.start(tmp, 0, "k1"), connection, PARSINGMODE.DATABASE);
    // An ID is the project name in capitals, a '#' and the issue id.
    assertEquals("Start", output.getRequirementByID("PUMP#7").getTitle());
    assertEquals("The pump shall start.", output.getRequirementByID("PUMP#7").getText().trim());
    // The name of fixed_version becomes the version.
    assertEquals("3", output.getRequirementByID("PUMP#9").getVersion().toString());
    // The statement's URI points at the issue's page.
    assertTrue(output.getRequirementByID("PUMP#9").getStatements().get(0).getUri().endsWith("/issues/9"));
  }
}
