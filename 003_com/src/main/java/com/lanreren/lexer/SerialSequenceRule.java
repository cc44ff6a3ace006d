/*
 * Matches the same step sequence as its parent rule, then passes the anchor step's text through
 * the serializer to form the token text, keeping the raw matched text as plain text and the
 * serializer as payload.
 */
package com.lanreren.lexer;

import com.lanreren.app.error.ReqException;
import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.reader.common.api.DocSliceToTextWithForm;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

import org.jspecify.annotations.NonNull;

/**
 * Lexer atom for a <code>Step Step ... Step</code> token rule whose matched text
 * is formatted by a serializer.
 */
final class SerialSequenceRule extends SequenceRule {

    private RequirementAttributeImpl serializer;

    /**
     * SerialSequenceRule constructor.
     * @param type category code tokens produced by this rule will carry
     * @param serial serializer formatting the matched text
     */
    SerialSequenceRule(Token.Kind type, RequirementAttributeImpl serial) {
        super(type);
        this.serializer = serial;
    }

    /**
     * @see com.lanreren.lexer.Tokenizer#parse(com.lanreren.reader.common.api.ReaderText, int)
     */
    @Override
    protected final Token parse(@NonNull ReaderText reader, int from)
    throws IOException, ReqException {
        assert elements.length > 0;
        assert reader != null;
        assert from >= 0;
        var elsToMatch = elements.length;
        var i = 1;
        int toIndex;
        int matchIndex;
        var boundaryOffset = from;
        matchIndex = toIndex = elements[0].matchAt(reader, from);
        if (toIndex == -1)
            return null;
        // boundaryOffset and matchIndex bracket only the anchor step, the last repeatable one
        // added: for steps A, B*, C, anchor 1 spans from A's end to B's end. With anchor 0 it
        // spans step 0 from the start.
        for(; i < elsToMatch; i++) {
            if ( i == anchor) {
                boundaryOffset = toIndex;
            }
            toIndex = elements[i].matchAt(reader, toIndex);
            // Any step failing to match drops the whole token.
            if (toIndex == -1)
               return null;
            if (i == anchor) {
                matchIndex = toIndex;
            }
        }
        var text = DocSliceToTextWithForm.of(reader, boundaryOffset, matchIndex, true, false);
        var hit = reader.getSlice(from, toIndex);
        var plainText = DocSliceToText.of(hit);
        // Only the anchor span is formatted; plainText keeps the full match from the first step to
        // the last.
        var serialText = serializer.formatValue((CharSequence) text).toString();
        return new Token(reader.getPositionAt(from), this.type)
           .setText(serialText)
           .setPlainText(plainText)
           .setStyle(hit.getStyleName())
           .setPayload(serializer);
    }

}
