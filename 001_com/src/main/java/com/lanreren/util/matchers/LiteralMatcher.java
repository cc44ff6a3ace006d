/*
 * Matches one fixed, non-empty string exactly, so the minimum and maximum lengths are both the
 * string's length. The whole-input and region checks first reject any length mismatch and then
 * compare characters through StringHelper.regionMatches, while text scanning asks ReaderText
 * whether the string starts at the offset.
 */
package com.lanreren.util.matchers;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.helpers.StringHelper;

/**
 * Matcher which matches fixed-length literal strings.
 */
public final class LiteralMatcher extends AbstractMatcher {

    LiteralMatcher(String source) {
        super(source);
        assert source != null;
        assert source.length() > 0;
    }

    @Override
    public final boolean matches2(CharSequence input) {
        // The length test comes first, so a prefix is not enough: with source "ab", input "abc"
        // returns false.
        if (input.length() != this.source.length()) {
            return false;
        }
        return StringHelper.regionMatches(source, 0, input, 0, source.length());
    }

    @Override
    public final boolean matchesRegion(CharSequence input, int begin, int end) {
        // The region must span exactly the source length; for "ab", begin 2 and end 4 compares
        // input positions 2 and 3.
        if (end - begin != source.length()) {
            return false;
        }
        return StringHelper.regionMatches(source, 0, input, begin, end - begin);
    }

    @Override
    public final char firstChar() {
        return source.charAt(0);
    }

    @Override
    public final int maxLength() {
        return source.length();
    }

    @Override
    public final int minLength() {
        return source.length();
    }

    @Override
    public final int matchInText(ReaderText input, int offset) {
        // Returns the count of characters consumed, with 0 meaning no match at this offset.
        if (input.startsWith(source, offset)) {
            return source.length();
        }
        return 0;
    }

    @Override
    public final String toRegex() {
        return source;
    }

}
