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
 * This class matches blocks opened and closed by a predefined start and end sequence.
 */
final class DelimitedRule extends LexicalRule
{
	/** The start pattern to look for. This one is regarded as optional for matching.*/
	private PatternMatcher startMatcher;
	
	/** The end pattern to look for at the end of a statement. This one is however NOT optional to match. */ 
	private PatternMatcher endMatcher;
	
	/** The resulting Lexical type */
	private LexicalType lexType;
	
	/** The start pattern for the requirements ID*/
	private PatternMatcher tagMatcher;
	
	/** Determine if the requirement ID parsing stops by a following space */
	private boolean stopAtSpace;

	
	/**
	 * Initializes the DelimitedRule.
	 * @param startPattern The start pattern to look for. This one is regarded as optional for matching.
	 * @param endPattern The end pattern to look for at the end of a statement. This one is however NOT optional to match.
	 * @param resultType The resulting Lexical type
	 * @param begTagPattern The begin TAG pattern to look for after the begin pattern
	 * @param advancedRegex Which (simple/ advanced) regex is used?
	 * @throws AppException The compile of a pattern has failed.
	 */
	DelimitedRule(String startPattern, String endPattern, LexicalType resultType, String begTagPattern, boolean advancedRegex) throws AppException
	{
		startMatcher = MatcherFactory.create(startPattern, advancedRegex);
		if (startMatcher == null)
			throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
		
		endMatcher = MatcherFactory.create(endPattern, advancedRegex);
		if (endMatcher == null)
			throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
			
		lexType = resultType;
	
		// compile requirement ID pattern
		tagMatcher = MatcherFactory.create(begTagPattern, advancedRegex);
		// A null or empty pattern and a failed compile both raise the same empty-tag error.
		if (begTagPattern== null || begTagPattern.isEmpty() || tagMatcher == null)
			throw new AppException(ErrorCode.E11, String.format(Messages.get("DialogRegex.1"),Messages.get("common.REQUIREMENT_ID"), Messages.get("DialogCustomTag.ERROR_EMPTYTAG")));
		
		// Only simple regex cuts the ID at the first space.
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

		// does the line start with the statement identifier (matchall returns false --> YES/NO)
		if (startMatcher.isMatchAll() || startMatcher.matchPrefix(line, 0)) {
			int startassumptionlength = startMatcher.getMatchLength();

			// check what can be max matched (matchall returns false --> YES/NO)
			if (!startMatcher.isMatchAll()) {
				startMatcher.matchRegionLongest(line, 0, startMatcher.getMatchLength()/*prefixlength*/);
			}

			// beginning of stops
			int movingend = startassumptionlength;

			// Offsets here stay relative to the line start; each offset between the shortest and
			// longest start match is tried, e.g. start lengths 3 and 5 give 3, 4 and 5.
			while (movingend <= startMatcher.getMatchLength()) {

				// hasMatch below reflects only the last offset tried.
				if (tagMatcher.matchPrefix(line, movingend)) {
					break;
				}

				movingend++;
			}

			// check if requirement id start matches (is there a text)
			if (tagMatcher.hasMatch()) {
				// start position of the requirement id
				int idStart = movingend;

				// search for end position of requirement id
				// start position + id length
				movingend += tagMatcher.getMatchLength();

				// start searching for termination

				if (!endMatcher.isMatchAll()) {
					// Each step widens the ID by one char, and the first step where the whole ID
					// fails the tag ends the rule.
					while (movingend <= totallength) {
						// ensure that on the way to the end the matcher also matches
						// that is more correct in the context of the tag recognition
						if (!tagMatcher.matchRegionEntire(line, idStart, movingend))
							return null;

						// content holds only the ID; movingend then moves past the end marker, so
						// the token text includes it.
						if (endMatcher.matchPrefix(line, movingend)) {
							// end of statement found
							content = TextExtractor.extractText(line, idStart, movingend, true);
							// Eventually update ending
							movingend += endMatcher.getMatchLength();
							break;
						}

						// end of line reached or new line
						if (movingend == totallength || line.charAt(movingend) < 32) {
							// Control characters, tab included, stop the search just as the line
							// end does.
							return null;
						}

						//FIXME endMatcher can match ".,;" and tagMatcher "(TAGX.1"
						movingend++;
					}

				} // No end --> simple implementation
				else {
					// matcher is same logic as endMatcher in YES/NO case

					// Now need to find first matching positions
					tagMatcher.matchRegionLongest(line, idStart, movingend);

					// Option to stop tagMatcher at the first space
					movingend = idStart + tagMatcher.getMatchLength();

					// Stop at the first space after the requirement ID
					if (stopAtSpace) {
						// The scan starts at idStart, and the word end can only shorten the match:
						// a tag match ending at 14 with a space at 9 gives 9, and -1 keeps 14.
						int endPrefix = findWordEnd(line, idStart);
						if (endPrefix >= 0) {
							if (endPrefix <= movingend) {
								movingend = endPrefix;
							}
						}
					}

					content = TextExtractor.extractText(line, idStart, movingend, true);
				} // end else endMatcher.isMatchAll()

				// can be empty, if end pattern is empty as <<>>
				if (content.isEmpty()) {
					// An empty ID yields no token even when both markers matched.
					return null;
				}
			} // end if begTagMatcher
			else {
				return null;
			}

			// The clamp keeps subSequence in bounds; the text starts at 0, so it includes the
			// start marker.
			int eEndPos = Math.min(totallength, movingend);
			 
			// copy text from the last property evaluation
			String text = line.subSequence(0, eEndPos).toString();
		
			LexicalToken tok = new LexicalToken(content, line.getPositionAt(absPos), text, null);
			tok.setType(lexType);
			return tok;

		} // end if lineEmpty or matchesPrefix
		else {
			return null;
		}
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
	private static int findWordEnd(CharSequence buf, int start)
	{
		char a;
		boolean isText;
		char[] array = buf.toString().toCharArray();

		// move to end of set EOS or position after trigger
		for (int i = start; i < array.length; i++) {
			a = array[i];

			// Whitespace is any char up to 32 or NBSP.
			isText = (a > 32 && a != 160 /*nbsp*/);

			// first non whitespace char
			if (isText) {
				i++;

				// find next space
				while (i < array.length) {
					a = array[i];
					if (a <= 32 || a == 160/*nbsp*/) {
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
