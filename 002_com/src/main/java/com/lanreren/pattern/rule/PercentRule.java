/*
 * Matches an optional run of blanks followed by digits and a percent sign, all on one line, and
 * returns the position after the sign. Each match writes the number and the position of its first
 * digit into fields, so getValue and getStart report the latest match that reached them.
 */
package com.lanreren.pattern.rule;

import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Matches optional blanks followed by decimal digits and a percent sign, all
 * on the same line.
 * 
 * The number matched can be obtained by getValue and the position of its
 * first digit by getStart.
 * 
 */
public final class PercentRule extends TextRule {
    
    private int start;

    private int end;

    private int value;

    /**
     * Returns
     * the number matched before the percent sign.
     */
    public final int getValue() {
        return value;
    }
    
    /**
     * Returns
     * the position of the first digit matched.
     */
    public final int getStart() {
        return start;
    }

    @Override
    public final int match(final ReaderText text, int i) {
        assert text != null;
        assert i >= 0;
        
        // Starting one before i lets the pre-increment below read position i first.
        int top = i - 1;
        while (true) {
            char c = text.seeChar(++top);
            try {
                // A new line is accepted at i itself but fails the match anywhere after it.
                if (top != i &&text.isNewLine(top)) {
                    return -1;
                }
            }
            catch (IOException e) {
                return -1;
            }
            switch(c) {
            // Skip blank
            case ' ':
            case '\t':
            case '\u00A0':
                continue;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                start = top;
                // The number is built digit by digit: for "37%" value goes from 3 to 37, and the
                // match ends one past the sign.
                value = c - '0';
                while (true) {
                    c = text.seeChar(++top);
                    try {
                        // A line break between the digits and the sign fails the match, even after
                        // some digits have been read.
                        if (text.isNewLine(top)) {
                            return -1;
                        }
                    }
                    catch (IOException e) {
                        return -1;
                    }
                    switch(c) {
                    case '0':
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                        value = 10*value +(c - '0');
                        continue;
                    case '%':
                        end = top+1;
                        return end;
                    // The end-of-text character, or any character other than a digit or the sign,
                    // fails the match.
                    case '\ufffe':
                    case '\uffff':
                    default:
                        return -1;
                    }
                }
            case '\ufffe':
            case '\uffff':
            default:
                return -1;
            }
        }
    }

    @Override
    public final char firstChar() {
        // U+FFFE tells callers that the first character is not known, because blanks or any digit
        // may come first.
        return '\ufffe';
    }

    @Override
    public final boolean isVariableLength() {
        return true;
    }
}
