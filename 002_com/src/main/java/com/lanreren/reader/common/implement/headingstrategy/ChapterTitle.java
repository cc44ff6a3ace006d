package com.lanreren.reader.common.implement.headingstrategy;

import com.lanreren.util.helpers.StringHelper;

/**
 * Parse chapter string for associated chapter (section) number.
 * 
 */
public class ChapterTitle {
	/**
	 * Create structure from the text.
	 *
	 * @param string
	 *            Text to parse
	 * @param lastNum
	 *            Last detected heading number
	 * @param numFound
	 *            Chapter number to be filled up
	 * @param strategy
	 *            One of existing strategies
	 * @param debugInfo
	 *            Where to store debug information about progress of the string parsing
	 * @return Title part of the string or null if it is not a heading
	 */
	static CharSequence matchHeading(final CharSequence string,
			final HeadingNumber lastNum,
			final HeadingNumber numFound, final a strategy,
			StringBuilder debugInfo) {
		final int len = string.length();
		//  Search start of the number section
		int pos = 0;
		int startPos;
		// debugInfo is cleared on every call, so it only ever describes the latest attempt.
		debugInfo.setLength(0);
		// Skip white whitespaces
		while (pos < len && (string.charAt(pos) == ' ' || string.charAt(pos) == '\t')) {
			pos++;
		}
		if (pos == len) {
			return null;
		}
		startPos = pos;

		// Attempt to parse a string to get just numbers from heading
		while (pos < len && strategy.a(string, pos)) {
			pos++;
		}
		// string does not starts with numbers
		if (startPos == pos) {
			return null;
		}
		// Let the strategy check the numbers against the last heading number
		if (!strategy.a(string.subSequence(startPos,  pos), (lastNum == null) ? null : lastNum.getNumbers(), numFound.getNumbers())) {
			return null;
		}
		// The matching scheme is stored so numFound later formats and increments with it.
		numFound.setNumbering(strategy);
		
		int lastPos = pos;
		// We now figured out it looks like a number. 
		// Next, skip white spaces using ' or \t ..
		while (pos < len && (string.charAt(pos) == ' ' || string.charAt(pos) == '\t')) {
			pos++;
		}
		// A first level number must be followed by a white space
		if (pos == lastPos && numFound.getLevel() == 1) {
			return null;
		}
		// If we do reach end of string, there is no title
		if (pos == len) {
			return null;
		}
		// The title must not start with a control or punctuation character or a dash
		if ((string.charAt(pos)) < '0') {
			return null;
		}
		// The en dash lies above '0', so it needs its own check.
		if ((string.charAt(pos)) == '–') {
			return null;
		}
		startPos = pos;
		// Scan the title up to a control character or a table of contents delimiter
		SCAN: while (pos < len && (string.charAt(pos) >= ' ' || string.charAt(pos) == '\t')) {
			for (int i = 0; i < StringHelper.TOC_DELIMITER.length; i++) {
				if (StringHelper.regionMatches(string, pos, StringHelper.TOC_DELIMITER[i], 0, StringHelper.TOC_DELIMITER[i].length())) {
					debugInfo.append("toc");
					break SCAN;
				}
			}
			pos++;
		}
		// Text left after the scan means a control character or a contents delimiter was hit, so
		// table-of-contents entries are not taken as headings.
		if (pos < len) {
			return null;
		}
		// Add the debug information about origin of the chapter header.
		debugInfo.append("heading ").append(numFound.getLevel());
		return string.subSequence(startPos, pos);
	}

	/**
	 * Test whether the string passed starts a chapter.
	 * Chapter can be both letter or number.
	 * But not classical bullet.
	 * 
	 * @param string
	 *            String to inspect
	 * @return Empty heading number if not a chapter title, otherwise the detected chapter/section number.
	 */
	public static HeadingNumber startsChapter(final String string) {
		HeadingNumber ch;
		// The schemes are tried in a fixed order and the first match wins, so reordering changes
		// how ambiguous strings are numbered.
		ch = new HeadingNumber(string.trim(), a.f);
		if (!ch.isEmpty()) {
			return ch;
		}
		StringBuilder dummy = new StringBuilder();
		if (matchHeading(string, null, ch, a.c, dummy) != null) {
			return ch;
		}
		if (matchHeading(string, null, ch, a.b, dummy) != null) {
			return ch;
		}
		ch = new HeadingNumber(string.trim(), a.e);
		if (!ch.isEmpty()) {
			return ch;
		}
		if (matchHeading(string, null, ch, a.e, dummy) != null) {
			return ch;
		}
		
		// Failed attempts may have written into ch; clear leaves an empty result.
		ch.clear();
		return ch;
	}
}
