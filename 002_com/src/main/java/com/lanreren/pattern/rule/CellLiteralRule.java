package com.lanreren.pattern.rule;

import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Matches a literal string at the start of a cell.
 * 
 * The literal may only be followed by blanks up to the start of the next
 * cell, which is where the match ends.
 *
 */
public final class CellLiteralRule extends TextRule {
    
    private String literal;
    
    public CellLiteralRule(final String literal) {
        this.literal = literal;
    }
    
    @Override
    public final int match(final ReaderText text, final int i) {
        assert text != null;
        assert i >= 0;
        try {
            // The literal only matches at the very start of a cell.
            if (!text.isNewCell(i)) {
                return -1;
            }
            if (!text.startsWith(literal, i)) {
                return -1;
            }
            // After the literal, only spaces, tabs and no-break spaces may come before the next
            // cell. With "OK" followed by two spaces and a new cell, the match ends at i + 4, so
            // the trailing blanks are included.
            int posit = i + literal.length();
            while (true) {
                if (text.isNewCell(posit)) {
                    return posit;
                }
                switch (text.seeChar(posit)) {
                // ignore spaces 
                case ' ':
                case '\t':
                case '\u00A0':
                    ++posit;
                    continue;
                default:
                    return -1;
                }
            }
        }
        catch (IOException e) {
        }
        // A read failure counts as no match.
        return -1;
    }

    @Override
    public final char firstChar() {
        if (literal != null && literal.length() > 0) {
            return literal.charAt(0);
        }
        return '\0';
    }

    @Override
    public final boolean isVariableLength() {
        return false;
    }
}
