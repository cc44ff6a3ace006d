package com.lanreren.parser;

import com.lanreren.core.coverage.Messages;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.readers.TextExtractor;
import com.lanreren.util.regex.MatcherFactory;
import com.lanreren.util.regex.PatternMatcher;

import java.io.IOException;

/**
 * CoverageRule looks for full coverage syntax, the two start/end blocks with
 * requirement IDs.
 */
final class CoverageRule extends LexicalRule
{
	/** Pattern of coverage start */
	private PatternMatcher startMatcher;
	
	/** Pattern of coverage end */
	private PatternMatcher endMatcher;
	
	/** Pattern of requirement ID */
	private PatternMatcher tagMatcher;
	
	/** The resulting Lexical type */
	private LexicalType lexType;
	
	/** Determine if the requirement ID parsing stops by a following space */
	private boolean stopAtSpace;
	
	
	/**
	 * Initializes the CoverageRule.
	 * @param startPattern The start pattern to look for. This one is regarded as optional for matching.
	 * @param endPattern The end pattern to look for at the end of a statement. This one is however NOT optional to match.
	 * @param resultType The resulting Lexical type
	 * @param begTagPattern The begin TAG pattern to look for after the begin pattern
	 * @param advancedRegex Which (simple/ advanced) regex is used?
	 * @throws AppException The compile of a pattern has failed.
	 */
	CoverageRule(String startPattern, String endPattern, LexicalType resultType, String begTagPattern, boolean advancedRegex) throws AppException
	{
		// A failed compile returns null, and the factory's last error becomes the exception text.
		startMatcher = MatcherFactory.create(startPattern, advancedRegex);
		if (startMatcher == null)
			throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
		
		endMatcher = MatcherFactory.create(endPattern, advancedRegex);
		if (endMatcher == null)
			throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
			
		lexType = resultType;
	
		// compile requirement ID pattern
		tagMatcher = MatcherFactory.create(begTagPattern, advancedRegex);
		// The tag matcher is created before this check, so a null or empty pattern and a failed
		// compile raise the same empty-tag error.
		if (begTagPattern== null || begTagPattern.isEmpty() || tagMatcher == null)
			throw new AppException(ErrorCode.E11, String.format(Messages.get("DialogRegex.1"),Messages.get("common.REQUIREMENT_ID"), Messages.get("DialogCustomTag.ERROR_EMPTYTAG")));
		
		// Only simple regex cuts the ID at the first space; advanced patterns keep their full
		// match.
		stopAtSpace = !advancedRegex;
	}

	
	@Override
	protected final LexicalToken match(ReaderText line, int absPos) throws IOException, AppException 
	{
		assert endMatcher != null;
		assert startMatcher != null;
		
		StringExtMutable content = OutFactory.getInstance().createStringExt();

		// restrict matching on the current textline
		line.setRegionToLine(absPos);

		// nothing to match on an empty line
		int totallength = line.length();
		if (totallength == 0) {
			return null;
		}
		
		// A match-all start pattern makes the start marker optional; otherwise the line must begin
		// with it.
		if (!(startMatcher.isMatchAll() || startMatcher.matchPrefix(line, 0)))
		{
			return null;
		}
		
		int startassumptionlength = startMatcher.getMatchLength();

		// check what can be max matched
		if (! startMatcher.isMatchAll()) {
			startMatcher.matchRegionLongest(line, 0, startMatcher.getMatchLength()/*prefixlength*/);
		}

		// beginning of stops
		int idStart = startassumptionlength;

		// Try each ID start between the shortest and the longest start match, e.g. start lengths 3
		// and 5 try offsets 3, 4 and 5.
		while (idStart <= startMatcher.getMatchLength()) {
			// restrict the region to start at the candidate position
			line.setRegionToLine(absPos + idStart);
			if (tagMatcher.matchPrefix(line, 0)) {
				break;
			}
			idStart++;
		}

		
		// hasMatch reflects only the last offset tried, so no matching offset means no token.
		if (!tagMatcher.hasMatch())
			return null;
	
		// search for end position of requirement id
		int cutOffset = tagMatcher.getMatchLength();
		// The region now begins at idStart, so every offset below is relative to it, and the
		// length is read again.
		totallength = line.length();

		if (! endMatcher.isMatchAll()) {
			while (cutOffset <= totallength) {
				// The tag is checked only where an end marker begins, and it must cover all text
				// before that marker.
				if (endMatcher.matchPrefix(line, cutOffset) && tagMatcher.matchRegionEntire(line, 0, cutOffset)) {
					// end of statement found
					content = TextExtractor.extractText(line, 0, cutOffset, true);
					// content excludes the end marker, but cutOffset now includes it, so the raw
					// text carries the marker.
					cutOffset += endMatcher.getMatchLength();
					break;
				}

				// end of line reached or new line
				if (cutOffset == totallength || line.charAt(cutOffset) < 32) {
					// Control characters, tab included, stop the search just as the line end does.
					return null;
				}
				//FIXME endMatcher can match ".,;" begTagMatcher "(TAGX.1"
				cutOffset++;
			}
		} else {
			tagMatcher.matchRegionLongest(line, 0, cutOffset);
			cutOffset = tagMatcher.getMatchLength();

			if (stopAtSpace) {
				// findWordEnd scans from the ID start whatever start is passed; it can only
				// shorten the match, and -1 keeps it.
				int endPrefix = findWordEnd(line, 0);
				if (endPrefix >= 0) {
					if (endPrefix <= cutOffset) {
						cutOffset = endPrefix;
					}
				}
			}
			content = TextExtractor.extractText(line, 0, cutOffset, true);
		}

		// can be empty, if end pattern is empty
		if (!(content.isEmpty()))
		{
			// Absolute offsets: the raw text spans start marker, ID and end marker.
			String cutContent = line.extract(absPos, absPos + idStart + cutOffset);
			LexicalToken tok = new LexicalToken (content, line.getPositionAt(absPos), cutContent, null);
			tok.setType(lexType);
			return tok;
		}
		
		return null;
	}

	
	/**
	 * Finds the end of a substring; the substring is expected to start
	 * at the beginning of the buffer and end with the first space after it.
	 *
	 * @param buf the string to test
	 * @param start not used, the search always starts at 0
	 *
	 * @return the position of the first space, if there is a non-whitespace
	 * 		   char before, -1 otherwise
	 */
	private static int findWordEnd (CharSequence buf, int start)
	{
		// Whitespace is any char up to 32 or NBSP; e.g. "AB#1 x" gives 4, while "AB#1" and "" give
		// -1.
		boolean isText;
		char[] array = buf.toString().toCharArray();

		// move to end of set EOS or position after trigger
		for (int i = 0; i < array.length; i++) {
			char a = array[i];

			isText = (a > 32 && a != 160  /*nbsp*/);

			// first non whitespace char
			if (isText) {
				i++;
				// find next space
				while (i < array.length) {
					a = array[i];
					if (a <= 32 || a == 160  /*nbsp*/) {
						return i;
					}
					i++;
				}
				return -1;
			}
		}

		return -1;
	}


	@Override
	protected final char computeTriggerChar()
	{
		// The start marker comes first on the line, so its first char is the trigger; the tag's
		// first char is used only when the start matches all.
		if (startMatcher != null && !startMatcher.isMatchAll())
			return startMatcher.firstChar();
		if (tagMatcher != null && !tagMatcher.isMatchAll())
			return tagMatcher.firstChar();
		return '\ufffe'; // no trigger char
	}
}
