/*
 * Matches one non-empty word, which the constructor asserts holds no space or non-breaking space,
 * so its minimum and maximum lengths are both the word's length. Whole-input checks compare
 * contents after a length test. Text scanning asks ReaderText for a region of the word's length at
 * the offset and compares it. Region checks test bounds and then compare characters one by one.
 */
package com.lanreren.util.matchers;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.api.RegionInterface;

/**
 * Matcher implementation which matches a word without spaces.
 */
public final class WordMatcher extends AbstractMatcher {

    WordMatcher(String source) {
        super(source);
        assert source != null;
        assert source.length() > 0;
        assert source.indexOf(' ') < 0;
        assert source.indexOf(160 /*NBSP*/) < 0;
    }

    @Override
    public final boolean matches2(CharSequence input) {
        if (input.length() != this.source.length()) {
            return false;
        }
        return this.source.contentEquals(input);
    }

    @Override
    public final int matchInText(ReaderText input, int offset) {
        RegionInterface region = input.createRegion(offset, offset + source.length());
        // A null region from ReaderText is treated as no match, and the method falls through to
        // return 0.
        if (region != null) {
            if (this.source.contentEquals(region)) {
                return this.source.length();
            }
        }
        // Returns 0 for no match; otherwise it returns the word length as the number of characters
        // consumed.
        return 0;
    }

    @Override
    public final boolean matchesRegion(CharSequence input, int begin, int end) {
        final int len = end - begin;
        if (len != this.source.length()) {
            return false;
        }
        // Out-of-range bounds yield false here instead of an exception from charAt, for example
        // begin -1 or end past the input's end.
        if (begin < 0 || end > input.length()) {
            return false;
        }
        int i = 0;
        // Counts down len steps while i walks the source from 0 and begin walks the input. The
        // loop mutates the local begin.
        for (int l = len; l-- > 0;) {
            if (this.source.charAt(i++) != input.charAt(begin++)) {
                return false;
            }
        }
        return true;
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
    public final String toRegex() {
        return source;
    }

}
