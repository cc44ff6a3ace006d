package com.lanreren.parser;

import com.lanreren.error.AppException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * A rule producing lexical tokens from a text
 */
public abstract class LexicalRule {

    /**
     * Character that triggers the use of this rule during matching
     */
    private char triggerChar;

    /**
     * Initializes the rule by computing its trigger character
     */
    void init(LexicalAnalyzer la) {
        // The trigger is computed once here. LexicalAnalyzer reads getTriggerChar right after
        // calling init, so init must run before rules are indexed.
        this.triggerChar = computeTriggerChar();
    }

    final char getTriggerChar() {
        return this.triggerChar;
    }

    /**
     * True exactly when match yields a token, so this builds and discards the token.
     */
    boolean matches(ReaderText r, int pos) throws IOException, AppException {
        if (match(r, pos) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Computes the trigger character of this rule
     */
    abstract char computeTriggerChar();

    /**
     * Obtain the matching token
     * 
     * @param r
     * @param pos
     * @return the token, or null if the rule does not match
     * @throws IOException
     * @throws AppException
     */
    abstract LexicalToken match(ReaderText r, int pos) throws IOException, AppException;
}
