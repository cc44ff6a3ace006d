package com.lanreren.pattern.rule;

import com.lanreren.reader.common.api.ReaderText;

/**
 * Matches a literal string at the given position.
 * 
 */
public final class LiteralRule extends TextRule {
    
    private String literal;

    /**
     * A rule that matches an exact string of text. The First Character is the
     * first character of the literal, or 0 when the literal is empty.
     * 
     * @param literal The character sequence to match.
     */
    public LiteralRule(final String literal) {
        this.literal = literal;
    }
    
    @Override
    public final int match(final ReaderText text, int i) {
        assert text != null;
        assert i >= 0;
        // An empty literal never matches, so this rule never returns a zero-length match.
        if (literal.length() > 0 && text.startsWith(literal, i)) {
            return i + literal.length();
        }
        return -1;
    }

    @Override
    public final char firstChar() {
        // Returns 0 for an empty literal, as TextRule requires for firstChar.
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
