package com.lanreren.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.compute.PipelineTest;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.parse.ExtractionTest;
import com.lanreren.reader.PdfReaderTest;
import com.lanreren.report.coverage.CoverageReport;
import com.lanreren.report.excel.writer.CopyWorkbookReport;
import com.lanreren.report.excel.writer.TemplateWorkbookReport;
import com.lanreren.util.gui.ProgressCmdline;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorkbookReportsTest {

  @TempDir
  Path tmp;

  /** Rows of the first sheet below the header row, by the value of the ID column. */
  private static Map<String, Row> rows(final Sheet sheet, final Map<String, Integer> header) {
    Row head = sheet.getRow(4);
    for (Cell c : head) {
      header.put(c.getStringCellValue(), c.getColumnIndex());
    }
    Map<String, Row> byId = new HashMap<>();
    for (int r = 5; r <= sheet.getLastRowNum(); r++) {
      Row row = sheet.getRow(r);
      if (row != null && row.getCell(header.get("ID")) != null) {
        byId.put(row.getCell(header.get("ID")).getStringCellValue(), row);
      }
    }
    return byId;
  }

  private static File build(final ReqProject project, final OutputMutable output, final Report report) throws Exception {
    ReportGenerator.generate(project, new Report[] { report }, output, new ProgressCmdline());
    return report.getReportFile();
  }

  @Test
  void coverageAndVerificationWorkbooks() throws Exception {
    ReqProject project = ExtractionTest.sampleProject(tmp);
    project.saveTo(tmp.resolve("sample.cover").toFile());
    OutputMutable output = PipelineTest.computed(project);

    File coverage = build(project, output, new CoverageReport(project));
    try (XSSFWorkbook wb = new XSSFWorkbook(new java.io.FileInputStream(coverage))) {
      assertEquals(3, wb.getNumberOfSheets());
      Map<String, Integer> header = new HashMap<>();
      Map<String, Row> reqs = rows(wb.getSheetAt(0), header);
      assertTrue(reqs.containsKey("REQ_002"), reqs.keySet().toString());
      String rate = new org.apache.poi.ss.usermodel.DataFormatter().formatCellValue(reqs.get("REQ_002").getCell(header.get("Coverage rate")));
      assertTrue(rate.startsWith("50"), rate);
    }

    File verif = build(project, output, new TemplateWorkbookReport(project));
    Map<String, Integer> header = new HashMap<>();
    try (XSSFWorkbook wb = new XSSFWorkbook(new java.io.FileInputStream(verif))) {
      Map<String, Row> reqs = rows(wb.getSheetAt(0), header);
      assertEquals("Login", reqs.get("REQ_001").getCell(header.get("Title")).getStringCellValue());
      // the user writes a verification result and a comment
      reqs.get("REQ_002").createCell(header.get("Verification result")).setCellValue("OK by Anna");
      reqs.get("REQ_001").createCell(header.get("Verification comment")).setCellValue("bench 3");
      try (FileOutputStream out = new FileOutputStream(verif)) {
        wb.write(out);
      }
    }

    // the specification changes: REQ_001 gets another text, REQ_006 is new
    PdfReaderTest.writePdf(tmp.resolve("spec.pdf").toFile(), "<REQ_001> Login", "The user shall log in twice.",
        "#EndText", "<REQ_002> Logout", "The user shall log out.", "#Linked REQ_001", "#EndText", "<REQ_003> Audit",
        "#Version 2", "All logins are recorded.", "#EndText", "<REQ_004> Old", "#Deleted", "#EndText", "<REQ_005> Help",
        "Online help.", "#EndText", "<REQ_006> New", "A new one.", "#EndText");
    OutputMutable changed = PipelineTest.computed(project);
    CopyWorkbookReport update = new CopyWorkbookReport(project, verif);
    File updated = build(project, changed, update);
    try (XSSFWorkbook wb = new XSSFWorkbook(new java.io.FileInputStream(updated))) {
      Map<String, Integer> h = new HashMap<>();
      Map<String, Row> reqs = rows(wb.getSheetAt(0), h);
      assertEquals("OK by Anna", reqs.get("REQ_002").getCell(h.get("Verification result")).getStringCellValue());
      assertEquals("bench 3", reqs.get("REQ_001").getCell(h.get("Verification comment")).getStringCellValue());
      assertEquals("Updated", reqs.get("REQ_001").getCell(h.get("Verification result")).getStringCellValue());
      assertTrue(reqs.containsKey("REQ_006"), "new requirement added");
      assertEquals("New", reqs.get("REQ_006").getCell(h.get("Verification result")).getStringCellValue());
    }
  }
}
