package com.lanreren.parser;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.position.ChapterPosition;
import com.lanreren.readers.TextExtractor;
import com.lanreren.util.regex.MatcherFactory;
import com.lanreren.util.regex.PatternMatcher;

import java.io.IOException;

/**
 * Looks for headings to create requirements to cover.
 * 
 */
final class HeadingRule extends LexicalRule
{
	/** Last chapter for detection of chapter borders */
	private String lastChapter;
	
	/** Pattern to identify possible chapters */
	private PatternMatcher chapterPattern = MatcherFactory.create("([A-Z0-9]{2,8}#\\d*)|([A-Z0-9]{2,8}#[A-Z0-9]{0,4})|(([A-Z0-9]{2,8})?(\u00a7\\d*)?\u00a7[-\\w\\d]?[\\.\\w\\d]*(#\\d*)?)", true);
	
	/** prefix */
	private String prefix;
	
	
	/**
	 * Initializes a new HeadingRule.
	 * @param prefix Prefix for the auto generated IDs.
	 * @throws AppException Compile error
	 */
	HeadingRule(String prefix) throws AppException
	{
		// chapterPattern is compiled in the field initializer, which runs before this body, so a
		// failed compile is caught here.
		this.prefix = prefix;
		if (chapterPattern == null)
			throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
	}
	
	
	@Override
	protected final LexicalToken match(ReaderText line, int absPos) throws IOException, AppException
	{
		PositionInterface pose = line.getPositionAt(absPos);
		// chapters disabled or chapters not supported
		if (!(pose instanceof ChapterPosition)) {
			return null;
		}

		ChapterPosition pos = (ChapterPosition) pose;

		// Only the position that opens a new section can produce a token.
		if (line.isNewSection(absPos)) {
			String newChapter;

			newChapter = pos.getChapter().toString();
			
			// test if the new chapter has to be added at all
			if (!chapterPattern.matchEntire(newChapter)) { // malformed chapter identifiers are ignored)
				return null;
			}
							
			// the first new section yields the requirement statement
			if (lastChapter == null) {
				lastChapter = newChapter;
				LexicalToken tok = new LexicalToken(OutFactory.getInstance().createStringExt(prefix + lastChapter), pos, "", null);
				tok.setType(LexicalType.LEXICAL_STATEMENT);
				return tok;
			}
	
			// extract text	
			// restrict matching on the current textline
			line.setRegionToLine(absPos);

			StringExtMutable text = TextExtractor.extractText(line, 0, line.length(), false);
			StringExtMutable statement;
			// A non-empty title replaces the line text as statement; the line text is still the
			// token text.
			if (pos.getTitle() != null && pos.getTitle().length() > 0) {
				statement = OutFactory.getInstance().createStringExt(pos.getTitle());
			} else {
				statement = text;
			}
			
			// return new paragraph
			LexicalToken tok = new LexicalToken(statement, pos, text, null);
			tok.setType(LexicalType.LEXICAL_PARAGRAPH);
			
			lastChapter = null;
			
			return tok;
		}
		
		return null;
	}


	@Override
	protected final char computeTriggerChar()
	{
		return '\ufffe'; // no triggerchar here all has to be checked
	}
}
