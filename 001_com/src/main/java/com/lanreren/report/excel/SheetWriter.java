/*
 * Writes requirement reports into Apache POI sheets. writeRequirementRow maps logical column
 * numbers to sheet columns through columnToIndex and builds each column's rich text with the
 * columnFormatters lambdas. It either rewrites cells in full or, in update mode, compares them
 * with the old value, fills changed cells yellow and attaches a hidden diff comment. It returns
 * bit flags gathered from the per-cell writers. Other helpers set hyperlinks and comments, tag a
 * workbook as a report through its core subject property, write typed cells, and register the
 * report folder in the Windows registry.
 */
package com.lanreren.report.excel;

import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.core.messages.Messages;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.report.ReportMessages;
import com.lanreren.util.TextNormalizer;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Helper methods for writing requirement reports to Excel sheets.
 */
public class SheetWriter {

  /**
   * Prefixed to the title and text of deleted requirements in columns 4 and 5.
   */
  private static final String deletedLabel = ReportMessages.lookup("commonreport.value.DELETED_E");
  // Builds the rich text of each requirement column, by column index.
  private static final CellValueProvider[] columnFormatters = {
    (requirement, styles) ->
      HighlightedText.create(requirement.getID(), styles.getBaseFont()),
    (requirement, styles) -> HighlightedText.create(
      requirement.getStatements() != null && requirement.getStatements().size() >= 2
        ? REQSTATUS.SEVERAL_STAT_ERROR.title()
        : requirement.getFirstStatement() != null ? requirement.getFirstStatement().getFile()
          .getName() : "", styles.getBaseFont()),
    (requirement, styles) -> HighlightedText
      .create(requirement.getFirstStatement() != null ? requirement.getFirstStatement().getPosInFile() : "",
        styles.getBaseFont()),
    (requirement, styles) -> HighlightedText.create(requirement != null ? requirement.getVersionOrPrint() : "",
      styles.getBaseFont()), (requirement, styles) -> {
    // This is slot 4, the title. Slots 0 to 6 give the ID, the document name (or the
    // several-statements marker when there are two or more statements), the position, the version,
    // the title, the text cut to 32760 characters (under Excel's 32767-character cell limit) and
    // the error summary.
    return HighlightedText.create(
        requirement != null ? (requirement.isDeleted() ? deletedLabel : "") + requirement.getTitle() : "",
        styles.getBaseFont());
  }, (requirement, styles) -> HighlightedText
      .create(StringUtils.abbreviate((requirement.isDeleted() ? deletedLabel : "") + requirement.getText(), 32760),
        styles.getBaseFont()), (requirement, styles) -> ErrorSummary
      .summarizeErrors(requirement.getComputed().getErrors(), styles)};

  /**
   * index must lie in 0..6; any other value throws ArrayIndexOutOfBoundsException.
   */
  public static CellValueProvider getFormatter(int index) {
    return columnFormatters[index];
  }

  /**
   * Wraps plain text in the workbook's rich text type, so an empty string adds no comment.
   */
  public static void setComment(Sheet sheet, String s, Cell cell) {
    CreationHelper factory = sheet.getWorkbook().getCreationHelper();
    RichTextString text = factory.createRichTextString(s);
    setComment(sheet, text, cell);
  }

