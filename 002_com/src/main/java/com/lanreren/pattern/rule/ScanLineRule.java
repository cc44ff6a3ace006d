package com.lanreren.pattern.rule;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Matches a range of characters up to the end of text, a new section, a
 * position where the guard matches, a new line that starts a new cell after
 * the first character, or a control character other than tab after the first
 * character. The range may be empty.
 * 
 * <p> For more details as of the usage look at the specifications of 
 * @see TextRule
 * 
 * @see ScanUntilMatchRule
 * @see ScanToLineEndRule
 * 
 */
public final class ScanLineRule extends TextRule {

    @Override
    public final int match(final ReaderText r, final int i) {
        assert r != null;
        assert i >= 0;
        int posit = i;
        try {
            char chr;
            while (true) {
                // At the end of text the range ends here, and may be empty.
                if ((chr = r.seeChar(posit)) == '\uffff') {
                    return posit;
                }
                // Scan limit:
                if (posit - i > 32760) {
                    return posit;
                }
                // A new section at i does not stop the scan, so a scan started at a section start
                // moves forward.
                if (posit != i && r.isNewSection(posit)) {
                    return posit;
                }
                // A guard pattern has been set and successfully matched.
                if (guard != null && guard.matches(r, posit)) {
                    return posit;
                }
                // A new line stops the scan only where it also starts a new cell.
                boolean newCell = posit != i && r.isNewCell(posit);
                if (r.isNewLine(posit) && newCell) {
                    return posit;
                }
                // A control character at i is taken into the range, and only later ones stop it.
                if (chr < ' ' && posit > i && chr != '\t') {
                    return posit;
                }
                ++posit;
            }
        } catch (IOException e) {
            // Read and guard failures return -1, which callers can tell apart from an empty match
            // returning i.
            return -1;
        } catch (AppException e) {
            return -1;
        }
    }

    @Override
    public final char firstChar() {
        return '\ufffe';
    }

    @Override
    public final boolean isVariableLength() {
        return true;
    }
}
