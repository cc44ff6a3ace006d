/*
 * Produces a sample string that matches a regular expression, and strips wildcard marks from text.
 * solveRegexp runs a breadth-first search in which each layer holds strings of one length.
 * searchExtensions appends one more character to a string. It returns the string when the jregex
 * matcher accepts it in full, or keeps it for the next layer when matchesPrefix passes. The one
 * matcher is shared by every call and retargeted before each test.
 */
package com.lanreren.util.regex;

import java.util.ArrayList;
import java.util.List;

import jregex.Matcher;
import jregex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RegexSolver {

    private RegexSolver() {
    }

    private static Logger log = LoggerFactory.getLogger(RegexSolver.class);

    /**
     * Escaped \* and \? first become placeholders so they survive; ? then turns into a space, * is
     * dropped, and the placeholders return without the backslash, so a\*b*c? becomes a*bc followed
     * by a space.
     */
    public static String stripWildcards(String str) {
        if (str == null) {
            return null;
        }

        var str1 = "&ast;";
        var str2 = "&#63;";

        var clean0 = str
                .replace("\\*", str1) // Escapes
                .replace("\\?", str2);

        var clean1 = clean0
                .replace("?", " ") // Wildcards
                .replace("*", ""); // Wildcards

        return clean1
                .replace(str1, "*") // Escapes
                .replace(str2, "?");
    }

    // Solve classical (Pattern) regex expression
    public static String solveRegexp(String re) {
        if (re == null) {
            return null;
        }
        if (re.isEmpty()) {
            return re;
        }
        try {
            // characters are tried up to the highest one used in the expression
            var highestAscii = re.chars().max().getAsInt();
            var pattern = new Pattern(re);
            var matcher = pattern.matcher();

            // BFS
            List<String> matchedPrefixAscii;
            // Starting from the empty string, the first round tries every one-character string.
            List<String> dequeueValues = List.of("");

            do {
                matchedPrefixAscii = new ArrayList<>();

                // On very large layers only every n-th value is explored
                var partitionSize = (int) Math.ceil(dequeueValues.size() / 100000.0);

                for (var i = 0; i < dequeueValues.size(); i += partitionSize) {

                    var success = searchExtensions(highestAscii, 'A', matcher,
                            dequeueValues.get(i), matchedPrefixAscii);
                    if (success != null) {
                        return success;
                    }
                }
                // When no string passes as a prefix, the loop ends and null is returned after the
                // log.
                dequeueValues = matchedPrefixAscii;

            } while (!matchedPrefixAscii.isEmpty());

        } catch (Exception ignore) {
        }
        log.error("solveJavaRegexp failed on expression={}", re);
        return null;
    }

    /**
     * Returns the first full match among curVal extended by one character, or null, adding each
     * prefix-only match to matchedPrefixAscii.
     */
    private static String searchExtensions(int highestAscii, int firstAscii,
            Matcher matcher, String curVal, List<String> matchedPrefixAscii) {

        var curLen = curVal.length();
        var curSeq = new StringBuilder(curVal);
        curSeq.append(' ');

        // checks positions from the first character down to the space
        for (var curCh = firstAscii; curCh >= 32; --curCh) {
            curSeq.setCharAt(curLen, (char) curCh);
            var preVal = curSeq.toString();
            matcher.setTarget(preVal);
            if (matcher.matchesPrefix()) {
                if (matcher.matches(preVal)) {
                    return preVal;
                } else { // if matched prefix passes to good values
                    matchedPrefixAscii.add(preVal);
                }
            }
        }

        // checks the remaining characters up to the highest one
        for (var curCh = firstAscii + 1; curCh <= highestAscii; ++curCh) {
            curSeq.setCharAt(curLen, (char) curCh);
            var preVal = curSeq.toString();
            matcher.setTarget(curSeq.toString());
            if (matcher.matchesPrefix()) {
                if (matcher.matches(preVal)) {
                    return preVal;
                } else { // if matched prefix passes to good values
                    matchedPrefixAscii.add(preVal);
                }
            }
        }
        return null;
    }
}
