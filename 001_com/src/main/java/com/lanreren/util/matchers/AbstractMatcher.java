package com.lanreren.util.matchers;

import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.api.RegionInterface;

import java.io.IOException;

/**
 * Provides the abstract base class of concrete matchers.
 *
 */
abstract public class AbstractMatcher
{
	/** The source expression; null for the null matcher. */
	protected String source;

	/**
	 * Every match method of this class sets this value, so it reflects only the most recent call
	 * on this instance.
	 */
	private int matchLength = 0;

	/**
	 * Creates a new Matcher for matching continuous sections of a text.
	 * @param source is either the source String for creating an optimized matcher or a regular expression string.
	 *               For syntax or compilation errors subclasses throw an IllegalArgumentException
	 *               or a subclass of it, e.g. a PatternSyntaxException.
	 */
	protected AbstractMatcher( String source ) {
		// null marks the null matcher. The caller must map an empty source to it.
		assert (source==null  ||  !source.isEmpty());	// we cater this upstream instead of deciding about it
		this.source = source;
	}

	/**
	 * Tries to match the complete region. If successful the match length is set to the region length,
	 * otherwise it's reset to 0.
	 */
	public final boolean matchWhole( CharSequence region ) {
		// The null matcher's match methods throw, so callers must check isNull() first.
		assert (!isNull());

		// empty?
		if (region==null)
			return false;

		// A successful match of an empty region gives length 0, so hasMatch() is false even though
		// true is returned.
		if (matches2(region)) {
			matchLength = region.length();
			return true;
		}
		else {
			matchLength = 0;
			return false;
		}
	}

	/**
	 * Tries to match the given region. If successful the match length is set to the difference of the
	 * start/end offsets, otherwise it's reset to 0.
	 */
	public final boolean matchRegion( CharSequence text, int start, int end ) {
		assert (!isNull());
		if (matchesRegion(text, start, end)) {
			matchLength = end - start;
			return true;
		}
		else {
			matchLength = 0;
			return false;
		}
	}

	/**
	 * Do we work with a null matcher, i.e. one without a source?
	 */
	public final boolean isNull() {
		if (source==null)
			return true;
		else
			return false;
	}

	/**
	 * Does the empty string match?
	 */
	public final boolean matchesEmpty() {
		// Returns early so that the null matcher's matches2 is never called.
		if (isNull())
			return false;
		else
			return matches2("");
	}

	/**
	 * Returns the length of the last match found by the match methods of this class, or 0 if the last
	 * match attempt failed.
	 */
	public final int getMatchLength() {
		return matchLength;
	}

	/**
	 * Returns true if the last match attempt found a match of non-zero length.
	 */
	public final boolean hasMatch() {
		if (matchLength!=0)
			return true;
		else
			return false;
	}

	/**
	 * Match the shortest prefix starting from offset but with length at least 1.
	 * If there is no matching prefix the match length is set to 0. 
	 */
	public final boolean matchShortestFrom( CharSequence text, int start ) {
		// Lengths grow from 1, so the first hit is the shortest match. Each length costs one
		// matchesRegion call.
		int end = start+1;
		int textLen = text.length();

		while (end<=textLen) {
			if (matchesRegion(text, start, end)) {
				matchLength = end-start;
				return true;
			}
			end++;
		}

		matchLength = 0;
		return false;
	}

	/**
	 * match the longest prefix of the given region. The content of this region must match.
	 * The start offset must be less or equal to the end offset.
	 */
	public final boolean matchLongestFrom( CharSequence text, int start, int end ) {
		int textLen = text.length();
		// Precondition: the initial region already matches. The result is therefore never shorter
		// than end - start, and true is always returned.
		assert (matchesRegion(text, start, end));
		int len = end-start;

		// extend the match to its maximum
		RegionInterface region = (text instanceof RegionInterface ? (RegionInterface)text : null);
		if (region==null) {
			end++;
			while (end<=textLen) {
				if (matchesRegion(text, start, end))
					len = end-start;
				end++;
			}
		}
		else {
			try {
				end++;
				// end-1 is the character just added. The loop ends when that character starts a
				// new unit.
				while (end<=textLen && !region.isNewTextUnit(end-1)) {
					if (matchesRegion(text, start, end))
						len = end-start;
					end++;
				}
			}
			catch (IOException ex) {
				// ok
			}
		}

		// remember and return
		matchLength = len;
		return true;
	}


