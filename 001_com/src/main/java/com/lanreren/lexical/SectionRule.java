/*
 * Emits a section token at each new section, but skips a repeat at the same position. A second
 * call there returns null and clears lastPosition, so a third call emits again.
 */
package com.lanreren.lexical;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

final class SectionRule extends Tokenizer {
    
        
    private PositionInterface lastPosition;

    SectionRule() {
    }
        
    @Override
    protected final char computeSymbol() {
        return '\ufffe'; // we handle all section headers
    }
   
    @Override
    protected final Token readToken(ReaderText text, int index) throws IOException, AppException {
        if (!text.isNewSection(index))
            return null;
        if (lastPosition != null && text.getPositionAt(index).equals(lastPosition)) {
            lastPosition = null;
            return null;
        }
        lastPosition = text.getPositionAt(index);
        return new Token(lastPosition, LexicalType.LEXICAL_SECTION);
    }    
}
