package com.lanreren.pattern.rule;

import com.lanreren.reader.common.api.ReaderText;

/**
 * A Text Rule or a Textual Rule.
 * 
 * <p>
 * Instances of this class match a fixed string, a pattern or a range of
 * characters on a {@link ReaderText} from a given position.
 * 
 * <p>
 * The scanning rules can be given a guard that stops the scan where it
 * matches.
 *
 */
public abstract class TextRule {
    
    /* a guard that stops the scanning rules where it matches */
    protected Matcher2 guard;

    /**
     * Sets the guard of this rule.
     * 
     * <p>
     * A guard is tested at each position of a scan. If the guard matches, the
     * scan stops at that position.
     * 
     * <p>
     * TextRules that use guards are:
     * <ul>
     * <li>scan-until-match
     * <li>scan-line
     * <li>scan-to-line-end
     * </ul>
     * 
     * @param matcher The guard Matcher used by this TextRule.
     */
    public final void setGuard(Matcher2 matcher) {
        // Passing null clears the guard, since the scanning rules test it only when it is not
        // null. Rules that do not scan never read it.
        guard = matcher;
    }
    /**
     * Matches this TextRule against the text from index <code>i</code>.
     * 
     * @param text The text source.
     * @param i The index to match from.
     * @return The end of the matched range or -1 when matching failed.
     */
    public abstract int match(ReaderText text, int i);
    /**
     * The first character that this rule matches or a code that indicates
     * that it is not known.
     * 
     * <ul>
     * <li>0 for an empty literal
     * <li>U+FFFE for any character
     * </ul>
     */
    public abstract char firstChar();

    /**
     * True for the scanning rules, ScanPatternRule and PercentRule. False for the literal, pattern
     * and whitespace rules. Every match returns an end at or after i, or -1 on failure.
     */
    public abstract boolean isVariableLength();
}
