package com.lanreren.util.pattern;

import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/** A pattern that matches a single case sensitive word of fixed length. */
public final class SingleWordMatcher extends TextMatcher
{
	/**
	 Constructs a matcher by plain text.
	 @param pattern Text to match. Must not be empty.
	 */
	SingleWordMatcher(String pattern) { super(pattern); assert pattern != null; assert pattern.length() > 0; assert pattern.indexOf(' ') < 0; assert pattern.indexOf(160) < 0; }

	/** Checks that the text has the same length as the pattern and equals it. */
	@Override public final boolean matches4(CharSequence sequence)
	{
		// A quick length rejection before the content comparison.
		if (sequence.length() != pattern.length())
			return false;
		else
			return pattern.contentEquals(sequence);
	}


	@Override public final char firstChar() { return pattern.charAt(0); }

	/** Returns the pattern length. */
	@Override public final int getMaxLength() { return pattern.length(); }

	/** Returns the pattern length. */
	@Override public final int getMinLength() { return pattern.length(); }

	@Override public final int shortestMatchInText(ReaderText text, int offset)
	{
		// If text doesn't contain this word entirely, then discard it!
		DocSlice slice;
		try
		{
			// Loads only as many characters as the pattern has. A read failure counts as no match.
			slice = text.getSlice(offset, offset + pattern.length());
		}
		catch (IOException e)
		{
			return 0;
		}
		if (pattern.equals(DocSliceToText.of(slice)))
			return pattern.length();
		else
			return 0;
	}


	/** Tests whether the region [from, to) equals the pattern. */
	@Override public final boolean matchesRegion(CharSequence sequence, int from, int to)
	{
		// The region must have the pattern length and lie within the sequence.
		int len = to - from;
		// These bounds checks keep charAt within both the pattern and the sequence.
		if ((len != pattern.length()) || (from < 0) || (to > sequence.length()))
			return false;

		// Compares character by character, advancing both indexes together.
		for (int i = 0; len-- > 0;)
			if (pattern.charAt(i++) != sequence.charAt(from++))
				return false;

		return true;
	}
}
