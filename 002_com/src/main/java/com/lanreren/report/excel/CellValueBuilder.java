package com.lanreren.report.excel;

import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.ControlError.RequirementPart;

import java.util.LinkedList;
import java.util.List;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Operation;

/**
 * A simple class that helps building nice cell values, i.e. come with styles related to errors.
 */
public final class CellValueBuilder extends XSSFRichTextString {
    
    /**
     * Starts empty. Instances come only from the static factories.
     */
    private CellValueBuilder() {
        super("");
    }

    /**
     * <p>Static method to build the styled text, with or without main font.</p>
     * 
     * @param value text of the cell (Nullable)
     * @param mainFont (Nullable)
     * 
     * @return the styled text, empty when value is null or empty
     */
    public static CellValueBuilder of(String value, XSSFFont mainFont) {
        final CellValueBuilder builder = new CellValueBuilder();
        
        // A null or empty value leaves the text empty, and no font is applied.
        if(value!=null && !value.isEmpty()) {
            builder.setString(value);
            
            if(mainFont!=null) {
                builder.applyFont(0, builder.length(), mainFont);
            }

        }
        return builder;
    }

    /**
     * <p>Apply the specified font on each error of the part in errors list.</p>
     * <p>Errors starting beyond the text are skipped and the end index is capped to the text length.</p>
     * 
     * @param errors errors to highlight
     * @param part only errors on this part are applied
     * @param error font applied on the erroneous ranges
     * @return this
     */
    public final CellValueBuilder applyErrorFonts(List<ControlError> errors, RequirementPart part, Font error) {
        
        for(ControlError err : errors) {
            if(err.getErroneousPart()==part) {
                final int length = this.length();
                final int errorStartIndex = err.getErroneousPartStart();
                // An error starting at or past the end of the text is skipped.
                if(errorStartIndex<length) {
                    // The end given to applyFont is exclusive, so the range stops one before
                    // getErroneousPartEnd(). For example, start 2 and end 6 on a 10-character text
                    // styles characters 2 to 4. The cap to length keeps the range inside the text.
                    this.applyFont(errorStartIndex, Math.min(err.getErroneousPartEnd()-1, length), error);
                }
            }
        }
        return this;
    }
    
    /**
     * <p>Apply diff highlight between this and the other parameter.</p>
     * @param controlValue
     * @param wb
     */
    public final CellValueBuilder diffHighlight(String controlValue, Workbook wb) {
        // This text is the new side and controlValue is the old side, so deletions are text found
        // only in controlValue.
        return CellValueBuilder.diffHighlight(controlValue, this.toString()!=null ? this.toString():"", wb);
    }

    public static CellValueBuilder diffHighlight(String controlString, String impactedString, Workbook wb) {
        
        DiffMatchPatch dmp = new DiffMatchPatch();
        
        LinkedList<Diff> diffs = dmp.diffMain(controlString!=null ? controlString : "", impactedString!=null ? impactedString : "");
        
        // merge small equalities for a more readable diff
        dmp.diffCleanupSemantic(diffs);
        
        // The substitution must happen before the text is joined and indexed, because it changes
        // the length from 1 to 2. The index loop below reads the same modified text, so the ranges
        // stay aligned.
        for(Diff diff : diffs) {
            if(!diff.operation.equals(Operation.EQUAL)) {
                // make an inserted or deleted line break visible
                if("\n".equals(diff.text)) {
                    diff.text = "\u00b6\n"; 
                }
            }
        }
        
        // Two new fonts are added to the workbook on every call.
        Font lineThrough = wb.createFont();
        lineThrough.setStrikeout(true);
        lineThrough.setColor(IndexedColors.DARK_RED.getIndex());

        Font underline = wb.createFont();
        underline.setUnderline(Font.U_SINGLE);
        underline.setColor(IndexedColors.BLUE.getIndex());

        // Both deleted and inserted text go into the cell. For example, "cat" to "cut" gives c,
        // -a, +u, t and the text "caut", with "a" struck through and "u" underlined.
        StringBuilder build = new StringBuilder();
        for(Diff diff : diffs) {
            build.append(diff.text);
        }
        CellValueBuilder builder = of(build.toString(), null);
        
        int index = 0;
        for(Diff diff : diffs) {
            // Ranges are end-exclusive and follow each other, covering the whole text once.
            int nextIndex = index + diff.text.length();
            switch(diff.operation) {
            case DELETE:
                // apply dark red strikeout on range
                builder.applyFont(index, nextIndex, lineThrough);
                break;
            case EQUAL:
                break;
            case INSERT:
                builder.applyFont(index, nextIndex, underline);
                break;
            default:
                throw new IllegalStateException("Missing switch in htmlHighlightDiff");
            }
            index = nextIndex;
        }

        
        return builder;
    }

}
