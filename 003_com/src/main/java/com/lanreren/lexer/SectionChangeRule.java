/*
 * Emits one section token per section start, suppressing a repeat call at the same position.
 */
package com.lanreren.lexer;

import com.lanreren.app.error.ReqException;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

import org.jspecify.annotations.NonNull;

/**
 * Lexer rule yielding tokens for section starts.
 */
final class SectionChangeRule extends Tokenizer {

    private PositionInterface lastPosition;

    @Override
    protected final char computeKey() {
        return (char)0xfffe;
    }

    @Override
    protected final Token parse(@NonNull ReaderText reader, int from)
    throws IOException, ReqException {
        if ( reader.isNewSection(from) ) {
            // A second call at the stored position clears it and returns null, so a third call
            // there emits again; a different position always emits.
            if (lastPosition == null || ! lastPosition.equals(reader.getPositionAt(from))) {
                lastPosition = reader.getPositionAt(from);
                return new Token(lastPosition, Token.Kind.LEXICAL_SECTION);
            } else {
                lastPosition = null;
                return null;
            }
        } else {
            return null;
        }
    }

}
