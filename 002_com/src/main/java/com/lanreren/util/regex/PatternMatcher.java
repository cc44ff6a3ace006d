package com.lanreren.util.regex;

import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/**
 * matchLength is per-instance state written by every match call, so concurrent use of one instance
 * interleaves it.
 */
public abstract class PatternMatcher {

    /**
     * All subclasses store the original pattern they were created from in this
     * field.
     */
    protected String pattern;
    /*
     * length of the text that matched in the last search operation
     *
     * This should be explicitly cleared when a previous search has failed.
     */
    private int matchLength = 0;

    /**
     * Constructor to be used by sub classes.
     *
     * @param p
     *            original pattern
     */
    protected PatternMatcher(String p) {
        // Null marks a match-all matcher; an empty pattern is not allowed.
        assert (p == null || !p.isEmpty());
        pattern = p;
    }

    /**
     * Sets <code>matchLength</code> if the whole <code>text</code> matches.
     *
     * @param text
     *            text to match
     * @return <code>true</code> if <code>text</code> completely matches.
     */
    public final boolean matchEntire(CharSequence text) {
        // Match-all matchers are excluded by assertion, since a null pattern cannot be compared.
        assert (!isMatchAll());
        if (matchesText(text)) {
            matchLength = text.length();

            return true;
        } else {
            matchLength = 0;

            return false;
        }
    }

    /**
     * Sets <code>matchLength</code> if the complete region is matched.
     *
     * @param text
     *            text
     * @param from
     *            start index in <code>text</code>
     * @param to
     *            end index in <code>text</code> (index after last valid character)
     * @return <code>true</code> if <code>text</code> matches from <code>from</code>
     *         to <code>to</code>.
     */
    public final boolean matchRegionEntire(CharSequence text, int from, int to) {
        assert (!isMatchAll());
        if (matchesRegion(text, from, to)) {
            matchLength = to - from;

            return true;
        } else {
            matchLength = 0;

            return false;
        }
    }

    public final boolean isMatchAll() {
        return pattern == null;
    }

    /**
     * Returns the last value of <code>matchLength</code>.
     *
     * @return length of the last match
     */
    public final int getMatchLength() {
        return matchLength;
    }

    /**
     * Checks whether effectively any text was matched.
     *
     * @return <code>true</code> if <code>matchLength</code> is non zero, i.e. does
     *         not mean exactly the same as <code>matchesText(text)</code> since it
     *         may also be <code>true</code> if this somewhere matched (search), not
     *         exactly the given text.
     */
    public final boolean hasMatch() {
        return matchLength != 0;
    }

    /**
     * Determines whether this pattern matches exactly a <em>region</em> of
     * <code>text</code> starting at <code>from</code>, i.e. whether there is an
     * <code>end</code> so that {@code matchesRegion(text, from, end)} returns
     * <code>true</code>.
     * <p>
     * If <code>true</code>, the match length is set to the shortest such match.
     *
     * @param text
     *            text
     * @param from
     *            start index for checking parts of <code>text</code>
     * @return <code>true</code> if such an <code>end</code> with
     *         <code>from</code> &lt; <code>end</code> &le;
     *         <code>text.length()</code> exists.
     */
    public final boolean matchPrefix(CharSequence text, int from) {
        // Tries ends from + 1 upward, so the first hit is the shortest non-empty match. An empty
        // region is never tested.
        int textLen = text.length();

        for (int end = from + 1; end <= textLen; end++) {
            if (matchesRegion(text, from, end)) {
                matchLength = end - from;

                return true;
            }
        }

        matchLength = 0;

        return false;
    }

    /**
     * Determines the longest region of <code>text</code> starting at
     * <code>from</code> that this pattern matches, where
     * <code>matchesRegion(text, from, end)</code> must already be true. The match
     * length is set to the longest match found.
     *
     * @param text
     *            Text
     * @param from
     *            inclusive start index in <code>text</code>
     * @param end
     *            exclusive end index in <code>text</code> where <code>from &le; end
     * &le; text.length()</code>.
     * @return always <code>true</code>.
     */
    public final boolean matchRegionLongest(CharSequence text, int from, int end) {
        int textLen = text.length();

        // now assure that this.matchesRegion(text, from, end) is true
        assert (matchesRegion(text, from, end));
        // Scanning continues past gaps, and every later matching end replaces the result. E.g.
        // from 0, end 2, with matches at 4 and 6 gives 6.
        int longest = end - from;

        for (int newTo = end + 1; newTo <= textLen; newTo++) {
            if (matchesRegion(text, from, newTo)) {
                longest = newTo - from;
            }
        }
        matchLength = longest;

        return true;
    }

