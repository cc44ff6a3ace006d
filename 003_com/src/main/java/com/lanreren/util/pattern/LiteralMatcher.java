package com.lanreren.util.pattern;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.helpers.StringHelper;

/** A pattern that matches a literal string of fixed length. */
public final class LiteralMatcher extends TextMatcher
{
	/**
	 Constructs a matcher by plain text.
	 @param pattern Text to match. Must not be empty.
	 */
	LiteralMatcher(String pattern) { super(pattern); assert pattern != null; assert pattern.length() > 0; }

	/** Checks that the text has the same length as the pattern and equals it. */
	@Override public final boolean matches4(CharSequence sequence)
	{
		// Different lengths never match, so regionMatches always compares the whole sequence.
		if (sequence.length() != pattern.length())
			return false;
		else
			return StringHelper.regionMatches(pattern, 0, sequence, 0, pattern.length());
	}


	/** Checks that the region has the same length as the pattern and equals it. */
	@Override public final boolean matchesRegion(CharSequence sequence, int from, int to)
	{
		// The region must be exactly as long as the pattern, so a longer region that merely starts
		// with the pattern fails.
		if ((to - from) != pattern.length())
			return false;
		else
			return StringHelper.regionMatches(pattern, 0, sequence, from, to - from);
	}

	@Override public final char firstChar() { return pattern.charAt(0); }

	/** Returns the pattern length. */
	@Override public final int getMaxLength() { return pattern.length(); }

	/** Returns the pattern length. */
	@Override public final int getMinLength() { return pattern.length(); }

	/**
	 * Minimum and maximum length are equal, so a single direct comparison at the position replaces
	 * the generic length search.
	 */
	@Override public final int shortestMatchInText(ReaderText text, int position)
	{
		if (text.startsWith(pattern, position))
			return pattern.length();
		else
			return 0;
	}
}
