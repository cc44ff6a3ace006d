package com.lanreren.parser;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Rule matching end or start of a new section
 */
final class SectionStartRule extends LexicalRule {

    /**
     * Dynamic lookup reference used in the lexical analyzer
     *
     * @return rule trigger character
     */
    @Override
    protected final char computeTriggerChar() {
        // A fixed trigger that is not derived from any pattern.
        return '\ufffe';
    }

    /**
     * Position of the last processed section
     */
    private PositionInterface lastPosition;

    /**
     * Rule matching, return empty token
     *
     * @param reader reader to work from
     * @param offset starting position
     * @return matched lexical token
     */
    @Override
    protected final LexicalToken match(final ReaderText reader, final int offset)
            throws IOException, AppException {
        if (reader.isNewSection(offset)) {
            // At most one section token is emitted per position. A repeated match at the same
            // position returns null and clears lastPosition, so the next match there emits again.
            if (this.lastPosition == null || !reader.getPositionAt(offset).equals(this.lastPosition)) {
                this.lastPosition = reader.getPositionAt(offset);
                return new LexicalToken(this.lastPosition, LexicalType.LEXICAL_SECTION);
            }
            this.lastPosition = null;
        }
        return null;
    }
}