    /**
     * Checks whether some <code>text</code>'s complete text matches this pattern
     * exactly.
     *
     * @param text
     *            text to be check for matching the pattern.
     * @return <code>true</code> if the complete text of <code>text</code> matches
     *         the pattern, <code>false</code> if not.
     */
    public abstract boolean matchesText(CharSequence text);

    /**
     * Checks whether a substring in the range 'from' to 'to' (exclusive) matches
     * this expression.
     *
     * @param text
     *            text
     * @param from
     *            start index for checking this pattern
     * @param to
     *            the index after the last character that is still to be checked
     *            whether it matches
     * @return <code>true</code> if this pattern matches the region from the
     *         <code>from</code> index (inclusive) to <code>to</code> index
     *         (exclusive) and <code>false</code> if there is no match.
     */
    public abstract boolean matchesRegion(CharSequence text, int from, int to);

    /**
     * Return the first char that this pattern matches. A return value of
     * Character.MAX_VALUE means that this pattern or parts of it could match any
     * char. A return value of MAX_VALUE-1 means that the first char is not known
     * in advance.
     *
     * @return the first char that this pattern matches. See the method
     * description.
     */
    public abstract char firstChar();

    /**
     * Returns the maximum length (greatest upper bound) that this pattern can cause
     * or Integer.MAX_VALUE if no bound can be given.
     *
     * @return the maximum length that this pattern can cause to match.
     */
    public int maxLength() {
        // The default is unbounded, so the scan loops stop only when setRegion fails or a line
        // break is found.
        return Integer.MAX_VALUE;
    }

    /**
     * Returns the minimal length of a string that this pattern matches.
     *
     * @return the minimal length of a string that this pattern matches.
     */
    public int minLength() {
        return 1;
    }

    /**
     * Returns the length that this pattern matches starting from a given index.
     * This will return the shortest match.
     *
     * @param text
     *            input text as reader
     * @param from
     *            start index for matching text
     * @return the length of the shortest match at the given index, or 0.
     */
    public int matchTextAt(ReaderText text, int from) {
        // idx is the index of the region's last character, so the first region has minLength
        // characters. E.g. from 10 with minLength 3 tests [10,13) first. After setRegion, text is
        // handed to matchesText.
        int maxlen = maxLength();

        try {
            for (int idx = from + minLength() - 1; idx - from <= maxlen; idx++) {
                if (!text.setRegion(from, idx + 1)) {
                    return 0;
                }

                // prüfen ob das Ende hier ein Zeilenumbruch ist
                if (idx != from && text.isNewLine(idx)) {
                    return 0;
                }

                if (matchesText(text)) {
                    return idx + 1 - from;
                }
            }
        } catch (IOException ex) {
            // A read failure counts as no match.
            return 0;
        }

        return 0;
    }

    /**
     * Returns the length that this pattern matches starting from a given index.
     * This will return the longest match.
     *
     * @param text
     *            input text as reader
     * @param from
     *            start index for matching text
     * @return the length of the longest match at the given index, or 0.
     */
    public final int matchTextLongest(ReaderText text, int from) {
        // Unlike matchTextAt, this does not stop at the first hit. It returns the last matching
        // length found before the end of text, a line break or maxLength.
        int maxlen = maxLength();
        int minlen = minLength();
        int theLongest = 0;

        for (int idx = from + minlen - 1; idx - from <= maxlen; idx++) {
            if (!text.setRegion(from, idx + 1)) {
                return theLongest;
            }

            // prüfen ob das Ende hier ein Zeilenumbruch ist
            try {
                if (idx != from && text.isNewLine(idx)) {
                    return theLongest;
                }
            } catch (IOException ex) {
                return theLongest;
            }

            if (matchesText(text)) {
                theLongest = idx + 1 - from;
            }
        }

        return theLongest;
    }

    /**
     * Generates some String that this matches.
     *
     * @return a String that matches this.
     */
    public abstract String example();

}
