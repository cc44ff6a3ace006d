package com.lanreren.util.pattern;

import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

/** Applies matchers from various types to various text formats. */
@SuppressWarnings({"EmptyMethod", "NonFinalFieldReferencedInHashCode"})
public abstract class TextMatcher
{
	/** Plain text. Always not empty. Null if the matcher doesn't match anything. */
	protected String pattern;

	/** Constructs a matcher by plain text.
		 @param pattern Text to match. May be null. Must not be empty; use {@link MatcherFactory#create(String, boolean)} to obtain the correct matcher instance instead. */
	protected TextMatcher(String pattern) { assert pattern == null || !pattern.isEmpty(); this.pattern = pattern; }


	/**
	 Tests whether input text fully matches the pattern.
	 @param sequence Text. May be null.
	 @return Length of matching input, or 0 if it doesn't match.
	 */
	public final int matchLength(CharSequence sequence) { assert !isNullPattern(); if (sequence == null) return 0; return matches4(sequence) ? sequence.length() : 0; }

	/** Tests whether the entire sequence matches the pattern. */
	public abstract boolean matches4(CharSequence sequence);


	/**
	 Tests whether input text fully matches the pattern.
	 @param sequence Input text. Must not be null.
	 @param from See {@link String#regionMatches(int, String, int, int)}.
	 @param to See {@link String#regionMatches(int, String, int, int)}.
	 @return Length of matching input, or 0 if none.
	 */
	public final int matchRegion(CharSequence sequence, int from, int to) { assert !isNullPattern(); if (matchesRegion(sequence, from, to)) return to - from; else return 0; }

	/** Tests whether the region [from, to) of the sequence matches the pattern. */
	public abstract boolean matchesRegion(CharSequence sequence, int from, int to);


	/**
	 Detects whether this matcher matches nothing.
	 @return true if it matches nothing, that is, if the regex pattern was null.
	 */
	public final boolean isNullPattern() { return pattern == null; }

	/**
	 Tests whether this matcher matches empty input.
	 @return true if matches empty string.
	 */
	public final boolean matchesEmpty() { if (isNullPattern()) return false; return matches4(""); }

	/**
	 Returns the first char of this matcher.
	 @return First character of any match; '\ufffe' if it is not known, '\uffff' if nothing matches.
	 */
	public abstract char firstChar();

	/**
	 Returns maximal length of this matcher. This implementation returns {@link Integer#MAX_VALUE} regardless of the pattern. An optimized implementation may return a nearby upper goundary instead.
	 @return See {@link LiteralMatcher#getMaxLength()}.
	 */
	public int getMaxLength() { return Integer.MAX_VALUE; }

	/**
	 Returns minimal length of this matcher. This implementation simply returns 1 regardless of the pattern. An optimized implementation may return a nearby lower boundary instead.
	 @return See {@link LiteralMatcher#getMinLength()}.
	 */
	public int getMinLength() { return 1; }

	/** Finds a matching text of the lowest length.
		 @param text Input text. Must not be null.
		 @param position Position from which to try to match.
		 @return Length of the matching text, or 0 if no match. */
	public int shortestMatchInText(ReaderText text, int position)
	{
		// Only lengths between the minimal and maximal length are tried.
		int max = getMaxLength();
		int min = getMinLength();

		// Load and convert just a necessary slice of text.
		String slice;
		try
		{
			// Matches never extend past the end of the slice returned by getSliceToUnit. A read
			// failure counts as no match.
			slice = DocSliceToText.of(text.getSliceToUnit(position));
		}
		catch (IOException e)
		{
			return 0;
		}
		// E.g. a slice of 50 characters and a maximum of 5 limits the tries to lengths up to 5.
		int end = Math.min(slice.length(), max);

		// Try to match at all possible positions.
		for (int length = min; length <= end; length++)
			if (matchesRegion(slice, 0, length))
				return length;

		// A zero-length match cannot be reported, because 0 means no match.
		return 0;
	}

	/** Finds a matching text of the highest length.
		 @param text Input text. Must not be null.
		 @param position Position from which to try to match.
		 @return Length of the matching text, or 0 if no match. */
	public int longestMatchInText(ReaderText text, int position)
	{
		int max = getMaxLength();
		int min = getMinLength();

		// Load and convert just a necessary slice of text.
		String slice;
		try
		{
			slice = DocSliceToText.of(text.getSliceToUnit(position));
		}
		catch (IOException e)
		{
			return 0;
		}
		int end = Math.min(slice.length(), max);

		// Try to match at all possible positions.
		int longest = 0;
		// Tries every length and keeps the last one that matches, which costs one regex run per
		// length.
		for (int length = min; length <= end; length++)
		{
			if (matchesRegion(slice, 0, length))
				longest = length;
		}

		return longest;
	}

	/** Finds the shortest match starting at a position.
		 @param sequence Input text. Must not be null.
		 @param from Position at which the match starts.
		 @return Length of the shortest match, or 0 if none. */
	public final int shortestMatchAt(CharSequence sequence, int from)
	{
		int size = sequence.length();
		// Starts at length 1, so an empty match is never reported.
		for (int to = from + 1; to <= size; to++)
			if (matchesRegion(sequence, from, to))
				return to - from;
		return 0;
	}

	/** Finds the longest matching text against the shortest one.
		 Assumes the matcher matches the region [from, to).
		 @return Length of the longest match starting at {@code from}.
	 */
	public final int longestMatchAt(CharSequence sequence, int from, int to)
	{
		// The caller must already know that [from, to) matches, so the result is at least to -
		// from.
		assert matchesRegion(sequence, from, to);

		// Test [from, end) for increasing end, limited by the maximal length.
		int size = sequence.length();
		int max = getMaxLength();
		// Avoids int overflow in from + max. E.g. from = 10 and max = Integer.MAX_VALUE - 5 would
		// wrap negative, so the cap is applied only when the sum fits.
		if (max != Integer.MAX_VALUE && from <= Integer.MAX_VALUE - max)
			size = Math.min(size, from + max);
		int upperLimit = size;

		// Longer candidates only replace this length when they match. Gaps between matching
		// lengths are allowed.
		int longest = to - from;
		for (int end = to + 1; end <= upperLimit; end++)
			if (matchesRegion(sequence, from, end))
				longest = end - from;
		return longest;
	}
}
