package com.lanreren.pattern.rule;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Matches a non-empty range of characters. Stops at the end of text, at a
 * position where the guard matches or at a new section after the first
 * character.
 * 
 */
public final class ScanUntilMatchRule extends TextRule {

    @Override
    public final int match(final ReaderText r, final int i) {
        assert r != null;

        assert i >= 0;
        try {
            char chr;
            int j = i;
            // Same cap as the other scan rules: at most 32761 characters.
            while ((chr=r.seeChar(j)) != '\uffff'
                    // Scan limit:
                    && j - i <= 32760) {

                // Check the stop conditions:

                // - A guard test succeeds

                if (guard != null && guard.matches(r, j)) {
                    // A guard pattern has been set and successfully matched.
                    break;
                }
                // A new section only stops the scan after the first character.
                if (j > i && r.isNewSection(j)) {
                    break;
                }
                ++j;
            }
            // An empty range is a failure, unlike in ScanToLineEndRule and ScanLineRule.
            if (j > i) {
                return j;
            } else {
                return -1;
            }
        } catch (IOException e) {
        } catch (AppException e) {
        }
        // Read and guard failures are treated as no match.
        return -1;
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
