package com.lanreren.util.matchers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Matches a standard regular expression of the Java VM.
 *
 */
public final class RegexMatcher extends AbstractMatcher
{

	private Matcher matcher;

	/**
	 * Creates a standard regex matcher for the given source string.
	 * @param source is the source String for a standard regex matcher
	 */
	RegexMatcher( String source ) {
		super(source);
		// A PatternSyntaxException propagates; MatcherFactory turns it into an error message.
		matcher = Pattern.compile(source).matcher("");
	}

	@Override
	public final boolean matches2( CharSequence region ) {
		return matcher.reset(region).matches();
	}

	/** Returns the position of first regex special character in the given needle or -1 if no one could be found. */
	public static int indexOfRegexMeta( String needle ) {
		int posStar = StringUtils.indexOfAny(needle, GlobUtils.REGEX_SPECIAL_CHARS);
		return posStar;
	}

	@Override
	public final boolean matchesRegion( CharSequence region, int start, int end ) {
		if (end<=region.length()  &&  matcher.reset(region).region(start, end).matches())
			return true;
		else
			return false;
	}

	@Override
	public final char firstChar() {
		// MAX_VALUE-1 means any character may start a match.
		if (source!=null  &&  source.length()>0)
			return Character.MAX_VALUE-1;
		else
			return Character.MAX_VALUE;
	}

	/**
	 * Returns a short sample string matched by this expression, built from a fixed character set. <br> 
	 * If no sample is found the string in {@link #source} is returned.
	 */
	@Override
	public final String toRegex() {
		StringBuilder sample = new StringBuilder ();
		// This is a depth-first search over 87 characters up to length 3, i.e. at most 87^3 (about
		// 658,000) full-length samples. A second, smaller set with limit 5 is tried before falling
		// back to the source.
		if (buildSample(sample, " <>[]()#&{}|-_^=%*/\\§,.:!abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray(), 3))  return sample.toString();
		if (buildSample(sample, " <>[]()#&{}|-_=%*/\\§:!abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray(), 5))  return sample.toString();
		return source;
	}
	
	private boolean buildSample( StringBuilder sample, char[] characters, int length) {
		int oldLength = sample.length();
		// Each level fixes one more character, and all single extensions are tried before
		// recursing.
		sample.setLength(oldLength+1);
		for (int k=0; k < characters.length; k++) {
			sample.setCharAt(oldLength, characters[k]);
			if (matcher.reset(sample).matches()) return true;
		}
		// oldLength is the current depth; recursion ends at the given length.
		if(oldLength>=length-1) return false;
		for (int k=0; k < characters.length; k++) {
			sample.setLength(oldLength+1);
			sample.setCharAt(oldLength, characters[k]);
			if (oldLength<length-1 && buildSample(sample, characters, length)) return true;
		}
		return false;
	}

}
