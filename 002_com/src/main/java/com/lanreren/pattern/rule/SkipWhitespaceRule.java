package com.lanreren.pattern.rule;

import com.lanreren.reader.common.api.ReaderText;

/**
 * 
 * Matches and skips spaces, tabs and no-break spaces. The match ends at the
 * first other character and may be empty.
 * 
 */
public final class SkipWhitespaceRule extends TextRule {

    @Override
    public final int match(final ReaderText r, int i) {
        assert r != null;
        assert i >= 0;

        while (true) {
            // New lines and other control characters are not skipped. With no blank at i, this
            // returns i.
            switch (r.seeChar(i)) {
            // ignore whitespaces [not crs]
            case ' ':
            case '\t':
            case '\u00A0':
                ++i;
                continue;
            default:
                return i;
            }
        }
    }

    @Override
    public final char firstChar() {
        return '\ufffe';
    }

    @Override
    public final boolean isVariableLength() {
        return false;
    }
}
