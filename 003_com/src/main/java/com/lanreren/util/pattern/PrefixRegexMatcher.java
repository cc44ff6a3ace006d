package com.lanreren.util.pattern;

import com.lanreren.util.helpers.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 A pattern that matches regular expressions with a significant known plain text prefix.
 It explicitely compares the prefix and then applies the regex to the rest.
 */
public final class PrefixRegexMatcher extends TextMatcher
{
	/**
	 Constructs a matcher.

	 @param pattern Regex pattern that follows the prefix. Must not be empty.
	 @param prefix Non-empty known plain text prefix that is compared directly.
	 */
	PrefixRegexMatcher(String pattern, String prefix) { super(pattern); assert prefix != null && prefix.length() > 0;
		// Only the regex after the prefix is compiled. The prefix itself is compared as plain
		// text.
		this.matcher = Pattern.compile(pattern).matcher("");
		this.prefix = prefix;
	}

	/** Test if the strings match by the pattern. */
	@Override public final boolean matches4(CharSequence sequence)
	{
		// Explicitely compare the prefix.
		if (!StringHelper.startsWith(sequence, prefix, 0))
			return false;

		// Start regex substring after the prefix.
		return matcher.reset(sequence).region(prefix.length(), sequence.length()).matches();
	}


	/** Tests whether the region [from, to) of the sequence matches the prefix and the pattern. */
	@Override public final boolean matchesRegion(CharSequence sequence, int from, int to)
	{
		// E.g. prefix "ab" and regex "c*" on region [0, 4) of "abcc": the prefix is checked at 0,
		// then the regex runs on [2, 4). A region shorter than the prefix is rejected first.
		if ((to - from) < prefix.length())
			// Specified substring can't be a full match.
			return false;
		else if (!StringHelper.startsWith(sequence, prefix, from))
			// Quickly filter out text strings that don't even start correctly to avoid using heavy regex on them.
			return false;
		else if (to > sequence.length())
			return false;
		else
			return matcher.reset(sequence).region(from + prefix.length(), to).matches();
	}

	/**
	 * The prefix is non-empty, so every match starts with its first character.
	 */
	@Override public final char firstChar() { return prefix.charAt(0); }

	@Override public final int getMinLength() { return prefix.length(); }


	/** Plain text that precedes the regex. */
	private String prefix;

	/**
	 * Reset on each call, so this instance is not usable from several threads at once.
	 */
	private Matcher matcher;
}
