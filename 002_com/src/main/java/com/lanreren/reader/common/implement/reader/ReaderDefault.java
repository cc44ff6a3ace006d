/*
 * Gives lookahead access to a text document that a connector feeds, in chunks, into a circular
 * buffer of characters with per-character flags and positions. Offsets are always relative to the
 * first unconsumed character; fillBuffer pulls more text from the connector only when an offset
 * lies beyond what is buffered, and consume drops characters from the front. The same object also
 * serves as a CharSequence over a region of the buffer chosen by the setRegion methods, whose
 * start and length are shared state that consume, read, open and closeFile reset. A cached offset
 * of the next line break speeds up line lookups and is shifted as characters are consumed.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.ReaderMessages;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.pluginapi.ReaderTextDefaultConnector;
import com.lanreren.util.helpers.StringHelper;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;

public class ReaderDefault implements ReaderText {

	protected File file;
	protected CircularBuffer buffer;
	protected ReaderTextDefaultConnector bridge;
	/**
	 * Length of the region that charAt, subSequence, length and toString expose; zero means no
	 * region is set.
	 */
	protected int charSequenceLength;
	protected int charSequenceStart;
	/**
	 * Cached offset of the next character flagged as a new line, or -1 when unknown; it is lowered
	 * by consume so it stays relative to the buffer start.
	 */
	protected int nextNewLine = -1;

	@Override
	public final PositionInterface getPosition() throws IOException {
		// Nothing left to read yields null rather than a position; the file is attached on each
		// call, so positions carry the currently opened file.
		if (!fillBuffer(1)) {
			return null;
		}
		AbstractPosition p = buffer.readPositionAt(0);
		p.setFile(file);
		return p;
	}

	@Override
	public final PositionInterface getPositionAt(final int index) throws IOException {
		if (!fillBuffer(index + 1)) {
			return null;
		}
		AbstractPosition p = buffer.readPositionAt(index);
		p.setFile(file);
		return p;
	}

	@Override
	public final String read(final int nbChars) throws IOException {
		// Reading clears the region, because consuming shifts the buffer and would leave region
		// offsets pointing at different characters.
		charSequenceLength = 0;
		final String res = see(nbChars).toString();
		consume(res.length()); // see(nbChars) can return less nbChars chars
		return res;
	}

	@Override
	public final void consume(final int nbChars) throws IOException {
		charSequenceLength = 0;
		// If fewer than nbChars remain, everything buffered is dropped instead.
		if (fillBuffer(nbChars)) {
			buffer.discard(nbChars - 1);
			nextNewLine -= nbChars;
		} else {
			buffer.discard(buffer.length() - 1);
			nextNewLine -= buffer.length();
		}
	}

	@Override
	public final String readLine() throws IOException {
		final String res = seeLine().toString();
		consume(res.length());
		return res;
	}

	@Override
	public final CharSequence see(final int nbChars) throws IOException {
		assert nbChars >= 0;
		if (nbChars == 0) {
			return "";
		} else if (fillBuffer(nbChars)) {
			// The end index passed to readSubText is inclusive, so nbChars = 3 reads indices 0 to
			// 2.
			return buffer.readSubText(0, nbChars - 1);
		} else {
			final int bufferLength = buffer.length();
			if (bufferLength == 0) {
				return "";
			} else {
				return buffer.readSubText(0, bufferLength - 1);
			}
		}
	}

	@Override
	public final CharSequence seeLine() throws IOException {
		return seeLine(0);
	}

	/**
	 * Unlike seeLine(), this variant swallows read errors: computeLineLength returns -1 on
	 * failure, giving an empty string.
	 */
	public final String seeLine(final int offset) {
		final int lineLength = computeLineLength(offset);		
		if (lineLength > 0) {
			return buffer.readSubText(offset, offset + lineLength - 1);
		} else {
			return "";
		}
	}
	
	@Override
	public Image isImage(final int offset) throws IOException {
		if (! (fillBuffer(offset + 1))) {
			return null;
		}
		return buffer.readImageAt(offset);
	}

	@Override
	public final boolean isNewBullet(final int offset) throws IOException {
		if (!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.hasFlag(offset, 2);
	}

	@Override
	public final boolean eof() throws IOException {
		// End of file needs both an empty buffer and an exhausted connector, since buffered but
		// unconsumed text still counts.
		return (buffer.length() == 0) && !bridge.hasMore();
	}

	@Override
	public final boolean isNewLine(final int offset) throws IOException {
		if (!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.hasFlag(offset, 4);
	}

	@Override
	public final String getName() {
		return getFile().getName();
	}

	@Override
	public final File getFile() {
		return file;
	}

	@Override
	public final boolean isReadableExtension(final File file) {
		return FilenameUtils.isExtension(file.getPath().toLowerCase(), getExtensions());
	}
	
	@Override
	public Reader prototype() {
		// The copy gets a prototype of the connector and the same buffer capacity, but no opened
		// file or read state.
		return new ReaderDefault(bridge.prototype(), buffer.capacity());
	}

	@Override
	public final CharInfo getCharInfoAt(final int offset) throws IOException {
		if (!fillBuffer(offset + 1)) {
			return null;
		}
		CharInfoImpl res = new CharInfoImpl();
		buffer.getCharInfo(offset, res);
		return res;
	}

	@Override
	public boolean doesImplement(final Features feature) {
		return false;
	}

	@Override
	public final boolean isNewSection(final int offset) throws IOException {
		if (!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.hasFlag(offset, 1);
	}

	@Override
	public final char seeChar(final int offset) {
		assert offset >= 0;
		char res = '\uffff';
		try {
			if (fillBuffer(offset + 1)) {
				res = buffer.charAt(offset);
			}
		} catch (final IOException exc) {
			res = '\ufffe';
		}
		return res;
	}

	@Override
	public final String extract(final int start, final int end) throws IOException {
		// The end is exclusive and clipped to the buffered text when the document is shorter.
		if (fillBuffer(end)) {
			return buffer.readSubText(start, end - 1);
		} else {
			return buffer.readSubText(start, buffer.length() - 1);
		}
	}

	@Override
	public final boolean startsWith(final String pattern, final int offset) {
		assert offset >= 0;

		try {
			if (!fillBuffer(offset + pattern.length())) {
				return false;
			}
		} catch (final IOException exc) {
			return false;
		}

		boolean res = true;
		int index = offset;
		int i = 0;
		final int lastPatternCharIndex = pattern.length() - 1; // all characters but the last one can not be the end of the line
		// The line-break check is skipped on the first pass only, because patternIndex starts at
		// the last index; for pattern "ab" at offset 3, buffer[3] is compared with 'a' unchecked,
		// then flag 4 at index 4 is tested before comparing with 'b'.
		for (int patternIndex = pattern.length(); --patternIndex >= 0;) {
			if (patternIndex < lastPatternCharIndex && buffer.hasFlag(index, 4)) {
				res = false;
				break;
			}
			final char bc = buffer.charAt(index++);
			final char c = pattern.charAt(i++);
			// a no-break space and a plain space match each other
			if (!(((bc == 160) && (c == 32)) || ((bc == 32) && (c == 160)) || (bc == c))) {
				res = false;
				break;
			}
		}

		return res;
	}

	@Override
	public final boolean setRegion(final int nbChars) {
		assert nbChars >= 0;
		charSequenceStart = 0;
		try {
			// On success the region is the first nbChars characters; on failure or a read error
			// the region is emptied.
			if (fillBuffer(nbChars)) {
				charSequenceLength = nbChars;
				return true;
			} else {
				charSequenceLength = 0;
				return false;
			}
		} catch (final IOException exc) {
			charSequenceLength = 0;
			return false;
		}
	}

	@Override
	public final boolean setRegion(final int start, final int end) {
		assert end >= 0;
		assert start >= 0;
		assert start < end;
		try {
			if (fillBuffer(end)) {
				charSequenceLength = end - start;
				charSequenceStart = start;
				return true;
			} else {
				charSequenceLength = 0;
				charSequenceStart = start;
				return false;
			}
		} catch (final IOException exc) {
			charSequenceLength = 0;
			charSequenceStart = start;
			return false;
		}
	}

	@Override
	public final boolean setRegionToEof(final int start) {
		assert start >= 0;
		try {
			// Reads the whole remaining document into the buffer before measuring, so the region
			// ends at the end of the text.
			while (bridge.hasMore()) {
				fillBuffer(buffer.length() + 1);
			}
			charSequenceLength = buffer.length() - start;
			charSequenceStart = start;
			return true;
		} catch (final IOException exc) {
			charSequenceLength = 0;
			charSequenceStart = start;
			return false;
		}
	}

	@Override
	public final boolean setRegionToLine(final int start) {
		final int lineLength = computeLineLength(start);
		if (lineLength > 0) {			
			charSequenceStart = start;
			charSequenceLength = lineLength;
			return true;
		} else {
			// When no line can be measured, both start and length are cleared, unlike
			// setRegion(start, end), which keeps the start.
			charSequenceStart = 0;
			charSequenceLength = 0;
			return false;
		}
	}

	@Override
	public boolean setRegionToSubtext(final int start, final boolean[] charsSet) {
		final int subtextLength = computeSubtextLength(start, charsSet);
		if (subtextLength > 0) {			
			charSequenceStart = start;
			charSequenceLength = subtextLength;
			return true;
		} else {
			charSequenceStart = 0;
			charSequenceLength = 0;
			return false;
		}
	}

	@Override
	public final boolean setRegionToLine() {
		return setRegionToLine(0);
	}

	@Override
	public final int length() {
		return charSequenceLength;
	}

	@Override
	public final CharSequence subSequence(final int start, final int end) {
		assert start >= 0 : "String index out of range: " + start;
		assert end <= length() : "String index out of range: " + end;
		assert end - start >= 0 : "String index out of range: " + (end - start);
		// Offsets here are relative to charSequenceStart, so a region must have been set and its
		// text buffered.
		assert buffer.length() >= (charSequenceStart + end) : "Region must be set before calling subSequence";
		return buffer.readSubText(charSequenceStart + start, charSequenceStart + end - 1);
	}

	@Override
	public final char charAt(final int index) {
		assert index >= 0 : "String index out of range: " + index;
		assert index < charSequenceLength : "String index out of range: " + index;
		assert charSequenceStart + index >= 0;
		assert buffer.length() > charSequenceStart + index : "Call setRegion before charAt";
		return buffer.charAt(charSequenceStart + index);
	}

	@Override
	public final String toString() {
		return subSequence(0, length()).toString();
	}

	/**
	 * Tries to fill the buffer at least nb characters long.
	 * 
	 * @return false if there is no enough characters in the reader. It can be checked by the length() method of the
	 *         buffer.
	 * @throws IOException if a problem occurs when reading the file.
	 */
	protected boolean fillBuffer(final int nb) throws IOException {
		// Loops because the connector may append any amount per call; the assertion caps each call
		// at 128000 characters.
		int l = buffer.length();
		while (l < nb) {
			if (bridge.hasMore()) {
				bridge.readSomething(buffer);
				assert buffer.length() - l <= 128000 : "ReaderTextDefaultConnector.readSomething(CircularBuffer) must not append more than 128000 characters at one time";
				l = buffer.length();
			} else {
				// Returns false with whatever was read still in the buffer, which callers then use
				// through buffer.length().
				return false;
			}
		}
		assert buffer.length() >= nb;
		return true;
	}

	// //
	// Constructor.
	// //

	public ReaderDefault(final ReaderTextDefaultConnector bridge, final int minimumBufferSize) {
		assert bridge != null;
		this.bridge = bridge;
		// The capacity is never below 153600 characters, whatever minimum the caller asks for.
		final int capacity = Math.max(minimumBufferSize, 153600);
		buffer = new CircularBuffer(capacity, this.bridge.getInitialPosition());
	}

	@Override
	public void closeFile() throws IOException {
		bridge.closeFile(getFile());
		// The buffer is reset with its own capacity and the connector's initial position, so the
		// reader can be reused by a later open.
		buffer.reset(buffer.capacity(), bridge.getInitialPosition());
		file = null;
		charSequenceLength = 0;
		charSequenceStart = 0;
		nextNewLine  = -1;
	}

	@Override
	public void open(final File file) throws IOException, UnsupportedOperationException {
		this.file = file;
		// A null file skips validation but still resets the state and is passed on to the
		// connector.
		if (this.file != null) {
			// The path is lowercased before comparison, so the connector's extensions are matched
			// case-insensitively only if they are listed in lower case.
			if (!FilenameUtils.isExtension(file.getPath().toLowerCase(), getExtensions())) {
				throw new UnsupportedOperationException(String.format(ReaderMessages.getString("R05"), FilenameUtils.getExtension(file.getName())));
			}
			if (!file.exists()) {
				throw new FileNotFoundException(file.getPath());
			}
		}
		buffer.reset(buffer.capacity(), bridge.getInitialPosition());
		charSequenceLength = 0;
		charSequenceStart = 0;
		nextNewLine = -1;
		bridge.open(file);
	}

	@Override
	public final String[] getExtensions() {
		return bridge.getExtensions();
	}

	@Override
	public void forEachCharacter(final int start, final int end, final BiConsumer<CharInfo, CharInfo> biFunction)
			throws IOException {
		// The range [start, end) must be non-empty and fully readable, otherwise
		// IndexOutOfBoundsException is thrown.
		if (start < 0 || end <= start || !fillBuffer(end)) {
			throw new IndexOutOfBoundsException();
		}

		// The consumer receives each character paired with the next one, and the last character
		// paired with null.
		CharInfoImpl charInfoI = buffer.getCharInfo(start, new CharInfoImpl());
		if (start + 1 >= end) {
			biFunction.accept(charInfoI, null);
		} else {
			CharInfoImpl charInfoI_plus_1 = new CharInfoImpl();
			// Two CharInfoImpl objects are swapped and refilled in turn, so a consumer must not
			// keep them after the call; for start 0, end 3 the calls are (0,1), (1,2), (2,null).
			for (int i = start + 1; i < end; i++) {
				CharInfoImpl temp = charInfoI;
				charInfoI = buffer.getCharInfo(i, charInfoI_plus_1);
				charInfoI_plus_1 = temp;
				biFunction.accept(charInfoI_plus_1, charInfoI);
			}
			biFunction.accept(charInfoI, null);
		}
	}

	/**
	 * Finds the next line in the buffer and calculates its size without flushing the buffer.
	 * 
	 * Returns -1 if the new line is outside the buffer, i.e. if the line cannot be located with information in buffer
	 * only.
	 * 
	 * If there no more line break, the position
	 * {@link #nextNewLine} is set to -1.
	 * 
	 * @param offset Position from which the line must be found.
	 */
	protected final int computeLineLengthInBuffer(final int offset) {
		// The search starts at index 1 so that a line beginning at offset 0 is not taken as its
		// own end.
		if (nextNewLine <= 0) {
			nextNewLine = buffer.indexOfFlag(4, 1);
		}

		assert nextNewLine != 0;

		if (nextNewLine < 0) {
			return -1;
		} else if (offset < nextNewLine) {
			return nextNewLine - offset;
		} else {
			assert offset >= nextNewLine;
			final int newNewLine = buffer.indexOfFlag(4, offset + 1);
			if (newNewLine > 0) {
				return newNewLine - offset;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Returns the length of the line starting at offset, reading more text when the buffer does not hold the line end.
	 * @param offset
	 * @return -1 if reading fails, otherwise the number of characters in the line (up to the end of the text for the
	 *         last line)
	 */
	protected final int computeLineLength(final int offset) {
		// find the new line
		int explore = 1;

		// The buffer-only search is tried first; reading starts only when it fails.
		int lineLength = computeLineLengthInBuffer(offset);
		if (lineLength >= 0) {
			return lineLength;
		}

		// read the text if we cannot find the new line in the buffer
		try {
			// Grows the lookahead one character at a time: with explore = k, the line ends before
			// offset + k - 1 when that character carries the new-line flag.
			do {
				explore++;
				if (!fillBuffer(offset + explore)) {
					// When the text runs out, the last line extends to the end of the buffer.
					return buffer.length() - offset;
				}
				if ((buffer.hasFlag(offset + explore - 1, 4)) && (explore > 1)) {
					assert buffer.newLineLengthAt(offset + explore - 1) > 0;
					return explore - 1;
				}
			} while (true);
		} catch (final IOException exc) {
		}
		return -1;
	}

	/**
	 * Returns the length of the subtext starting at offset, reading more text when needed; -1 if reading fails.
	 */
	protected final int computeSubtextLength(final int offset, final boolean[] charsSet) {
		assert charsSet.length > 0;

		final int subtextLength = computeSubtextLengthInBuffer(offset, charsSet);
		if (subtextLength >= 0) {
			return subtextLength;
		}

		try {
			// The search resumes near the old buffer end rather than at the offset, since text
			// before it was already scanned.
			int explore = Math.max(offset + 1, buffer.length());
			do {
				if (!fillBuffer(explore + 1)) {
					return buffer.length() - offset;
				}
				final int last = computeSubtextLengthInBuffer(explore - 1, charsSet);
				if (last >= 0) {
					// The result is made relative to offset again: with offset 10, explore 50 and
					// an end found 11 past index 49, the length is 49 + 11 - 10 = 50.
					return explore - 1 + last - offset;
				}
				explore = buffer.length();
			} while (true);
		} catch (final IOException exc) {
		}
		return -1;
	}

	protected final int computeSubtextLengthInBuffer(final int offset, final boolean[] charsSet) {
		// The flag mask searched for depends on entry 13 of charsSet.
		final int end = charsSet[13] ? 4 : 16;
		final int subtextEnd = buffer.findSubtextEnd(end, offset + 1, charsSet);
		if (subtextEnd > 0) {
			return subtextEnd - offset;
		} else {
			return -1;
		}
	}

	@Override
	public boolean isNewCell(final int offset) throws IOException {
		if (!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.hasFlag(offset, 8);
	}

	@Override
	public String extractWithForm(final int offset1, final int offset2) throws IOException {
		int begin = offset1;
		// Leading blanks before offset1 are skipped.
		while ((StringHelper.isBlank(seeChar(begin)))) {
			begin++;
		}
		final int end;
		if (fillBuffer(offset2)) {
			end = offset2;
		} else {
			end = buffer.length();
		}
		if (end <= begin) {
			return "";
		}
		// The capacity is one and a half times the range, leaving room for inserted separators and
		// bullets.
		final StringBuilder sb = new StringBuilder((end - begin) * 3 / 2);
		for (int i = begin; i < end; i++) {
			// flags: 1 new section, 2 list item start, 4 new line, 8 new cell
			final int flags = buffer.flagsAt(i);
			// Separators are only inserted after some text, so the result never starts with a
			// newline or tab.
			if (sb.length() > 0) {
				if (((flags & 1) != 0) || ((flags & 4) != 0)) {
					sb.append('\n');
				} else if ((flags & 8) != 0) {
					sb.append('\t');
				}
			}
			// A bullet and a space are inserted at a list item start unless StringHelper already
			// sees a bullet in the text.
			if (((flags & 2) != 0) && (buffer.length() > 1) && !StringHelper.isBullet(buffer.charAt(i), buffer.charAt(i+1))) {
				sb.append('\u2022').append(' ');
			}
			sb.append(seeChar(i));
		}
		int lastsize = sb.length() - 1;
		// Trailing blanks are trimmed, but the first character is always kept.
		while ((lastsize > 0) && StringHelper.isBlank(sb.charAt(lastsize))) {
			lastsize--;
		}
		sb.setLength(lastsize+1);
		return sb.toString();
	}
	
	@Override
	public int getRegionStartIndex() {
		return charSequenceStart;
	}
}
