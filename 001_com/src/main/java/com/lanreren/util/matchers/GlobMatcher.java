package com.lanreren.util.matchers;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.helpers.StringHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Matches a filesystem glob-pattern (for filenames) using the standard Java regex.
 *
 */
public final class GlobMatcher extends AbstractMatcher
{

	private String prefix;

	private Matcher matcher;

	/**
	 * Creates a standard glob matcher for the given source string.
	 * @param source is the source String for a standard glob matcher
	 */
	GlobMatcher( String source ) {
		super(source);
		assert (source!=null);
		int posStar = indexOfWildcard(source);
		assert(posStar>=0) : "This call must not be used without wildcards";

		// The literal characters before the first wildcard form a quick-reject prefix, e.g.
		// "ab*.txt" gives "ab". There is no prefix when the pattern starts with a wildcard.
		if (posStar==0)
			prefix = null;
		else
			prefix = source.substring(0, posStar);
		// One Matcher is reset and reused for every call, so an instance must not be matched from
		// several threads at once.
		matcher = Pattern.compile(GlobUtils.globToRegex(source)).matcher("");
	}

	@Override
	public final boolean matches2( CharSequence region ) {
		if (prefix!=null) {
			// This is a cheap check before the regex; the full regex still verifies the prefix.
			if (!StringHelper.startsWith(region, prefix, 0))
				return false;
		}
		return matcher.reset(region).matches();
	}

	/** Returns the position of first filesystem glob character in needle or -1 if no one could be found. */
	public static int indexOfWildcard( String needle ) {
		// Closing brackets count too, so a stray ']' or '}' also selects the glob matcher.
		int posStar = StringUtils.indexOfAny(needle, "*?\\[{]}".toCharArray());
		return posStar;
	}

	@Override
	public final boolean matchesRegion( CharSequence region, int start, int end ) {
		if (prefix!=null) {
			if (!StringHelper.startsWith(region, prefix, start))
				return false;
		}
		// Matcher.region throws for an end past the text, so such regions simply fail.
		if (end<=region.length()  &&  matcher.reset(region).region(start, end).matches())
			return true;
		else
			return false;
	}

	@Override
	public final char firstChar() {
		if (prefix!=null)
			return prefix.charAt(0);
		else
			if (source!=null)
				return Character.MAX_VALUE-1;
			else
				return Character.MAX_VALUE;
	}

	/** Is at least prefix.length(). */
	@Override
	public final int minLength() {
		if (prefix==null)
			return 1;
		else
			return prefix.length();
	}

	/** Optimisation: if there is a prefix works only for match on this prefix character. */
	@Override
	public final int matchInText( ReaderText text, int offset ) {
		if (prefix!=null) {
			if (!text.startsWith(prefix, offset))
				return 0;
		}
		return super.matchInText(text, offset);
	}

	@Override
	public final String toRegex() {
		return GlobUtils.normalizeGlob(source);
	}

}
