/*
 * Wraps a compiled java.util.regex pattern. All matching goes through one shared Matcher that is
 * reset on each call, so an instance carries match state and must not be used by several threads
 * at once. example looks for a short accepted string by brute force.
 */
package com.lanreren.util.regex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public final class RegexMatcher extends PatternMatcher {

    /**
     * Characters that are treated as special in a regular expression.
     */
    public static final char[] REGEX_SPECIAL_CHARS = new char[] { '\'',
            '[', '.', '-', '^', '$', '?', '*', '+', '{', '}', ',',
            '\\', '(', ')', '|', ':', '!', '=', ']' };
    private Matcher matcher;

    RegexMatcher(String p) {
        super(p);
        matcher = Pattern.compile(p).matcher("");
    }

    @Override
    public final boolean matchesText(CharSequence text) {
        return matcher.reset(text).matches();
    }

    /**
     * Returns -1 when no character is special. MatcherFactory treats -1 as a literal and uses any
     * other index to split off a literal prefix.
     */
    public static int indexOfSpecialChar(String text) {
        return StringUtils.indexOfAny(text, REGEX_SPECIAL_CHARS);
    }

    @Override
    public final boolean matchesRegion(CharSequence text, int from, int to) {
        if (to <= text.length()) {
            return matcher.reset(text).region(from, to).matches();
        }

        return false;
    }

    @Override
    public final char firstChar() {
        if (pattern == null || pattern.length() <= 0)
            return Character.MAX_VALUE;
        return Character.MAX_VALUE - 1;
    }

    @Override
    public final String example() {
        StringBuilder sb = new StringBuilder();
        final char[] simplerexamplechars = " <>[]()#&{}|-_^=%*/\\§,.:!abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
                .toCharArray();
        // First tries strings of up to three characters from the larger set. If none matches, it
        // tries up to five characters from a set without digits and some punctuation. If that
        // fails too, it falls back to the pattern text.
        if (buildExample(sb, simplerexamplechars, 3)) {
            return sb.toString();
        }

        final char[] otherexamplechars = " <>[]()#&{}|-_=%*/\\§:!abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
                .toCharArray();
        sb.setLength(0);
        if (buildExample(sb, otherexamplechars, 5)) {
            return sb.toString();
        }

        return pattern;
    }

    /*
     * Tries all combinations of the given chars up to the given length and keeps
     * the first one that the pattern matches in sb.
     */
    private boolean buildExample(StringBuilder sb, char[] exchars, int maxLenBeforeSpecialChar) {
        // Each call fills one position. It first tries every char as the final character, then
        // fixes each char there in turn and searches the next position. For "a\\d" no single char
        // matches, so the search reaches "a" and then finds "a0".
        int len = sb.length();
        sb.setLength(len + 1);
        for (int i = 0; i < exchars.length; i++) {
            char c = exchars[i];
            sb.setCharAt(len, c);
            if (matcher.reset(sb).matches()) {
                return true;
            }
        }

        if (len >= maxLenBeforeSpecialChar - 1) {
            return false;
        }

        for (int i = 0; i < exchars.length; i++) {
            char c = exchars[i];
            // The length is reset here because a failed deeper call leaves sb longer than this
            // position.
            sb.setLength(len + 1);
            sb.setCharAt(len, c);
            if (len < maxLenBeforeSpecialChar - 1) {
                if (buildExample(sb, exchars, maxLenBeforeSpecialChar)) {
                    return true;
                }
                continue;
            }
            return false;
        }

        return false;
    }

}