  public static void setComment(Sheet sheet, RichTextString text, Cell cell) {
    // Null or empty text leaves any existing comment untouched.
    if (text == null || text.getString() == null || text.length() == 0) {
      return;
    }
    CreationHelper factory = sheet.getWorkbook().getCreationHelper();
    // The comment box spans five columns and eight rows, starting at the cell.
    ClientAnchor anchor = factory.createClientAnchor();
    anchor.setCol1(cell.getColumnIndex());
    anchor.setCol2(cell.getColumnIndex() + 5);
    anchor.setRow1(cell.getRowIndex());
    anchor.setRow2(cell.getRowIndex() + 8);
    Drawing drawing = sheet.createDrawingPatriarch();
    try {
      // Reuse the existing comment if there is one.
      Comment comment = cell.getCellComment();
      if (comment == null) {
        comment = drawing.createCellComment(anchor);
      }
      comment.setVisible(false);
      RichTextString oldComment = comment.getString();
      // An existing comment is kept below a translated header, so repeated updates keep their
      // history. The caller's rich text object is extended in place.
      if (oldComment != null && text instanceof XSSFRichTextString) {
        ((XSSFRichTextString) text)
            .append("\n" + ReportMessages.lookup("XLS_REPORT.OLDCOMMENT") + "\n" + oldComment.toString());
      }
      comment.setString(text);
      cell.setCellComment(comment);
    } catch (IllegalArgumentException e) {
      // The comment could not be stored; skip it.
      assert false;
    }
  }

  /**
   * Generate a link for the statement.
   */
  public static void setHyperlink(Cell cell, PositionInterface target, WorkbookStyles styles,
                                  File parent, boolean useHyperlinkFormulas) {
    String uri = target != null ? target.getUri() : null;
    // A missing target or URI resets the cell to the base style and removes any link.
    if (uri == null) {
      // Nothing to link to.
      cell.setCellStyle(styles.getBaseStyle());
      cell.setHyperlink(null);
    } else {
      // Live links are written only when formulas are enabled and the report file's extension is
      // xlsm in any letter case; otherwise only the position text is written.
      if (useHyperlinkFormulas && FilenameUtils.getExtension(parent.getPath())
          .toLowerCase().equals("xlsm")) {
        Workbook book = cell.getSheet().getWorkbook();
        // basedir is the folder URI with its "file:/" prefix removed, or null for any other
        // scheme; "file:/x/y/" gives "x/y/".
        String uri_dir = parent.getParentFile().toURI().toString();
        String basedir = uri_dir.startsWith("file:/") ? uri_dir.substring(6) : null;
        // PDF locations are written as cell text, linked to the cell itself.
        if (uri.contains(".pdf#")) {
          if (basedir != null) {
            // The folder part becomes a %cd% placeholder, and the link points to the cell itself,
            // so the location is carried by the cell text.
            uri = uri.replace(basedir, "%cd%/");
          }
          Hyperlink link = cell.getSheet().getWorkbook().getCreationHelper()
              .createHyperlink(HyperlinkType.DOCUMENT);
          CellReference rc = new CellReference(cell.getRowIndex(), cell.getColumnIndex());
          link.setAddress(rc.formatAsString());
          cell.setCellValue(uri);
          cell.setHyperlink(link);
        } else {
          if (basedir != null) {
            // Here the full folder URI, scheme included, is replaced by "./", which makes the
            // address relative to the report.
            uri = uri.replace(uri_dir, "./");
          }
          // Addresses that contain spaces go into a HYPERLINK formula. Excel caps formula string
          // literals at 255 characters, so the address is split into 240-character pieces. A
          // 500-character address becomes pieces of 240, 240 and 20 joined with "&".
          if (uri.toString().contains(" ")) {
            // Split the address into chunks of 240 characters joined by "&" in the formula.
            StringBuilder result = new StringBuilder(uri.length() + 30);
            int stepSize = 240;
            String delimiter = "\"&\"";
            for (int begin = 0; begin < uri.length(); begin += stepSize) {
              if (result.length() > 0) {
                result.append(delimiter);
              }
              if ((begin + stepSize) <= uri.length()) {
                result.append(uri.substring(begin, begin + stepSize));
              } else {
                result.append(uri.substring(begin));
              }
            }
            String joinedUri = result.toString();
            cell.setCellFormula(String.format("HYPERLINK(\"%s\",\"%s\")", joinedUri, target.getPosInFile()));
          } else {
            // Web addresses get a short display value: the host plus the query, or the host plus
            // the last path segment when there is no query. "http" also matches "https".
            if (uri.toString().substring(0, 4).equals("http")) {
              // Replace URLs with compact value.
              URI url = URI.create(uri);
              String value;
              if (url.getQuery() != null) {
                value = String.format("🌐 %s ... %s", url.getHost(), url.getQuery());
              } else {
                value = String.format("🌐 %s ... %s", url.getHost(), uri.substring(uri.lastIndexOf('/') + 1));
              }
              cell.setCellValue(value);
            }
            // Other addresses keep whatever text the cell already holds and only gain a URL link.
            Hyperlink link = book.getCreationHelper().createHyperlink(HyperlinkType.URL);
            link.setAddress(uri.toString());
            cell.setHyperlink(link);
          }
        }
        cell.setCellStyle(styles.getNoteStyle());
      } else {
        if (target != null) {
          cell.setCellValue(target.getPosInFile());
        }
        cell.setCellStyle(styles.getBaseStyle());
        cell.setHyperlink(null);
      }
    }
  }

