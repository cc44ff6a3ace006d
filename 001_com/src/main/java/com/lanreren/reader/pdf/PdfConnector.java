/*
 * Reads a PDF into a text buffer one page per call, using PDFBox. setRange must come before open,
 * because open fixes the first and last page from it. Each readSomething strips the next page with
 * a fresh PageStripper, which groups the page's text into lines tagged with the font of their
 * first run. It then appends the non-blank lines under a position for that page, cut so that one
 * page's text stays below MAX_UNIT_LENGTH. hasMore turns false after the last page or after
 * closeFile.
 */
package com.lanreren.reader.pdf;

import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.position.PagePosition;
import com.lanreren.reader.common.pluginapi.CircularBuffer;
import com.lanreren.reader.common.pluginapi.TextReaderDefaultConnector;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

/**
 * Connector of the PDF reader: reads a PDF page by page with Apache PDFBox and appends
 * each line of text with its font (name, size, bold/italic as the style) to the buffer.
 */
final class PdfConnector implements TextReaderDefaultConnector {

  private static final String[] EXTENSIONS = { "pdf" };

  /** A line of a page and the font of its first character. */
  private static final class Line {
    final StringBuilder text = new StringBuilder();
    String fontName;
    float fontSize = -1f;
    String style;
  }

  /** Collects the lines of one page. */
  private static final class PageStripper extends PDFTextStripper {
    final List<Line> lines = new ArrayList<>();
    private Line current;

    PageStripper() throws IOException {
      setSortByPosition(true);
    }

    /**
     * PDFBox may call this several times for one line. A Line is created on the first call after a
     * line separator, and only the first call that has positions sets its font. A name containing
     * "bold" wins over italic, so "Arial-BoldItalic" gives "bold".
     */
    @Override
    protected void writeString(final String text, final List<TextPosition> positions) {
      if (current == null) {
        current = new Line();
        lines.add(current);
      }
      if (current.fontName == null && !positions.isEmpty()) {
        final TextPosition first = positions.get(0);
        final PDFont font = first.getFont();
        current.fontName = font == null || font.getName() == null ? "unknown" : font.getName();
        current.fontSize = first.getFontSizeInPt();
        final String lower = current.fontName.toLowerCase();
        current.style = lower.contains("bold") ? "bold" : lower.contains("italic") || lower.contains("oblique") ? "italic" : null;
      }
      current.text.append(text);
    }

    @Override
    protected void writeWordSeparator() {
      // A separator that comes before any text of a line is dropped.
      if (current != null) {
        current.text.append(' ');
      }
    }

    @Override
    protected void writeLineSeparator() {
      // Clearing current makes the next writeString start a new Line.
      current = null;
    }
  }

  private File file;
  private PDDocument document;
  private int nextPage;
  private int lastPage;
  private int minPage = 1;
  private int maxPage = 0;

  /**
   * Read only pages minPage to maxPage (1-based; maxPage 0 or less: to the end).
   */
  void setRange(final int minPage, final int maxPage) {
    this.minPage = Math.max(1, minPage);
    this.maxPage = maxPage;
  }

  @Override
  public void open(final File file) throws IOException, UnsupportedOperationException {
    this.file = file;
    document = Loader.loadPDF(file);
    final int pages = document.getNumberOfPages();
    nextPage = minPage;
    // With 12 pages, setRange(3, 20) reads pages 3 to 12, and maxPage 0 reads pages 1 to 12. If
    // minPage is above the page count, hasMore is false at once.
    lastPage = maxPage > 0 ? Math.min(maxPage, pages) : pages;
  }

  @Override
  public boolean hasMore() {
    return document != null && nextPage <= lastPage;
  }

  @Override
  public void readSomething(final CircularBuffer buffer) throws IOException {
    final int page = nextPage++;
    final PageStripper stripper = new PageStripper();
    stripper.setStartPage(page);
    stripper.setEndPage(page);
    stripper.getText(document);
    buffer.setPosition(new PagePosition(file, page));
    int length = 0;
    for (Line line : stripper.lines) {
      String text = line.text.toString();
      if (text.isBlank()) {
        continue;
      }
      // length counts each appended line plus one for its newline. With a limit of 100 and length
      // 90, a 20-character line is cut to 9 characters; length then reaches 100 and the loop
      // stops.
      if (length + text.length() >= MAX_UNIT_LENGTH) {
        text = text.substring(0, Math.max(0, MAX_UNIT_LENGTH - length - 1));
      }
      final FontInfo font = line.fontName == null ? null
          : buffer.getFontFactory().createFontInformation(line.fontName, line.fontSize, line.style);
      buffer.append(text, CircularBuffer.ONEWLINE, font);
      length += text.length() + 1;
      if (length >= MAX_UNIT_LENGTH - 1) {
        break;
      }
    }
  }

  @Override
  public void closeFile(final File file) throws IOException {
    if (document != null) {
      document.close();
      document = null;
    }
  }

  @Override
  public String[] getExtensions() {
    // The copy keeps callers from changing the shared array.
    return EXTENSIONS.clone();
  }

  @Override
  public TextReaderDefaultConnector prototype() {
    // The new connector has the default range (all pages) and no document until open.
    return new PdfConnector();
  }

  @Override
  public AbstractPosition getInitialPosition() {
    return new PagePosition(file, 1);
  }
}
