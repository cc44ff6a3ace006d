package com.lanreren.parser;

import com.lanreren.error.AppException;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.pattern.rule.TextRule;
import com.lanreren.readers.TextExtractor;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

import org.apache.commons.lang.ArrayUtils;

/**
 * Sequence of possibly varying rules making part of one lexical type
 */
class SequenceRule extends LexicalRule {

    /**
     * Type assigned to matched tokens
     */
    protected LexicalType owner;

    /**
     * Consuming subrules
     */
    protected TextRule[] parts = new TextRule[0];

    /**
     * Index of the subrule whose matched text becomes the token text
     */
    protected int commitIndex;

    SequenceRule(final LexicalType owner) {
        this.owner = owner;
    }

    /**
     * Add a new rule
     *
     * @param rule to add
     * @return self, for method pipelining
     */
    final SequenceRule addPart(final TextRule rule) {
        // ArrayUtils.add returns a copy one element longer, so each call reallocates. A later
        // variable-length part replaces an earlier commitIndex. If no part is variable-length,
        // commitIndex stays 0 and the first part supplies the token text.
        this.parts = (TextRule[]) ArrayUtils.add(this.parts, rule);
        // the last variable-length part provides the token text
        if (rule.isVariableLength())
            this.commitIndex = this.parts.length - 1;
        return this;
    }

    /**
     * Initialize all rules in this sequence
     *
     * @param parent analyzer that owns this rule
     */
    @Override
    final void init(LexicalAnalyzer parent) {
        // The subrules are set up before the base initialization runs.
        for (int i = 0; i < this.parts.length; i++)
            this.parts[i].init(parent);
        super.init(parent);
    }

    @Override
    final boolean matches(final ReaderText reader, final int offset)
            throws IOException, AppException {
        // Runs the full match and discards the token, so it costs as much as match().
        return this.match(reader, offset) != null;
    }

    /**
     * Returns a new lexical token if we can match this rule (eg. match, match, match), null otherwise
     *
     * @param reader reader to work from
     * @param offset starting position
     * @return matched lexical token
     */
    @Override
    protected LexicalToken match(final ReaderText reader, final int offset)
            throws IOException, AppException {
        // At least one part is required; these checks only fire with assertions enabled.
        assert this.parts.length > 0;
        assert reader != null;
        assert offset >= 0;
        int beginning = offset;
        int commitOffset;

        // match first rule, if that's not enough return
        if ((commitOffset = this.parts[0].match(reader, offset)) == -1)
            return null;

        // we've got a match, concatenate the rule text, including formated
        // content, to remember what caused it
        /*
         * note that the beginning and ending positions may be different
         */
        int commitStart = offset;
        int commitEnd = commitOffset;

        // step through the rule parts, expect the next to match the first beginning right adjacent
        for (int i = 1; i < this.parts.length; i++) {
            if (i == this.commitIndex)
                commitStart = commitOffset;
            // Each part must start exactly where the previous one ended, and any miss drops the
            // whole sequence. Example: a 3-char tag plus a 4-char number at offset 10 with
            // commitIndex 1 gives commit 13..17 and source 10..17.
            if ((commitOffset = this.parts[i].match(reader, commitOffset)) == -1)
                return null;
            if (i == this.commitIndex)
                commitEnd = commitOffset;
        }

        StringExtMutable tokenText = OutFactory.getInstance().createStringExt();
        // The token text covers only the commit part's span, not the whole sequence.
        TextExtractor.appendText(reader, commitStart, commitEnd, tokenText, true, false);
        String plainSourceText = reader.extract(beginning, commitOffset);

        // No formatter is attached here; the formatted subclass passes one.
        LexicalToken token = new LexicalToken(tokenText, reader.getPositionAt(beginning),
                plainSourceText, null);
        token.setType(this.owner);
        return token;
    }

    /**
     * Construct a lexical rule's trigger character during initialization
     *
     * @return rule trigger character
     */
    @Override
    final char computeTriggerChar() {
        // The trigger is parts[0]'s first character, so at least one part must be added before
        // this is computed.
        return this.parts[0].firstChar();
    }
}