  public static void writeHeader(XSSFSheet sheet, String name, WorkbookStyles styles) {
    if (name != null) {
      // Row 0 holds the optional title; row 1 always gets the generated-by footnote.
      sheet.createRow(0).createCell(0).setCellValue(name);
      sheet.getRow(0).getCell(0).setCellStyle(styles.getTitleStyle());
    }
    sheet.createRow(1).createCell(0).setCellValue(ReportMessages.lookup("commonreport.GENERATED_BY"));
    sheet.getRow(1).getCell(0).setCellStyle(styles.getFootnoteStyle());
  }

  public static int writeRequirementRow(File reportFile, Requirement requirement, Row row,
                                        ReqProject project, WorkbookStyles styles,
                                        int[] columnToIndex, boolean onlyUpdate,
                                        boolean useHyperlinkFormulas) {
    // Bit flags: 2 means an update changed a cell, and 8 means a tag cell was written in full. A
    // null requirement returns 0.
    int status = 0; // No status
    if (requirement == null) {
      return status;
    }
    row.getSheet().getWorkbook();
    Cell cellVersion;
    // The ID column (logical 0) is written only on a full write.
    if (!onlyUpdate && (cellVersion = getOrCreateCell(row,
      columnToIndex[0])) != null) {
      cellVersion.setCellValue(requirement.getID());
      cellVersion.setCellStyle(styles.getBaseStyle());
    }


    // Columns 1 to 6: document, position, version, title, text and errors.
    for (int index = 1; index <= 6; index++) {
      // A negative columnToIndex entry yields no cell, which leaves that column out.
      Cell cell = getOrCreateCell(row, columnToIndex[index]);
      if (cell == null) {
        continue;
      }
      HighlightedText text = columnFormatters[index].value(requirement, styles);
      // Title (4) and text (5) get their error ranges restyled before writing, so the highlights
      // reach the cell.
      if (index == 5) {
        text.applyErrorHighlights(requirement.getComputed().getErrors(),
          ControlError.RequirementPart.TEXT, styles.getHyperlinkFont());
      } else if (index == 4) {
        text.applyErrorHighlights(requirement.getComputed().getErrors(),
          ControlError.RequirementPart.TITLE, styles.getHyperlinkFont());
      }

      // Document (1) and position (2) are always rewritten in full and never count as changes.
      // Other columns in update mode add 2 when they change.
      if (onlyUpdate && (index != 1) &&
        (index != 2)) {
        status |= writeRichText(cell, text, true, styles);
      } else {
        writeRichText(cell, text, false, styles);
      }

      // The link is set after the text, so its value and style replace those just written.
      if (index == 2) {
        setHyperlink(cell, requirement.getFirstStatement(), styles, reportFile, useHyperlinkFormulas);
      }
    }

    // Tag columns start at index 10.
    int index = 10;
    // Tag columns take logical indices from 10 upward in getStatTags order, so columnToIndex needs
    // 10 plus the tag count entries.
    for (PropertyDefinition2 prop : project.getStatTags()) {
      Cell cell = getOrCreateCell(row, columnToIndex[index++]);
      if (cell != null) {
        status |= writeText(cell, ReportFormatter.getRequirementTag(prop, requirement), onlyUpdate,
          styles);
      }
    }

    // Applied after the cells are written, so the yellow fill overrides the style that
    // writeRichText set.
    if ((requirement.getStatements() != null) && (requirement.getStatements().size() >= 2)) {
      applyStyle(getOrCreateCell(row, columnToIndex[1]),
        styles.getYellowFillStyle());
    }

    // Full writes clear columns 7 and 9 and set column 8 to the "incorrect" text when any error
    // exists. Update mode leaves all three columns untouched.
    if (!onlyUpdate) {
      Cell cell = getOrCreateCell(row, columnToIndex[7]);
      if (cell != null) {
        cell.setCellValue("");
        cell.setCellStyle(styles.getBaseStyle());
      }

      // Status
      cell = getOrCreateCell(row, columnToIndex[8]);
      if (cell != null) {
        if (requirement.getComputed().getErrors().size() > 0) {
          cell.setCellValue(Messages.lookup("common.INCORRECT"));
        } else {
          cell.setCellValue("");
        }
        cell.setCellStyle(styles.getBaseStyle());
      }

      cell = getOrCreateCell(row, columnToIndex[9]);
      if (cell != null) {
        cell.setCellValue("");
        cell.setCellStyle(styles.getDefaultStyle());
      }
    }

    return status;
  }


