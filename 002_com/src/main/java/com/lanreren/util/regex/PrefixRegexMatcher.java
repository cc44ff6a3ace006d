package com.lanreren.util.regex;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.helpers.StringHelper;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matcher for a regex preceded by a literal prefix. Gains performance in the
 * matching process by not evaluating the regex when the literal prefix does
 * not fit.
 *
 */
public final class PrefixRegexMatcher extends PatternMatcher {

    /**
     * A matcher for the regular expression, from which the prefix has been
     * stripped.
     */
    private Matcher matcher;
    /** The non-empty prefix that should precede the regular expression. */
    private String prefix;

    /**
     * The constructor should be accessed by MatcherFactory only. Discardable-String
     * MUST NOT have any Special Characters (the methods do -NOT- check for this) so
     * that .matchTextAt() works correctly.
     *
     * @param reg
     *            the regex
     * @param discard
     *            literal prefix that precedes reg
     */
    PrefixRegexMatcher(String reg, String discard) {
        // The stored pattern is the regex without the prefix, and example() builds on it.
        super(reg);
        assert (discard != null && discard.length() > 0);

        // One Matcher is reset for every call, so calls on one instance must not overlap.
        this.matcher = Pattern.compile(reg).matcher("");
        this.prefix = discard;
    }

    @Override
    public final boolean matchesText(CharSequence text) {
        // The regex must match the rest after the prefix, e.g. prefix "ab", regex "c+d" and text
        // "abccd" test "ccd".
        if (StringHelper.startsWith(text, prefix, 0))
            return matcher.reset(text).region(prefix.length(), text.length()).matches();

        return false;
    }

    @Override
    public final boolean matchesRegion(CharSequence text, int from, int to) {
        // A region shorter than the prefix is rejected before any character is read.
        if (to - from < prefix.length() || !StringHelper.startsWith(text, prefix, from))
            return false;

        if (to <= text.length()) {
            return matcher.reset(text).region(from + prefix.length(), to).matches();
        }
        return false;
    }

    @Override
    public final char firstChar() {
        return prefix.charAt(0);
    }

    @Override
    public final int minLength() {
        // The regex part may need more characters; scanning simply starts at this length.
        return prefix.length();
    }

    @Override
    public final int matchTextAt(ReaderText text, int fromIndex) {

        // The prefix is checked on the reader before any region is set.
        if (this.prefix != null && !text.startsWith(this.prefix, fromIndex)) {
            return 0;
        }

        final int maxlen = maxLength();
        PrefixRegexMatcher lThis = this;

        for (int toIndex = fromIndex + prefix.length() - 1; toIndex - fromIndex <= maxlen; toIndex++) {
            if (!text.setRegion(fromIndex, toIndex + 1)) {
                return 0;
            }
            try {

                // prüfen ob das Ende hier ein Zeilenumbruch ist
                if (toIndex != fromIndex && text.isNewLine(toIndex)) {
                    return 0;
                }
            } catch (IOException lE) {
                return 0;
            }

            // The region set above starts at fromIndex, so the regex is matched from
            // prefix.length() to the region end.
            boolean found = this.matcher.reset(text).region(prefix.length(), text.length()).matches();
            if (found) {
                return toIndex + 1 - fromIndex;
            }
        }

        return 0;
    }

    @Override
    public final String example() {
        // A new RegexMatcher is compiled on every call.
        return prefix + new RegexMatcher(pattern).example();
    }

}
