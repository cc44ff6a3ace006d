package com.lanreren.util.matchers;

import com.lanreren.util.helpers.RegexHelper;

import java.util.LinkedList;
import java.util.regex.PatternSyntaxException;

import jregex.Matcher;
import jregex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * utilities for globbing pattern
 */
public class GlobUtils {

    private static final Logger log = LoggerFactory.getLogger(GlobUtils.class);

    public static String globToRegex(String expr){
        return RegexHelper.glob2Regex(expr);
    }

    /**
     * escapes the regexp
     * @param str
     * @return  escaped str
     */
    public static String escapeRegex(String str) {
        String regexp = str;
        // Backslashes are doubled first so that the escapes added below are not doubled again.
        regexp = regexp.replace("\\", "\\\\");
        for (char ch : REGEX_SPECIAL_CHARS) {
            if (ch != '\\' && ch != '>' && ch != '<') { // backslashes are already escaped, angle brackets stay
                regexp = regexp.replace(Character.toString(ch), "\\" + ch);
            }
        }
        return regexp;
    }
    /**
     * RegexMatcher.indexOfRegexMeta also uses this set, so changing it changes which matcher
     * MatcherFactory picks.
     */
    public final static char[] REGEX_SPECIAL_CHARS = new char[]{'\'', '[', '.', '-', '^', '$', '?', '*', '+', '{', '}', ',', '\\', '(', ')', '|', ':', '!', '=', ']'};


    /**
     * Removes unescaped star wildcards, replaces unescaped question marks by "X", converts the result
     * into a regular expression and returns a sample string matching it, or <tt>null</tt> if none was found.
     * Null and empty input are returned unchanged.
     */
    public static String normalizeGlob( String commaSeparatedFilenamePatterns ) {
        if (commaSeparatedFilenamePatterns == null) {
            return null;
        } else if (commaSeparatedFilenamePatterns.isEmpty()) {
            return commaSeparatedFilenamePatterns;
        }
        // The lookbehind keeps escaped "\*" and "\?". E.g. "a*b?.txt" becomes "abX.txt" before
        // conversion.
        String toNormalize = commaSeparatedFilenamePatterns.replaceAll("(?<!\\\\)\\*", ""); // get rid of the star wildcards 
        final String MIN_LEN_CHAR = "X";
        toNormalize = toNormalize.replaceAll("(?<!\\\\)\\?", MIN_LEN_CHAR); // replace question marks with MIN_LEN_CHAR
        // translate the filename pattern into a regular expression
        String toNormalizeRE = toNormalize;
        toNormalizeRE = RegexHelper.glob2Regex(toNormalizeRE);

        // find a string matching the regular expression
        toNormalizeRE = findMatchingString(toNormalizeRE);

        return toNormalizeRE;
    }

    /**
     * Finds one of the shortest strings matching the given Java regular expression by a breadth-first search
     * over appended characters. Quantifiers of the form <tt>{m}</tt> or <tt>{m,n}</tt> are replaced by star
     * wildcards for the prefix check.
     *
     * @param expression
     * @return one of the shortest matching strings, or <tt>null</tt> if none was found.
     */
    public static String findMatchingString( String expression ) {
        if ( expression == null ) return null;
        if ( expression.isEmpty() ) return expression;
        // Only single-digit counts like "{3}" or "{1,2}" are rewritten, e.g. "a{3}" becomes "a*".
        // The rewritten form only prunes prefixes; the original expression decides the final
        // match.
        String expression1 = expression.replaceAll("(?<!\\\\)\\{\\d(?:,\\d)?\\}", "*");
        try {
            // The highest character in the expression bounds the candidate characters. The
            // expression is non-empty here.
            int mostCodePoint = expression1.chars().max().getAsInt();
            Matcher jMatcher = new Pattern(expression1).matcher();
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(expression).matcher(""); // validator
            LinkedList<String> needCheck = new LinkedList<>();
            needCheck.add("");
            // Candidates are limited to 255 characters. A longer one throws, is caught below and
            // yields null.
            char[] chars = new char[256];

            do {
                // The queue is FIFO, so strings are examined by increasing length and the result
                // is one of the shortest.
                String notMatching = needCheck.removeFirst();
                int len = notMatching.length();
                notMatching.getChars(0, len, chars, 0);
                chars[len] = '\t';
                // Characters are tried from 'A' down to tab, then from 'B' upward. Characters
                // below tab are never tried.
                for (int i = 'A'; i >= '\t'; i--) {
                    chars[len] = (char) i;
                    jMatcher.setTarget(chars, 0, len + 1, false);
                    // jregex drops candidates that cannot start any match.
                    if (jMatcher.matchesPrefix()) {
                        String toAdd = new String(chars, 0, len + 1);
                        if (matcher.reset(toAdd).matches()) {
                            // the notMatching + next char is matching 
                            return toAdd;
                        }
                        needCheck.add(toAdd);
                    }
                }
                for (int i = 'B'; i <= mostCodePoint; i++) {
                    chars[len] = (char) i;
                    jMatcher.setTarget(chars, 0, len + 1, false);
                    if (jMatcher.matchesPrefix()) {
                        String toAdd = new String(chars, 0, len + 1);
                        if (matcher.reset(toAdd).matches()) {
                            // the notMatching + next char is matching 
                            return toAdd;
                        }
                        needCheck.add(toAdd);
                    }
                }
            } while ( !needCheck.isEmpty() && needCheck.size() < 10000000 );
        } catch (Exception ex) {
            // reported below
        }

        // This is reached when there is no match, when the limit is hit, or on any exception,
        // including a syntax error in either regex engine.
        log.error("solveJavaRegexp failed on expression={}", expression1);
        return null;
    }

    /**
     * Returns true if and only if the given text matches the given filesystem
     * filename pattern which is derived from the globbing.<br>
     * The return value is <tt>false</tt> if pattern or text are null, if the pattern is empty
     * or has a syntax error.
     *
     * @param filenamePattern -
     * 	 filename pattern
     * @param filename -
     *   text to be matched
     * @return <tt>true</tt> if the text matches
     */
    public static boolean globMatches( String filenamePattern, String filename ) {
        if ( filenamePattern == null || filenamePattern.isEmpty() || filename == null ) {
            return false;
        }
        try {
            String globPattern = filenamePattern;
            // The pattern is compiled on every call. Only a PatternSyntaxException is turned into
            // false.
            java.util.regex.Matcher matcher = java.util.regex.Pattern.compile(globToRegex(filenamePattern)).matcher("");
            return matcher.reset(filename).matches();
        } catch (PatternSyntaxException ex) {
            return false;
        }
    }
}
