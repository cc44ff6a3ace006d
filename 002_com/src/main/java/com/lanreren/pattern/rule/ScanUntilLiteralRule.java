package com.lanreren.pattern.rule;

import com.lanreren.reader.common.api.ReaderText;

/**
 * Matches a range of characters up to the first occurrence of a given
 * string. The match fails if the string is not found before the end of text
 * or the scan limit.
 * 
 */
public final class ScanUntilLiteralRule extends TextRule {
    
    /**
     * The string searched for. It is found but not consumed.
     */
    private String length2Scan;

    public ScanUntilLiteralRule(final String length2Scan) {
        // An empty string would match at i at once.
        assert !length2Scan.isEmpty();
        this.length2Scan = length2Scan;
    }

    @Override
    public final int match(final ReaderText r, final int i) {
        assert r != null;
        assert i >= 0;
        int posit = i;
        char chr;
        while ((chr=r.seeChar(posit)) != '\uffff') {

            // Scan limit:
            if (posit - i > 32760) {
                return -1;
            }

            // Check the stop conditions:

            // - Matched at some position

            if (r.startsWith(length2Scan, posit)) {
                // Returns where the string begins, so the string itself is left for the next rule.
                return posit;
            }
            ++posit;
        }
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
