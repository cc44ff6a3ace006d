package com.lanreren.lexer;

import com.lanreren.app.error.ReqException;
import com.lanreren.pattern.Step;
import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.reader.common.api.DocSliceToTextWithForm;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;
import org.jspecify.annotations.NonNull;

/**
 * Lexer atom for a <code>Step Step ... Step</code> token rule.
 */
class SequenceRule extends Tokenizer {

    protected Step[] elements;
    /**
     * Index of the last repeatable step added. It stays 0 when none was added, and then the token
     * text is just the first step's match.
     */
    protected int anchor;

    /**
     * SequenceRule constructor.
     * @param type category code tokens produced by this rule will carry
     */
    SequenceRule(Token.Kind type) {
        elements = new Step[0];
        this.type = type;
    }

    /**
     * Adds <i>step</i> to the list of token elements of this rule and returns this object.
     * @param step  step to append
     * @return SequenceRule self reference for chaining.
     */
    final SequenceRule add(Step step) {
        // A new array is built on each add. The anchor moves to the latest repeatable step.
        elements = (Step[])ArrayUtils.add(elements, step);
        if (step.isRepeatable()) {
            anchor = elements.length - 1;
        }
        return this;
    }

    /**
     * @see com.lanreren.lexer.Tokenizer#parse(com.lanreren.reader.common.api.ReaderText, int)
     */
    @Override
    protected Token parse(@NonNull ReaderText reader, int from)
    throws IOException, ReqException {
        assert elements.length > 0;
        assert reader != null;
        assert from >= 0;
        var elsToMatch = elements.length;
        var i = 1;
        int toIndex;
        int matchIndex;
        var boundaryOffset = from;
        // matchIndex starts at the end of the first step. That span stays the text when the anchor
        // is 0.
        matchIndex = toIndex = elements[0].matchAt(reader, from);
        if (toIndex == -1)
            return null;
        for(; i < elsToMatch; i++) {
            // The start of the anchored step is recorded before matching it. Its end is recorded
            // after, so the text spans only that step while plain text spans the whole match.
            if ( i == anchor) {
                boundaryOffset = toIndex;
            }
            toIndex = elements[i].matchAt(reader, toIndex);
            if (toIndex == -1)
               return null;
            if (i == anchor) {
                matchIndex = toIndex;
            }
        }
        var text = DocSliceToTextWithForm.of(reader, boundaryOffset, matchIndex, true, false);
        var hit = reader.getSlice(from, toIndex);
        var plainText = DocSliceToText.of(hit);
        return new Token(reader.getPositionAt(from), this.type)
           .setText(text)
           .setPlainText(plainText)
           .setStyle(hit.getStyleName());
    }

    /**
     * Implementation of super class method that returns the first character of the first
     * {@link Step} associated with this rule.
     * @return character that takes this rule as lexer subrule
     */
    @Override
    final char computeKey() {
        // Fails if no step was added before the key is computed.
        return elements[0].firstChar();
    }

    @Override
    final void attach(Lexer lexer) {
        int len = elements.length;
        for (int i = 0; i < len; i++) {
            // Each step is given the lexer as guard before the rule is registered.
            elements[i].setGuard(lexer);
        }
        super.attach(lexer);
    }

}
