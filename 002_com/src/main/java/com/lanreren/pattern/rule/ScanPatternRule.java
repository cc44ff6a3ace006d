/*
 * Matches the longest run that a PatternMatcher accepts at a position and returns its end. Unlike
 * PatternRule, it passes the readability mode through to the matcher it creates.
 */
package com.lanreren.pattern.rule;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.regex.MatcherFactory;
import com.lanreren.util.regex.PatternMatcher;

/**
 * Matches the longest range of characters that a pattern matches at the
 * given position.
 * 
 */
public final class ScanPatternRule extends TextRule {
    
    private PatternMatcher pattern;

    public ScanPatternRule(final String pattern, final boolean readabilityMode) {
        this.pattern = MatcherFactory.create(pattern, readabilityMode);
    }

    @Override
    public final int match(final ReaderText r, final int i) {
        assert r != null;
        assert i >= 0;
        int len;
        // A zero-length match counts as a failure. A match of length 5 at position 10 returns 15.
        if ((len = pattern.matchTextLongest(r, i)) > 0) {
            return i + len;
        }
        return -1;
    }

    @Override
    public final char firstChar() {
        return pattern.firstChar();
    }

    @Override
    public final boolean isVariableLength() {
        return true;
    }
}
