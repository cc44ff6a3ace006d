/*
 * Turns a character range of a region or a text reader into a styled string, trimming at each end
 * the blanks that carry no image. In every method, end is exclusive and the style name comes from
 * the font at a start position. extractRegionText and extractText return a new StringExtMutable.
 * appendText fills an empty buffer the caller passes in, character by character, adding newlines,
 * tabs and bullet markers from the character flags, plus image digests.
 */
package com.lanreren.reader;

import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.api.RegionInterface;
import com.lanreren.util.DigestImage;
import com.lanreren.util.helpers.StringHelper;

import java.io.IOException;

public class TextExtractor {

	public static StringExtMutable extractRegionText(RegionInterface regionText, int start, int end,
			boolean stripWhitespace) throws IOException {
		StringExtMutable result;

		// end is exclusive, so lastIndex is the last included position; for example start 3 and
		// end 8 cover positions 3 to 7.
		int lastIndex = end - 1;
		int startIndex = start;
		int endIndex = lastIndex;

		if (stripWhitespace) {
			// A blank character is stripped only when it has no image, so a blank carrying an
			// image stops the scan.
			while (startIndex <= endIndex && (StringHelper.isBlank(regionText.charAt(startIndex))
					&& regionText.getImageAt(startIndex) == null))
				startIndex++;
			while (endIndex > 0 && (StringHelper.isBlank(regionText.charAt(endIndex))
					&& regionText.getImageAt(endIndex) == null))
				endIndex--;
		}

		if (endIndex < startIndex) {
			// Only whitespace, fully stripped
			result = OutFactory.getInstance().createStringExt();
		} else {
			// endIndex is inclusive, so subSequence gets endIndex + 1 as its exclusive end.
			result = OutFactory.getInstance().createStringExt(regionText.subSequence(startIndex, endIndex + 1));

			FontInfo fontInfo = regionText.getFontAt(startIndex);
			if (fontInfo != null)
				result.setStyleName(fontInfo.getFontStyleName());
		}
		return result;
	}

	public static StringExtMutable extractText(ReaderText readerText, int previousLength, int start, int end,
			boolean stripWhitespace) throws IOException {
		StringExtMutable result;

		int lastIndex = end - 1;
		int startIndex = start;
		int endIndex = lastIndex;

		// Unlike the other two methods, this one trims whether or not stripWhitespace is set.
		while (startIndex <= endIndex && (StringHelper.isBlank(readerText.seeChar(startIndex))
				&& readerText.isImage(startIndex) == null))
			startIndex++;

		while (endIndex > 0 && (StringHelper.isBlank(readerText.seeChar(endIndex))
				&& readerText.isImage(endIndex) == null))
			endIndex--;

		if (endIndex < startIndex) {
			// Only whitespace, fully stripped
			result = OutFactory.getInstance().createStringExt();
		} else {
			result = OutFactory.getInstance().createStringExt(readerText.subFormatBasic(startIndex, endIndex + 1));

			// The style comes from the first kept character's font; a missing CharInfo or FontInfo
			// leaves the style unset.
			CharInfo charInfo = readerText.getCharInfoAt(startIndex);
			if (charInfo != null) {
				FontInfo fontInfo = charInfo.getFontInfo();
				if (fontInfo != null)
					result.setStyleName(fontInfo.getFontStyleName());
			}
		}
		return result;
	}

	public static void appendText(ReaderText readerText, int startPage, int endPage, StringExtMutable strBuf,
			boolean stripWhitespace, boolean ignoreBulletsAndNumbers) throws IOException {
		// strBuf must be empty on entry, because the newline rule below uses its length to detect
		// the first line.
		assert strBuf.length() == 0;

		int startIndex = startPage;
		int endIndex = endPage - 1;

		if (stripWhitespace) {
			while (startIndex <= endIndex && (StringHelper.isBlank(readerText.seeChar(startIndex))
					&& readerText.isImage(startIndex) == null))
				startIndex++;
			while (endIndex > 0 && (StringHelper.isBlank(readerText.seeChar(endIndex))
					&& readerText.isImage(endIndex) == null))
				endIndex--;
		}

		if (endIndex < startIndex) {
			// Nothing left after stripping
			return;
		}

		readerText.forEachCharacter(startIndex, endIndex + 1, (charInfo, nextCharInfo) -> {
			char inChar = charInfo.getCharacter();
			// A section or line start adds a newline, except at the very start of the buffer
			// unless ignoreBulletsAndNumbers is set; a cell start adds a tab instead.
			if (charInfo.isNewSection() || charInfo.isNewLine()) {
				if (ignoreBulletsAndNumbers || strBuf.length() > 0)
					strBuf.append('\n');
			} else if (charInfo.isNewCell()) {
				strBuf.append('\t');
			}

			// A bullet and a space are added only when a next character exists and
			// StringHelper.isBullet rejects the pair.
			if (charInfo.isNewBullet() &&
					nextCharInfo != null && !StringHelper.isBullet(inChar, nextCharInfo.getCharacter())) {
				strBuf.append('\u2022');
				strBuf.append(' ');
			}

			strBuf.append(inChar);

			// An image attached to a character follows it as a DigestImage.
			if (charInfo.getImage() != null)
				strBuf.append(new DigestImage(charInfo.getImage()));
		});

		FontInfo fontInfo;
		// The style is read at startPage, the untrimmed start, not at startIndex.
		if ((fontInfo = readerText.getCharInfoAt(startPage).getFontInfo()) != null)
			strBuf.setStyleName(fontInfo.getFontStyleName());
	}
}
