package com.lanreren.util.pattern;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.helpers.RegexpHelper;
import com.lanreren.util.helpers.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 A pattern that matches glob-style wildcards.
 */
public final class GlobMatcher extends TextMatcher
{
	/**
	 Constructs a matcher from a glob pattern, converted by {@link RegexpHelper#convertGlobToRegex(String)}.
	 Detects a known plain text prefix before the first wildcard that is then compared directly.

	 @param pattern Glob pattern. Must not be empty.
	 */
	GlobMatcher(String pattern) { super(pattern); assert pattern != null;
		int firstWildcard = indexOfWildcard(pattern);
		assert firstWildcard >= 0 : "This call must not be used without wildcards";

		// Literal text before the first wildcard, e.g. "abc*d" gives "abc". Null when the pattern
		// starts with a wildcard, so no prefix test is made.
		this.prefix = (firstWildcard == 0) ? null : pattern.substring(0, firstWildcard);
		// Created once and reset on every call. This instance therefore keeps matching state and
		// must not be used by several threads at once.
		this.matcher = Pattern.compile(RegexpHelper.convertGlobToRegex(pattern)).matcher("");
	}

	/**
	 Detects first wildcard character.
	 @param glob Plain text which may contain wildcards.
	 @return Position of first wildcard character, or -1.
	 */
	public static int indexOfWildcard(String glob)
	{
		// Closing brackets and braces are included as well.
		return StringUtils.indexOfAny(glob, new char[] {'*', '?', '\\', '[', '{', ']', '}'});
	}

	/** Test if the strings match by the pattern. */
	@Override public final boolean matches4(CharSequence sequence)
	{
		// A cheap rejection before the regex. The regex also covers the prefix, so the result is
		// the same either way.
		if ((prefix != null) && !StringHelper.startsWith(sequence, prefix, 0))
			return false;
		return matcher.reset(sequence).matches();
	}


	/** Tests whether the region [from, to) of the sequence matches the pattern. */
	@Override public final boolean matchesRegion(CharSequence sequence, int from, int to)
	{
		// Quickly filter out text strings that don't even start correctly to avoid using heavy regex on them.
		if ((prefix != null) && !StringHelper.startsWith(sequence, prefix, from))
			return false;
		else if (to > sequence.length())
			return false;

		return matcher.reset(sequence).region(from, to).matches();
	}

	@Override public final char firstChar()
	{
		if (prefix != null)
			return prefix.charAt(0);
		else if (pattern != null)
			return Character.MAX_VALUE - 1;
		else
			return Character.MAX_VALUE;
	}

	/** Returns the prefix length, or 1 without a prefix. */
	@Override public final int getMinLength()
	{
		if (prefix == null)
			return 1;
		else
			return prefix.length();
	}

	/**
	 * Rejects positions that don't start with the prefix before the slice is loaded and tried at
	 * every length.
	 */
	@Override public final int shortestMatchInText(ReaderText text, int position)
	{
		if ((prefix != null) && !text.startsWith(prefix, position))
			return 0;

		return super.shortestMatchInText(text, position);
	}


	private String prefix;
	private Matcher matcher;
}