  /**
   * Compares the whitespace-normalized text with cell.toString(). Equal text returns 0 without
   * touching the cell; a change sets a yellow fill and a diff comment and returns 2.
   */
  public static int writeText(Cell cell, String text, boolean onlyUpdate, WorkbookStyles styles) {
    if (cell == null) {
      return 0;
    }
    String normalized = TextNormalizer.normalizeWhitespace(text);

    if (onlyUpdate) {
      String pre = cell.toString();
      if (!pre.equals(normalized)) {
        cell.setCellStyle(styles.getYellowFillStyle());
        cell.setCellValue(normalized);
        HighlightedText diff =
          HighlightedText.highlightDiff(pre, normalized, cell.getRow().getSheet().getWorkbook());
        setComment(cell.getRow().getSheet(), diff, cell);
        return 2;
      } else {
        return 0;
      }
    } else {
      // Full writes store rich text with the default style and return 8.
      cell.setCellValue(new XSSFRichTextString(normalized));
      cell.setCellStyle(styles.getDefaultStyle());
      return 8;
    }
  }

  /**
   * Follows the same flow as writeText, but reads the old value with getStringCellValue and does
   * not normalize whitespace.
   */
  private static int writeRichText(Cell cell, HighlightedText text, boolean onlyUpdate,
                                   WorkbookStyles styles) {
    if (cell == null) {
      return 0;
    }

    if (onlyUpdate) {
      String pre = cell.getStringCellValue();
      if (!pre.equals(text.toString())) {
        cell.setCellStyle(styles.getYellowFillStyle());
        cell.setCellValue(text);
        HighlightedText diff =
          text.highlightDiffFrom(pre, cell.getRow().getSheet().getWorkbook());
        setComment(cell.getRow().getSheet(), diff, cell);
        return 2;
      } else {
        return 0;
      }
    } else {
      cell.setCellValue(text);
      cell.setCellStyle(styles.getDefaultStyle());
      return 8;
    }
  }

  /**
   * Recognizes the subject that markAsReport sets. A file that cannot be read returns false.
   */
  public static boolean isReportFile(File file) {
    try {
      XSSFWorkbook report = new XSSFWorkbook(file.toURI().toURL().openStream());
      POIXMLProperties.CoreProperties props = report.getProperties().getCoreProperties();
      String subject = props.getSubject();
      report.close();
      return "Verification Report".equals(subject);
    } catch (IOException err) {
      return false;
    }
  }

