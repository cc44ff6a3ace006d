package com.lanreren.parser;

import com.lanreren.error.AppException;
import com.lanreren.persistence.Requirement2;
import com.lanreren.data.OutFactory;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * Sequence having a format override in the final match, eg. a number preceeded
 * by a tag that indicates its format
 */
final class FormattedSequenceRule extends SequenceRule {
    /**
     * format override entry
     */
    private Requirement2 formatter;

    /**
     * Associate a formated sequence with its formatter
     *
     * @param type the owner type
     * @param formatter entry that holds the entry definition
     */
    FormattedSequenceRule(final LexicalType type, final Requirement2 formatter) {
        // The formatter is kept per rule and is attached to every token this rule produces.
        super(type);
        this.formatter = formatter;
    }

    /**
     * Check whether this rule matches on the indicated reader's current offset
     *
     * @param reader to match against
     * @param offset in the reader where to match
     * @return the matched lexical token
     */
    @Override
    protected final LexicalToken match(final ReaderText reader, final int offset)
            throws IOException, AppException {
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
            // When the loop reaches the commit part, the span restarts where the previous part
            // ended. With commitIndex 0 the loop never moves it, so the span stays on parts[0].
            if (i == this.commitIndex)
                commitStart = commitOffset;
            if ((commitOffset = this.parts[i].match(reader, commitOffset)) == -1)
                return null;
            if (i == this.commitIndex)
                commitEnd = commitOffset;
        }

        // The token text is only the commit part's span, read with its form and then run through
        // the formatter. The plain source text runs from the sequence start to the end of the last
        // part.
        String tokenText = reader.extractWithForm(commitStart, commitEnd);
        String plainSourceText = reader.extract(beginning, commitOffset);

        // Unlike the base sequence rule, the formatter is stored on the token next to the
        // formatted value.
        LexicalToken token = new LexicalToken(OutFactory.getInstance().createStringExt(this.formatter.formatValue((CharSequence) tokenText)), reader.getPositionAt(beginning),
                plainSourceText, this.formatter);
        token.setType(this.owner);
        return token;
    }
}
