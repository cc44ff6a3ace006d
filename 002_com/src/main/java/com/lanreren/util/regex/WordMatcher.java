/*
 * Matches one word that contains no space or non-breaking space, comparing it character by
 * character. Its minimum and maximum length both equal the word length, so each check looks at
 * exactly one region.
 */
package com.lanreren.util.regex;

import com.lanreren.reader.common.api.ReaderText;

public final class WordMatcher extends PatternMatcher {

    WordMatcher(String p) {
        super(p);
        assert (p != null);
        assert (p.length() > 0);

        assert (p.indexOf(' ') < 0);
        assert (p.indexOf('\u00A0') < 0);

    }

    @Override
    public final boolean matchesText(CharSequence text) {
        if (text.length() != pattern.length()) {
            return false;
        }

        return pattern.contentEquals(text);
    }

    /**
     * Checks whether the word occurs in <code>text</code> at the given index.
     *
     * @param text
     *            input text as reader
     * @param fromIndex
     *            start index for matching text
     * @return the length of the word if it matches, else 0
     */
    @Override
    public final int matchTextAt(ReaderText text, int fromIndex) {
        // Narrows the reader to exactly the word's length at fromIndex. A false result from
        // setRegion, or any differing character, yields 0.
        if (!text.setRegion(fromIndex, fromIndex + pattern.length()) || !pattern.contentEquals(text)) {
            return 0;
        }

        return pattern.length();
    }

    @Override
    public final boolean matchesRegion(final CharSequence text, int from, int to) {
        int i = to - from;

        if (i != this.pattern.length()) {
            return false;
        }

        // Out-of-range bounds return false instead of letting charAt throw.
        if (from < 0) {
            return false;
        }

        if (to > text.length()) {
            return false;
        }

        int j = 0;

        // For "abc" in "xabcx" with from 1 and to 4, the loop compares a, b and c in turn and
        // returns true.
        while (i-- > 0) {
            final char pc = this.pattern.charAt(j++);
            final char tc = text.charAt(from++);

            if (pc != tc) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final char firstChar() {
        return pattern.charAt(0);
    }

    @Override
    public final int maxLength() {
        return pattern.length();
    }

    @Override
    public final int minLength() {
        return pattern.length();
    }

    @Override
    public final String example() {
        return pattern;
    }

}