	public abstract boolean matches2( CharSequence region );

	/**
	 * Does a match only on the given region, region is exclusive (end will not be matched)
	 */
	public abstract boolean matchesRegion( CharSequence region, int start, int end );

	/**
	 * Returns the first character of matching strings, {@link Character#MAX_VALUE}-1 if any character
	 * could be the first character, or {@link Character#MAX_VALUE} for the null matcher.
	 */
	public abstract char firstChar();

	/**
	 * Returns the maximum length of the pattern which in fact could be infinite.
	 */
	public int maxLength() {
		return Integer.MAX_VALUE;
	}

	/**
	 * Returns the minimal length of a match.
	 */
	public int minLength() {
		return 1;
	}
	
	/**
	 * Figures out if this matcher matches a substring of the given text, without the substring having newlines.
	 * Returns length of the matching substring starting from the offset or 0 if no match.<br>
	 * This version does not care about leading whitespace before the offset. 
	 * Note that zero-length matches are not possible. 
	 */
	public int matchInText( ReaderText text, int offset ) {
		int len = maxLength();
		int minLen = minLength();

		// search the first region to match
		RegionInterface region = text.createRegionToLine(offset);
		// toOffset is inclusive, so the first region has minLength characters. E.g. offset 10 and
		// minLength 3 give toOffset 12 and the region [10,13).
		int toOffset = offset+minLen-1;

		// With the default maxLength this bound never ends the loop. It ends when updateRegion
		// fails or a text-unit boundary is reached.
		while (toOffset-offset <= len) {
			if (!text.updateRegion(region, offset, toOffset+1))
				break;
			// search newline but disallow matching empty match before new line char
			try {
				// The character at offset itself is not checked, so a match may begin on a
				// boundary.
				if (toOffset!=offset  &&  text.isNewTextUnit(toOffset))
					break;
			}
			catch (IOException ex1) {
				//	cancel the search for new matches on an I/O error
				break;
			}

			// Returns at the first matching region, which is the shortest.
			if (this.matches2(region)) {
				return toOffset+1-offset;
			}

			// extend the region into one more character
			toOffset++;
		}

		// if nothing found
		return 0;
	}

	/**
	 * the same as matchInText but returns the longest match without a newline.
	 */
	final public int longestMatchInText( ReaderText text, int offset ) {
		int len = maxLength();
		int minLen = minLength();
		int longestMatch = 0;

		// search the first region to match
		RegionInterface region = text.createRegionToLine(offset);
		int toOffset = offset+minLen-1;

		while (toOffset-offset <= len) {
			if (!text.updateRegion(region, offset, toOffset+1))
				return longestMatch;
			// search newline but disallow matching empty match before new line char
			try {
				if (toOffset!=offset  &&  text.isNewTextUnit(toOffset))
					return longestMatch;
			}
			catch (IOException ex1) {
				//	cancel the search for new matches on an I/O error
				return longestMatch;
			}

			// Unlike matchInText, this keeps extending and remembers the last hit, so the result
			// is the longest match.
			if (this.matches2(region)) {
				longestMatch = toOffset+1-offset;
			}

			// extend the region into one more character
			toOffset++;
		}

		// the longest match without a newline between start and offset
		return longestMatch;
	}


	/**
	 * Returns a sample string or normalised expression for this matcher. <br>
	 * Note that sometimes the returned sample will not match the same strings as this matcher will.
	 */
	public abstract String toRegex();

}
