package com.lanreren.pattern.rule;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.regex.MatcherFactory;
import com.lanreren.util.regex.PatternMatcher;

/**
 * Matches a pattern once at the given position.
 * 
 */
public final class PatternRule extends TextRule {
    
    private PatternMatcher pattern;

    /**
     * A rule that matches a pattern against the text exactly once.
     * 
     * @param pattern The pattern to match against the current position.
     * @param readabilityMode Not used; the pattern is always created with
     * this mode off.
     */
    public PatternRule(final String pattern, final boolean readabilityMode) {
        // The readabilityMode argument is ignored. ScanPatternRule passes it on instead.
        this.pattern = MatcherFactory.create(pattern, false);
    }
    
    @Override
    public final int match(final ReaderText text, final int i) {
        assert text != null;
        assert i >= 0;

        int len;
        // A zero-length pattern match counts as a failure, not as an empty match.
        if ((len = pattern.matchTextAt(text, i)) > 0) {
            return i + len;
        }
        return -1;
    }

    @Override
    public final char firstChar() {
        return pattern. firstChar();
    }

    @Override
    public final boolean isVariableLength() {
        return false;
    }
}
