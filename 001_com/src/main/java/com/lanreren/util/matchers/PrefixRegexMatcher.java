package com.lanreren.util.matchers;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.api.RegionInterface;
import com.lanreren.util.helpers.StringHelper;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a regular expression with a literal prefix.
 *
 */
public final class PrefixRegexMatcher extends AbstractMatcher
{

	private String prefix;

	private Matcher matcher;

	/**
	 * Creates a standard regex matcher for the given source string.
	 * @param source is a source String for a standard regex matcher
	 * @param prefix is a source String for a standard prefix for a given source
	 */
	PrefixRegexMatcher( String source, String prefix ) {
		super(source);
		assert (prefix!=null && prefix.length()>0);
		// Only the tail is compiled; the prefix is compared literally.
		matcher = Pattern.compile(source).matcher("");
		this.prefix = prefix;
	}

	@Override
	public final boolean matches2( CharSequence region ) {
		if (!StringHelper.startsWith(region, prefix, 0))
			return false;
		// The tail regex sees the region after the prefix, e.g. prefix "ab" on "abccd" checks
		// "ccd".
		return matcher.reset(region).region(prefix.length(), region.length()).matches();
	}

	@Override
	public final boolean matchesRegion( CharSequence region, int start, int end ) {
		// Regions shorter than the prefix cannot match.
		if (end-start<prefix.length())
			return false;
		if (!StringHelper.startsWith(region, prefix, start))
			return false;
		if (end<=region.length()  &&  matcher.reset(region).region(start+prefix.length(), end).matches())
			return true;
		else
			return false;
	}

	@Override
	public final char firstChar() {
		return prefix.charAt(0);
	}

	/** Is at least prefix.length(). */
	@Override
	public final int minLength() {
		return prefix.length();
	}

	/** Optimisation: works only for match on this prefix character. See {@link AbstractMatcher#matchInText(ReaderText, int)}. */
	@Override
	public final int matchInText( ReaderText text, int offset ) {
		if (prefix!=null) {
			if (!text.startsWith(prefix, offset))
				return 0;
		}
		int maxLen = maxLength();
		PrefixRegexMatcher m = this;

		// search the first region to match
		RegionInterface region = text.createRegionToLine(offset);
		// The first region is exactly the prefix, e.g. offset 5 and prefix "ab" give toOffset 6
		// and the region [5,7).
		int toOffset = offset+m.prefix.length()-1;

		while (toOffset-offset <= maxLen) {
			if (!text.updateRegion(region, offset, toOffset+1))
				return 0;
			// search newline but disallow matching empty match before new line char
			try {
				// This stops only at newlines, not at every text-unit boundary as the base class
				// does.
				if (toOffset!=offset  &&  text.isNewLine(toOffset))
					return 0;
			}
			catch (IOException ex1) {
				//	cancel the search for new matches on an I/O error
				return 0;
			}

			// The region is reset as its own text, so the tail starts at index prefix.length().
			boolean matches = matcher.reset(region).region(m.prefix.length(), region.length()).matches();

			if (matches) {
				return toOffset+1-offset;
			}

			// extend the region into one more character
			toOffset++;
		}

		// if nothing found
		return 0;
	}

	/**
	 * Returns the prefix followed by the sample of a {@link RegexMatcher} for the source. <br> 
	 * Note that sometimes the returned sample will not match the same strings as this matcher will.
	 */
	@Override
	public final String toRegex() {
		// The sample for the tail comes from RegexMatcher and is appended to the literal prefix.
		AbstractMatcher suffixOfSource = new RegexMatcher(source);
		return prefix+suffixOfSource.toRegex();
	}
}
