/*
 * Acts as the null matcher: its null source makes isNull true. Because matchesEmpty checks isNull
 * first, it returns false here instead of reaching the throwing matches2.
 */
package com.lanreren.util.matchers;

/**
 * Matches nothing, i.e. an empty string expression.
 *
 */
final class EmptyMatcher extends AbstractMatcher
{

	EmptyMatcher() {
		super(null);
	}


	@Override
	public final boolean matches2( CharSequence region ) {
		throw new UnsupportedOperationException();
	}


	@Override
	public final boolean matchesRegion( CharSequence region, int start, int end ) {
		throw new UnsupportedOperationException();
	}


	@Override
	public final char firstChar() {
		return Character.MAX_VALUE;
	}


	/**
	 * Returns the empty string.
	 */
	@Override
	public final String toRegex() {
		return "";
	}

}
