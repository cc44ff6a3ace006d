package com.lanreren.parser;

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
 * RequirementIdRule looks for short coverage syntax, start/end blocks with
 * requirement IDs of a fixed format.
 */
final class RequirementIdRule extends LexicalRule
{
	/** Pattern of coverage start */
	private PatternMatcher startMatcher;
	
	/** Pattern of coverage end */
	private PatternMatcher endMatcher;
	
	/** Pattern of requirement ID */
	private PatternMatcher idMatcher;
	
	/** The resulting Lexical type */
	private LexicalType lexType;
	
	/** Determine if the requirement ID parsing stops by a following space */
	private boolean stopAtSpace;
	
	
	/**
	 * Initializes the RequirementIdRule.
	 * @param startPattern The start pattern to look for. This one is regarded as optional for matching.
	 * @param endPattern The end pattern to look for at the end of a statement. This one is however NOT optional to match.
	 * @param resultType The resulting Lexical type
	 * @param advancedRegex Which (simple/ advanced) regex is used?
	 * @throws AppException The compile of a pattern has failed.
	 */
	RequirementIdRule(String startPattern, String endPattern, LexicalType resultType, boolean advancedRegex) throws AppException
	{
		startMatcher = MatcherFactory.create(startPattern, advancedRegex);
		if (startMatcher == null)
			throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
		
		endMatcher = MatcherFactory.create(endPattern, advancedRegex);
		if (endMatcher == null)
			throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
			
		lexType = resultType;

		// The ID format is fixed and always compiled as advanced regex; advancedRegex affects only
		// the start and end patterns and stopAtSpace.
		idMatcher = MatcherFactory
				.create("([A-Z0-9]{2,8}#\\d*)|([A-Z0-9]{2,8}#[A-Z0-9]{0,4})|(([A-Z0-9]{2,8})?(\u00a7\\d*)?\u00a7[-\\w\\d]?[\\.\\w\\d]*(#\\d*)?)",
						true);
		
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
		int cutOffset = startassumptionlength;

		// Try each ID start between the shortest and the longest start match, e.g. start lengths 3
		// and 5 try 3, 4 and 5.
		while (cutOffset <= startMatcher.getMatchLength()) {
			if (idMatcher.matchPrefix(line, cutOffset)) {
				break;
			}
			cutOffset++;
		}

		
		// hasMatch reflects only the last offset tried.
		if (!idMatcher.hasMatch())
			return null;

		// start position of the requirement id
		int idStart = cutOffset;
	
		// search for end position of requirement id
		// start position + id length
		cutOffset += idMatcher.getMatchLength();

		if (! endMatcher.isMatchAll()) {
			while (cutOffset <= totallength) {
				// The ID must match entirely at every step; the first step where it fails ends the
				// rule, before any end marker is reached.
				if (idMatcher.matchRegionEntire(line, idStart, cutOffset)) {
					if(endMatcher.matchPrefix(line, cutOffset)){
						// end of statement found
						content = TextExtractor.extractText(line, idStart, cutOffset, true);
						// content excludes the end marker, but cutOffset now includes it.
						cutOffset += endMatcher.getMatchLength();
						break;
					}
				} else {
					return null;
				}

				// end of line reached or new line
				if (cutOffset == totallength || line.charAt(cutOffset) < 32) {
					// Control characters, tab included, stop the search just as the line end does.
					return null;
				}
				//FIXME endMatcher can match ".,;" idMatcher "(TAGX.1"
				cutOffset++;
			}
		} else {
			// match within the region of the requirement ID
			idMatcher.matchRegionLongest(line, idStart, cutOffset);
			// The longest match is taken within the line, so idStart is added to make the offset
			// absolute.
			cutOffset = idStart + idMatcher.getMatchLength();

			if (stopAtSpace) {
				// The word end can only shorten the ID; -1, when no space follows the word, keeps
				// the match.
				int endPrefix = findWordEnd(line, idStart);
				if (endPrefix >= 0) {
					if (endPrefix <= cutOffset) {
						cutOffset = endPrefix;
					}
				}
			}
			content = TextExtractor.extractText(line, idStart, cutOffset, true);
		}

		// can be empty, if end pattern is empty
		if (!(content.isEmpty()))
		{
			// LimitCheck
			int eEndPos = Math.min(totallength, cutOffset);
			 
			// copy text from the last property evaluation
			String cutContent = line.subSequence(0, eEndPos).toString();
			// The token text runs from the line start, so it holds start marker, ID and end
			// marker.
			LexicalToken tok = new LexicalToken (content, line.getPositionAt(absPos), cutContent, null);
			tok.setType(lexType);
			return tok;
		}
		
		return null;
	}

	
	/**
	 * Finds the end of a substring; the substring is expected to start
	 * at the start pointer and end with the first space after it.
	 *
	 * @param buf the string to test
	 * @param start the start where to find the substring, 0 in the first case
	 *
	 * @return the position of the first space, if there is a non-whitespace
	 * 		   char before, -1 otherwise
	 */
	private static int findWordEnd (CharSequence buf, int start)
	{
		boolean isText;
		char[] array = buf.toString().toCharArray();

		// move to end of set EOS or position after trigger
		for (int i = start; i < array.length; i++) {
			char a = array[i];

			// Whitespace is any char up to 32 or NBSP; e.g. "AB#1 x" gives 4, "AB#1" gives -1.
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
		// The start marker comes first on the line, so its first char is the trigger.
		if (startMatcher != null && !startMatcher.isMatchAll())
			return startMatcher.firstChar();
		if (idMatcher != null && !idMatcher.isMatchAll())
			return idMatcher.firstChar();
		return '\ufffe'; // no trigger char
	}
}
