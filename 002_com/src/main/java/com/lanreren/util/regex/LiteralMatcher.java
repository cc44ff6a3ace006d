/*
 * Matches text that equals a fixed pattern. MatcherFactory picks it for patterns that have no
 * special characters but do contain a space or a non-breaking space; such patterns without spaces
 * go to WordMatcher.
 */
package com.lanreren.util.regex;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.helpers.StringHelper;

public final class LiteralMatcher extends PatternMatcher {

    LiteralMatcher(String p) {
        super(p);
        assert (p != null);
        assert (p.length() > 0);
    }

    @Override
    public final boolean matchesText(CharSequence text) {
        // Texts of a different length can never match, so the region comparison is skipped for
        // them.
        if (text.length() != pattern.length())
            return false;
        return StringHelper.regionMatches(pattern, 0, text, 0, pattern.length());
    }

    @Override
    public final boolean matchesRegion(CharSequence text, int from, int to) {
        if (to - from != pattern.length())
            return false;
        return StringHelper.regionMatches(pattern, 0, text, from, to - from);
    }

    @Override
    public final char firstChar() {
        return pattern.charAt(0);
    }

    @Override
    public final int maxLength() {
        // Both the minimum and the maximum length are the pattern length, because a literal always
        // covers exactly that many characters.
        return pattern.length();
    }

    @Override
    public final int minLength() {
        return pattern.length();
    }

    @Override
    public final int matchTextAt(ReaderText text, int fromIndex) {
        // Skips the region-growing loop of the base class and only checks whether the pattern
        // starts at fromIndex.
        if (text.startsWith(pattern, fromIndex))
            return pattern.length();
        return 0;
    }

    @Override
    public final String example() {
        return pattern;
    }

}
