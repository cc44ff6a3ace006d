package com.lanreren.parser;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Matches a given pattern, up to and including any following arguments
 */
final class PatternRule extends LexicalRule {
    /**
     * The type to assign to the tokenized text
     */
    private LexicalType owner;

    /**
     * Pattern to look for
     */
    private com.lanreren.parser.pattern.PatternRule keyMatcher;

    /**
     * any text arguments passed
     */
    private com.lanreren.pattern.rule.PercentRule valueMatcher;

    /**
     * Construct with a pattern to match
     *
     * @param pattern to match
     * @param id      type to assign to any matched text
     */
    PatternRule(final String pattern, final LexicalType id) {
        this.owner = id;
        this.keyMatcher = new com.lanreren.parser.pattern.PatternRule(pattern, false);
        this.valueMatcher = new com.lanreren.pattern.rule.PercentRule();
    }

    /**
     * Match the beggining of the indicated reader against this rule
     *
     * @param reader to match against
     * @param offset in the reader where to match
     * @return a lexical token or null for no match
     */
    @Override
    protected final LexicalToken match(final ReaderText reader, final int offset)
            throws IOException, AppException {
        int nextOffset;
        // Without a key match there is no token, and the value matcher is never tried.
        if ((nextOffset = this.keyMatcher.match(reader, offset)) == -1)
            return null;
        int valueOffset;
        LexicalToken token;
        // The value matcher must begin right where the key ended. When it matches, the token text
        // is only the value, while the source text spans key plus value.
        if ((valueOffset = this.valueMatcher.match(reader, nextOffset)) != -1) {
            // getStart() reflects the value matcher's state from the match call just made, so it
            // must be read before that matcher is used again.
            String tokenText = reader.extract(this.valueMatcher.getStart(), valueOffset);
            String sourceText = reader.extract(offset, valueOffset);
            /* formatted pattern pair */
            token = new LexicalToken(tokenText, reader.getPositionAt(offset),
                    sourceText, this.valueMatcher.getValue());
        } else { /* plain pattern match */
            // With no value, the token text and the source text are the same string, and -1 takes
            // the place of a value.
            String tokenText = reader.extract(offset, nextOffset);
            token = new LexicalToken(tokenText, reader.getPositionAt(offset),
                    tokenText, -1);
        }
        /* bind token to the given type */
        token.setType(this.owner);
        return token;
    }

    /**
     * Construct a lexical rule's trigger character during initialization
     *
     * @return rule trigger character
     */
    @Override
    protected final char computeTriggerChar() {
        // The trigger character comes from the key pattern, so the value part never decides
        // whether this rule is tried.
        return this.keyMatcher.firstChar();
    }
}
