/*
 * Writes simple one-page PDFs with PDFBox for the reader tests here and in other test classes.
 * Checks that the PDF reader returns the text in SYNTAX mode and the numbered chapter titles in
 * HEADING mode. ReaderSelector chooses the reader from the entry and its parsing mode, and the
 * extension list and the error for an unknown extension are checked too.
 */
package com.lanreren.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.ReqProject;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.position.ChapterPosition;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PdfReaderTest {

  @TempDir
  Path tmp;

  /** Write a one-page PDF, one line of text per element. */
  public static File writePdf(final File file, final String... lines) throws Exception {
    try (PDDocument doc = new PDDocument()) {
      PDPage page = new PDPage();
      doc.addPage(page);
      try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
        cs.beginText();
        // Helvetica is a standard Type 1 font, so each line must hold only characters that font
        // can encode, or showText throws.
        cs.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
        // The baseline starts at (60, 720) in points from the lower-left corner and moves down 16
        // per line, so line n sits at 720 - 16n; past about 45 lines the text runs off the page.
        cs.setLeading(16);
        cs.newLineAtOffset(60, 720);
        for (String line : lines) {
          cs.showText(line);
          cs.newLine();
        }
        cs.endText();
      }
      // The file is saved before the try block closes the document.
      doc.save(file);
    }
    return file;
  }

  private ReaderText open(final File pdf, final PARSINGMODE mode) throws Exception {
    ReqProject project = ReqProject.create();
    ProjectReqFile entry = ProjectReqFile.createFromPath(pdf.getPath(), mode);
    // findReader picks the reader for the file and its mode; the cast expects a text reader.
    ReaderText reader = (ReaderText) ReaderSelector.findReader(entry, project);
    assertNotNull(reader, "a reader for " + mode);
    reader.open(pdf);
    return reader;
  }

  @Test
  void readsTextAndNumberedHeadings() throws Exception {
    File pdf = writePdf(tmp.resolve("spec.pdf").toFile(), "1 Introduction", "The system shall start.",
        "1.1 Scope", "It covers the engine.", "1.2 Terms", "2 Requirements", "The engine shall stop.",
        "2.1 Start", "2.2 Stop", "3 Annex");

    ReaderText syntax = open(pdf, PARSINGMODE.SYNTAX);
    StringBuilder text = new StringBuilder();
    // Calling readLine until eof gathers every line of the file.
    while (!syntax.eof()) {
      text.append(syntax.readLine()).append('\n');
    }
    syntax.closeFile();
    assertTrue(text.toString().contains("The system shall start."), text.toString());
    assertTrue(text.toString().contains("2 Requirements"));

    ReaderText heading = open(pdf, PARSINGMODE.HEADING);
    List<String> chapters = new ArrayList<>();
    while (!heading.eof()) {
      // Only chapter positions carry a title, and the position is read before the line is
      // consumed.
      if (heading.getPosition() instanceof ChapterPosition) {
        ChapterPosition p = (ChapterPosition) heading.getPosition();
        // Each title is kept only once, since several lines share a chapter.
        if (p.getTitle() != null && !p.getTitle().isEmpty() && !chapters.contains(p.getTitle())) {
          chapters.add(p.getTitle());
        }
      }
      heading.readLine();
    }
    heading.closeFile();
    // Titles come without their numbers, in document order, and "1.2 Terms" counts even though no
    // text follows it.
    assertEquals(Arrays.asList("Introduction", "Scope", "Terms", "Requirements", "Start", "Stop", "Annex"), chapters);
  }

  @Test
  void listsPdfAndRefusesUnknownExtension() throws Exception {
    assertTrue(Arrays.asList(ReaderSelector.getAllExtensions()).contains("pdf"));
    // The file need not exist, because the extension alone decides.
    ProjectReqFile unknown = ProjectReqFile.createFromPath(tmp.resolve("notes.xyz").toString(), PARSINGMODE.SYNTAX);
    AppException e = assertThrows(AppException.class, () -> ReaderSelector.findReader(unknown, ReqProject.create()));
    // E12 is raised when no reader handles the extension.
    assertEquals(ErrorCode.E12, e.getErrorCode());
  }
}
