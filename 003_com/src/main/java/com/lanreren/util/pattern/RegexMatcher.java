package com.lanreren.util.pattern;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.helpers.RegexpHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/** A pattern that matches regular expressions. */
public final class RegexMatcher extends TextMatcher
{
	/**
	 Constructs a matcher.

	 @param pattern Regex pattern. Must not be empty.
	 @param prefix A known plain text prefix, possibly empty, that is compared directly before the regex is applied.
	 */
	RegexMatcher(String pattern, String prefix) { super(pattern);
		// Compiles the whole pattern including the prefix, so matching does not depend on the
		// prefix check.
		this.matcher = Pattern.compile(pattern).matcher("");
		this.prefix = prefix;
	}

	/** Test if the strings match by the pattern. */
	@Override public final boolean matches4(CharSequence sequence)
	{ return matcher.reset(sequence).matches(); }

	/**
	 Detects first regex special character.
	 @param regex Plain text which may contain regex special characters.
	 @return Position of first regex special character, or -1.
	 */
	public static int indexOfRegexSpecial(String regex)
	{ return StringUtils.indexOfAny(regex, RegexpHelper.REGEX_SPECIAL_CHARS); }

	/** Tests whether the region [from, to) of the sequence matches the pattern. */
	@Override public final boolean matchesRegion(CharSequence sequence, int from, int to)
	{
		// Matcher.region throws IndexOutOfBoundsException when the end is past the input, so this
		// case returns false first.
		if (to > sequence.length())
			return false;
		else
			return matcher.reset(sequence).region(from, to).matches();
	}

	@Override public final char firstChar()
	{
		if (prefix.isEmpty())
			return Character.MAX_VALUE - 1;
		else
			return prefix.charAt(0);
	}

	@Override public final int shortestMatchInText(ReaderText text, int position)
	{
		// The factory only keeps a non-empty prefix when every match must start with it, so this
		// rejection cannot lose a match.
		if (!prefix.isEmpty() && !text.startsWith(prefix, position))
			return 0;

		return super.shortestMatchInText(text, position);
	}

	@Override public final int longestMatchInText(ReaderText text, int position)
	{
		if (!prefix.isEmpty() && !text.startsWith(prefix, position))
			return 0;

		return super.longestMatchInText(text, position);
	}


	/** Known plain text prefix, possibly empty. */
	private final String prefix;

	private Matcher matcher;
}