  public static void markAsReport(XSSFWorkbook report) {
    POIXMLProperties.CoreProperties props = report.getProperties().getCoreProperties();
    // Needs to run before the workbook is saved for isReportFile to recognize the file later.
    props.setSubjectProperty("Verification Report");
  }

  public static Cell getOrCreateCell(Row row, int index) {
    // A null row or negative index gives null, which callers here treat as a column to skip.
    if (row == null || index < 0) {
      return null;
    }
    Cell cell = row.getCell(index);
    if (cell == null) {
      cell = row.createCell(index);
    }
    return cell;
  }

  public static void applyStyle(Cell cell, XSSFCellStyle style) {
    if (cell == null || style == null) {
      return;
    }
    cell.setCellStyle(style);
  }

  public static Cell writeStringCell(Row row, int index, String value, XSSFCellStyle style) {
    Cell cell = getOrCreateCell(row, index);
    if (cell != null) {
      // A null style keeps the current style, and a null value leaves the content unchanged.
      if (style != null) {
        cell.setCellStyle(style);
      }
      if (value != null) {
        cell.setCellValue(value);
      }
    }
    return cell;
  }

  public static void writeRichTextCell(Row row, int columnIndex, HighlightedText value, boolean onlyUpdate,
                                          WorkbookStyles styles) {
    Cell cell = getOrCreateCell(row, columnIndex);
    if (cell != null) {
      // This is always a full write, so the cell gets the default style.
      writeRichText(cell, value, false, styles);
    }
  }

  /**
   * Registers the report's parent folder as an Excel trusted location for the current user.
   * Returns false if the folder is missing, the platform is not Windows, no version is found, or
   * the registry call fails.
   */
  public static boolean registerTrustedLocation(File file) {
    try {
      File dir = file.getParentFile();
      if (dir == null) {
        return false;
      }
      String path = dir.getAbsolutePath();
      if (new File(path).exists() == false || !com.sun.jna.Platform.isWindows()) {
        return false; // the trusted locations are Windows registry keys
      }

      // The default value of CurVer names the installed version. The text after its last dot is
      // used, so a value ending in ".16" selects the "16.0" key.
      String excelId = Advapi32Util.registryGetStringValue(
        WinReg.HKEY_LOCAL_MACHINE, "SOFTWARE\\Classes\\Excel.Application\\CurVer", "");
      if (excelId == null || excelId.isEmpty()) {
        return false;
      }
      int firstDot = excelId.lastIndexOf('.');
      if (firstDot < 0) {
        return false;
      }
      String version = excelId.substring(firstDot + 1, excelId.length());
      String keyString = String.format(
        "Software\\Microsoft\\Office\\%s.0\\Excel\\Security\\Trusted Locations\\LanrerenTrusted", version);
      // The key is created before its values are set. Each call writes the same fixed key, so only
      // the latest folder stays registered.
      Advapi32Util.registryCreateKey(WinReg.HKEY_CURRENT_USER, keyString);
      Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, keyString, "Path", path);
      Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, keyString, "Description",
        "Lanreren Last Report Location. This key can be removed without effect.");
      return true;
    } catch (IllegalArgumentException | Win32Exception err) {
      return false;
    }
  }

  /**
   * The int is stored as a numeric value; a null style keeps the current style.
   */
  public static Cell writeIntCell(Row row, int index, int value, XSSFCellStyle style) {
    Cell cell = getOrCreateCell(row, index);
    if (cell != null) {
      if (style != null) {
        cell.setCellStyle(style);
      }
      cell.setCellValue(value);
    }
    return cell;
  }

  public static Cell writeDoubleCell(Row row, int index, double value, XSSFCellStyle style) {
    Cell cell = getOrCreateCell(row, index);
    if (cell != null) {
      if (style != null) {
        cell.setCellStyle(style);
      }
      cell.setCellValue(value);
    }
    return cell;
  }
}
