package com.lanreren.pattern.rule;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Matches a range of characters up to the end of the line. Stops at the end
 * of text, at a position where the guard matches, or, after the first
 * character, at a new section, a new line or a control character other than
 * tab. The range may be empty.
 * 
 * <p> For more details as of the usage look at the specifications of
 * @see TextRule
 * @see ScanUntilMatchRule
 * @see ScanLineRule
 */
public final class ScanToLineEndRule extends TextRule {

    @Override
    public final int match(final ReaderText r, final int i) {
        assert r != null;
        assert i >= 0;
        
        int posit = i;
        try {
        char chr;
        // Same cap as ScanLineRule: the loop stops at i + 32761 at most.
        while ((chr=r.seeChar(posit)) != '\uffff'
                // Scan limit: 
                && posit-i <= 32760) {

            // Check the stop conditions:

            // - The guard test succeeded
            if (guard != null && guard.matches(r, posit)) {
                // A guard pattern has been set and successfully matched.
                break;
            }
            // A new section only stops the scan after the first character.
            if (posit > i && r.isNewSection(posit)) {
                break;
            }
            // A new line only stops the scan after the first character.
            if (posit > i && r.isNewLine(posit)) {
                break;
            }
            // Control characters other than tab stop the scan after the first character.
            if (chr < ' ' && posit > i && chr != '\t') {
                break; 
            }
            ++posit;
        }
        } catch(IOException e) {
            return -1;
        } catch (AppException e) {
            return -1;
        }
        // May equal i, an empty match. ScanUntilMatchRule fails in that case instead.
        return posit;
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
