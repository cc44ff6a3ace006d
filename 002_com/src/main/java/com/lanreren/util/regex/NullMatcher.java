package com.lanreren.util.regex;

/**
 * The matcher used for empty patterns. This will cause an
 * UnsupportedOperationException if used.
 */
final class NullMatcher extends PatternMatcher {

	/**
	 * A null pattern makes isMatchAll() true.
	 */
	NullMatcher() {
		super(null);
	}

	@Override
	public final boolean matchesText(CharSequence text) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean matchesRegion(CharSequence text, int from, int to) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final char firstChar() {
		// Per the PatternMatcher contract, this means any char could match.
		return Character.MAX_VALUE;
	}

	@Override
	public final String example() {
		return "";
	}

}
