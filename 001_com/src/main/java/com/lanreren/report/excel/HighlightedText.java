/*
 * Builds XSSF rich text for report cells and marks parts of it with fonts. Instances come from
 * create, which sets the text and an optional font over its whole length. applyErrorHighlights
 * then restyles ranges taken from ControlError entries. highlightDiff builds a new text that holds
 * both old and new content, with deleted runs struck out in dark red and inserted runs underlined
 * in blue. fromRequirement assembles a labelled requirement summary from WorkbookStyles fonts
 * through appendText.
 */
package com.lanreren.report.excel;

import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.ControlError.RequirementPart;
import com.lanreren.data.outapi.Requirement;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Operation;

/**
 * Utility for highlighting segments within excel text values.
 */
public final class HighlightedText extends XSSFRichTextString {

  private HighlightedText() {
    super("");
  }

  /**
   * Null or empty input gives an empty rich text with no font. Otherwise the font, when one is
   * given, covers indices 0 to length.
   */
  public static HighlightedText create(String value, XSSFFont font) {
    HighlightedText r = new HighlightedText();
    if (value == null || value.isEmpty()) {
      return r;
    }
    r.setString(value);
    if (font != null) {
      r.applyFont(0, r.length(), font);
    }
    return r;
  }

  /**
   * Only errors whose erroneous part equals partToHighlight are restyled. Returns this, so the
   * call can be chained after create.
   */
  public final HighlightedText applyErrorHighlights(List<ControlError> errors,
                                              RequirementPart partToHighlight, Font font) {
    XSSFRichTextString r = this;
    for (ControlError error : errors) {
      if (error.getErroneousPart() != partToHighlight) {
        continue;
      }
      int maxLength = r.length();
      int startIndex = error.getErroneousPartStart();
      if (startIndex >= maxLength) {
        continue; // Error starts beyond the text.
      }
      // The end is the error end minus one, clipped to the length. For a 10-character text and an
      // error from 3 to 8, this calls applyFont(3, 7); an error end of 20 is clipped to 10.
      int endIndex = Math.min(error.getErroneousPartEnd() - 1, maxLength);
      r.applyFont(startIndex, endIndex, font);
    }
    return this;
  }

  public final HighlightedText highlightDiffFrom(
    String pre, Workbook workbook) {
    // Uses this object's current text as the new version and returns a separate rich text, leaving
    // this object unchanged.
    String postText = this.toString();
    if (postText == null) {
      postText = "";
    }
    return highlightDiff(pre, postText, workbook);
  }

  public static HighlightedText highlightDiff(String pre, String post, Workbook workbook) {
    DiffMatchPatch differ = new DiffMatchPatch();
    if (pre == null) {
      pre = "";
    }
    if (post == null) {
      post = "";
    }
    LinkedList<Diff> diffs = differ.diffMain(pre, post);
    differ.diffCleanupSemantic(diffs);

    // Replace all newlines in diffs so that they are easier to spot.
    for (Diff diff : diffs) {
      // Only diffs that consist of exactly one newline are changed. A pilcrow is added in front so
      // that a removed or added line break has a visible glyph to strike out or underline.
      if (!diff.operation.equals(Operation.EQUAL) && "\n".equals(diff.text)) {
        diff.text = "¶\n";
      }
    }
    Font strikethroughFont = workbook.createFont();
    strikethroughFont.setStrikeout(true);
    strikethroughFont.setColor(IndexedColors.DARK_RED.getIndex());

    Font underlineFont = workbook.createFont();
    underlineFont.setUnderline(Font.U_SINGLE);
    underlineFont.setColor(IndexedColors.BLUE.getIndex());

    // The result is every diff's text in order, so deleted text stays beside inserted text. For
    // pre "abc" and post "abd" this gives "abcd" with "c" struck out and "d" underlined. pos
    // follows the same order, so it is each diff's offset.
    StringBuilder sb = new StringBuilder();
    for (Diff diff : diffs) {
      sb.append(diff.text);
    }
    HighlightedText result = HighlightedText.create(sb.toString(), null);
    int pos = 0;
    for (Diff diff : diffs) {
      int nextPos = pos + diff.text.length();
      switch (diff.operation) {
        case EQUAL:
          break;
        case INSERT:
          result.applyFont(pos, nextPos, underlineFont);
          break;
        case DELETE:
          result.applyFont(pos, nextPos, strikethroughFont);
          break;
        default:
          throw new IllegalStateException("Missing switch in htmlHighlightDiff");
      }
      pos = nextPos;
    }
    return result;
  }


  /**
   * Produces "Status: s\tDocument: f\n", then an optional "Title: ...\n" line, then "Text: ...".
   * Labels are bold, and an error status is shown in red.
   */
  public static HighlightedText fromRequirement(Requirement requirement, WorkbookStyles workbookStyles) {
    HighlightedText str = HighlightedText.create("Status: ", workbookStyles.getBoldFont());
    str.append(requirement.getErrorStatus().toString(),
        requirement.getErrorStatus().isError() ? workbookStyles.getRedFont()
            : workbookStyles.getBaseFont());


    str.append("\t", workbookStyles.getBaseFont());
    str.append("Document: ", workbookStyles.getBoldFont());
    str.appendText(requirement.getFirstStatementFileName(), workbookStyles.getBaseFont(),
        workbookStyles);
    str.append("\n", workbookStyles.getBaseFont());


    if (requirement.getTitle().length() > 0) {
      str.append("Title: ", workbookStyles.getBoldFont());
      str.appendText(requirement.getTitle(), workbookStyles.getBaseFont(), workbookStyles);
      str.append("\n", workbookStyles.getBaseFont());
    }
    str.append("Text: ", workbookStyles.getBoldFont());
    str.appendText(requirement.getText(), workbookStyles.getBaseFont(), workbookStyles);

    return str;
  }

  private void appendText(String text, XSSFFont font, WorkbookStyles styles) {
    // An empty value shows an italic Undefined marker. Other values are cut by
    // StringUtils.abbreviate to at most 500 characters, ellipsis included.
    if (text.length() == 0) {
      this.append("Undefined", styles.getItalicFont());
    } else {
      this.append(StringUtils.abbreviate(text, 500), font);
    }
  }
}
