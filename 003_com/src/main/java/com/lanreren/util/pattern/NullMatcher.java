/*
 * Matches nothing: the factory returns it for null or empty patterns, and its null pattern makes
 * matchesEmpty return false without calling matches4.
 */
package com.lanreren.util.pattern;

/** A pattern that matches nothing. */
final class NullMatcher extends TextMatcher
{
	NullMatcher() { super(null); }

	/**
	 * Character.MAX_VALUE signals to callers that no first character can ever match.
	 */
	@Override public final char firstChar() { return Character.MAX_VALUE; }

	@Override public final boolean matches4(CharSequence sequence) { throw new UnsupportedOperationException(); }

	@Override public final boolean matchesRegion(CharSequence sequence, int from, int to) { throw new UnsupportedOperationException(); }
}
