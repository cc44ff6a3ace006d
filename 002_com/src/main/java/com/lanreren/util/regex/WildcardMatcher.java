/*
 * Matches patterns in which '*' stands for any run of characters and '?' for exactly one, using
 * jodd's Wildcard.match for the actual test. The literal text before the first wildcard is kept as
 * prefix, so mismatching positions are rejected by a simple comparison first.
 */
package com.lanreren.util.regex;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.helpers.StringHelper;

import jodd.util.Wildcard;

import org.apache.commons.lang.StringUtils;

public final class WildcardMatcher extends PatternMatcher {

	/**
	 * Null when the pattern starts with a wildcard, as in "*.txt". For "ab?c" it holds "ab".
	 */
	private String prefix;

	WildcardMatcher(String p) {
		super(p);
		assert (p != null);

		// get first index of potentially matching character
		int idx = indexOfWildcard(p);

		assert (idx >= 0) : "This call must not be used without wildcards";

		// no literal prefix before the first wildcard
		if (idx == 0) {
			prefix = null;
		} else
			prefix = p.substring(0, idx);
	}

	@Override
	public final boolean matchesText(CharSequence text) {
		return (prefix == null || StringHelper.startsWith(text, prefix, 0))
				&& Wildcard.match(text, pattern);
	}

	public static int indexOfWildcard(String text) {
		// A backslash also ends the literal prefix. A result of -1 makes MatcherFactory use a
		// literal matcher.
		return StringUtils.indexOfAny(text, new char[] { '*', '?', '\\' });
	}

	@Override
	public final boolean matchesRegion(CharSequence text, int from, int to) {
		if (prefix != null && !StringHelper.startsWith(text, prefix, from))
			return false;
		if (to <= text.length()) {
			return Wildcard.match(text.subSequence(from, to), pattern);
		}

		return false;
	}

	@Override
	public final char firstChar() {
		if (prefix != null)
			return prefix.charAt(0);
		if (pattern != null)
			return Character.MAX_VALUE - 1;
		return Character.MAX_VALUE;
	}

	@Override
	public final int minLength() {
		if (prefix == null)
			return 1;
		// Every match contains at least the prefix, so the inherited search starts at that length.
		return prefix.length();
	}

	@Override
	public final int matchTextAt(ReaderText text, int fromIndex) {

		if (prefix != null && !text.startsWith(prefix, fromIndex))
			return 0;
		return super.matchTextAt(text, fromIndex);
	}

	@Override
	public final String example() {
		// A '*' is dropped and a '?' becomes a space, so "ab*c?" yields "abc ".
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < pattern.length(); i++) {
			switch (pattern.charAt(i)) {
			case '*':
				break;
			case '?':
				result.append(' ');
				break;
			default:
				result.append(pattern.charAt(i));
			}
		}

		return result.toString();
	}

}
