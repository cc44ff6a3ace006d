/*
 * Serves a document as a stream of characters by offset from the current read point, pulling text
 * from a TextReaderDefaultConnector into a CircularBufferImpl only when needed. Every query first
 * calls fillBuffer so that the buffer holds enough characters. It then reads a character, a layout
 * flag, an image, a position or a slice at that offset. consume drops characters from the front,
 * so offsets are always relative to the first unconsumed character. open validates the file,
 * resets the buffer and then opens the bridge; closeFile closes the bridge and resets the same
 * state. nextNewLine caches the buffer offset of the next line break between calls.
 */
package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.ReaderMessages;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.reader.CharInfoImpl;
import com.lanreren.reader.common.implement.reader.CircularBufferImpl;
import com.lanreren.reader.common.implement.reader.DocSliceImpl;
import com.lanreren.reader.common.implement.reader.DocSliceStoreBuilderImpl;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;
import org.jspecify.annotations.NonNull;

public class TextReaderDefault implements ReaderText {
	
	/**
	 * Set by open and cleared by closeFile; it is attached to every position handed out, so
	 * positions carry no file before open.
	 */
	protected File file;
	protected @NonNull CircularBufferImpl buffer;
	protected TextReaderDefaultConnector bridge;
	/**
	 * Cached buffer offset of the next character flagged ONEWLINE, searched from offset 1; zero or
	 * negative means unknown. consume shifts it so that it stays relative to the buffer start.
	 */
	protected int nextNewLine = -1;
	
	/**
	 * Ensures that the buffer contains amount characters
	 * if they are available. If the end of text can be reached before
	 * then, then returns false.
	 * 
	 * @param amount the minimal number of characters to be read in the
	 * buffer.
	 * @return true if the buffer contains at least amount characters. If it contains
	 * fewer characters then it means that the end of stream has been reached.
	 * @throws IOException propagated from bridge.
	 */
	protected boolean fillBuffer(int amount) throws IOException {
		// Reads in chunks until the buffer is long enough; each readSomething call is expected to
		// add at most 128000 characters.
		while (buffer.length() < amount) {
			// At end of stream the buffer may keep fewer than amount characters, and callers treat
			// false as "offset not available".
			if(!this.bridge.hasMore()) {
				return false;
			}
			int length = buffer.length();
			bridge.readSomething(buffer);
			assert buffer.length() - length <= 128000
				: String.format("ReaderTextDefaultConnector.readSomething shall not add more than %d"
					+ " characters to the buffer at one time.", Integer.valueOf(128000));
		}
		assert buffer.length() >= amount;
		return true;
	}

	@Override
	public final PositionInterface getPosition() throws IOException {
		// A position is available only while at least one character is buffered; at end of stream
		// this returns null.
		if(!fillBuffer(1)) {
			return null;
		}
		@SuppressWarnings("null")
		AbstractPosition position = buffer.readPositionAt(0);
		position.setFile(this.file);
		return position;
	}

	@Override
	public final PositionInterface getPositionAt(int amount) throws IOException {
		// Offsets are zero-based, so reading at amount needs amount + 1 characters; at offset 4,
		// five must be buffered.
		if(!fillBuffer(amount + 1)) {
			return null;
		}
		@SuppressWarnings("null")
		AbstractPosition position = buffer.readPositionAt(amount);
		position.setFile(this.file);
		return position;
	}

	@Override
	public final void consume(int amount) throws IOException {
		if (fillBuffer(amount)) {
			buffer.removeUntil(amount-1);
			// Keeps the cached line break aligned with the shrunken buffer: a break cached at 10
			// becomes 6 after consuming 4.
			nextNewLine -= amount;
		} else {
			// The stream ended before amount characters, so everything still buffered is dropped
			// instead.
			buffer.removeUntil(buffer.length() - 1);
			nextNewLine -= buffer.length();
		}
	}

	public final String seeLine(int offset) {
		int offsetEnd = computeLineLength(offset);
		if(offsetEnd > 0) {
			// The end argument is the line's last character: a line of length 5 at offset 2 reads
			// indices 2 through 6. A length of 0 or a read error (-1) yields "".
			return buffer.readSubText(offset, offset+offsetEnd-1);
		} else {
			return "";
		}
	}
	
	@Override
	public Image isImage(int offset) throws IOException {
		if(!fillBuffer(offset + 1)) {
			return null;
		}
		return buffer.readImageAt(offset);
	}

	@Override
	public final boolean isNewBullet(int offset) throws IOException {
		if(!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.readFlagAt(offset, CircularBuffer.ONEWBULLET);
	}

	@Override
	public final boolean eof() throws IOException {
		// Characters still in the buffer keep this false even when the bridge has nothing more.
		return buffer.length()==0 && !bridge.hasMore();
	}

	@Override
	public final boolean isNewLine(int offset) throws IOException {
		if(!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.readFlagAt(offset, CircularBuffer.ONEWLINE);
	}
	
	@Override
	public final String getName() {
		return this.getFile().getName();
	}

	@Override
	public final File getFile() {
		return this.file;
	}

	
	/**
	 * Tells whether a file is of correct extension
	 * 
	 * @param file
	 * @return true if a file is of correct extension.
	 */
	@Override
	public final boolean isReadableExtension(File file) {
		return FilenameUtils.isExtension(file.getPath().toLowerCase(),
				this.getExtensions());
	}

	
	public TextReaderDefault(TextReaderDefaultConnector bridge, int maxLength) {
		this.bridge = bridge;
		
		int buflength = maxLength;
		// Capacity never drops below 153600, so maxLength 1000 still gives 153600, leaving room
		// for one full 128000-character read.
		buflength = Math.max(buflength, 153600);

		this.buffer = new CircularBufferImpl(buflength, this.bridge.getInitialPosition());
	}

	@Override
	public void closeFile() throws IOException {
		this.bridge.closeFile(this.getFile());
		// Keeps the current capacity and restores the bridge's initial position; resetting
		// nextNewLine drops the cached break of the discarded text.
		this.buffer.reset(this.buffer.capacity(), bridge.getInitialPosition());
		this.file = null;
		this.nextNewLine = -1;

	}

	@Override
	public void open(File file) throws IOException, UnsupportedOperationException {
		this.file = file;

		// A null file skips both checks; the buffer is still reset and the bridge is opened with
		// null.
		if(this.file != null) {
			if(!FilenameUtils.isExtension(file.getPath().toLowerCase(),
					this.getExtensions())){
				throw new UnsupportedOperationException(String.format(
						ReaderMessages.getString("R05"), FilenameUtils.getExtension(file.getName()))); //$NON-NLS-1$
			}

			if(!file.exists()) {
				throw new FileNotFoundException(file.getPath());
			}
		}

		// The buffer is reset only after the extension and existence checks have passed.
		this.buffer.reset(this.buffer.capacity(), this.bridge.getInitialPosition());
		this.nextNewLine = -1;

		this.bridge.open(file);
	}


	@Override
	public final String[] getExtensions() {
		return this.bridge.getExtensions();
	}

	@Override
	public Reader prototype() {
		// The copy gets the bridge's prototype and the same capacity, but no file; open must be
		// called on it.
		return new TextReaderDefault(bridge.prototype(), buffer.capacity());
	}

	@Override
	public final CharInfo getCharInfoAt(int offset) throws IOException {
		if(!fillBuffer(offset + 1)) {
			return null;
		}
		// A fresh object is filled on every call, so results stay valid after later reads.
		CharInfoImpl charInfoImpl = new CharInfoImpl();
		buffer.getCharInfo(offset, charInfoImpl);
		return charInfoImpl;
	}

	@Override
	public boolean doesImplement(Features cap) {
		return false;
	}
	
	@Override
	public final boolean isNewSection(int offset) throws IOException {
		if (!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.readFlagAt(offset, CircularBuffer.ONEWSECTION);
	}

	@Override
	public final char seeChar(int offset) {
		assert offset >= 0;
		try {
			if (!fillBuffer(offset+1)) {
				return '\uffff';
			}
			return buffer.charAt(offset);
		} catch (IOException e) {
			return '\ufffe';
		}
	}

	@Override
	public final boolean startsWith(String text, int offset) {
		assert offset >= 0;
		try {
			// Needs offset + text.length() characters; a shorter stream cannot match.
			if(!fillBuffer(text.length() + offset)) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		final int length = text.length();
		int i = 0;
		int remaining = length;
		final int lastIndex = remaining - 1;
		while (--remaining >= 0) {
			// A match may start on a new line but not cross one. Matching "ab" fails if 'b'
			// carries the ONEWLINE flag, while an 'a' carrying it is accepted.
			if(remaining < lastIndex && buffer.readFlagAt(offset, CircularBuffer.ONEWLINE)) {
				return false;
			}
			char c1 = buffer.charAt(offset++);
			char c2 = text.charAt(i++);
			// consider nbsp and space the same
			if (!((c1 == '\u00a0' && c2 == ' ') || (c1 == ' ' && c2 == '\u00a0'))) {
				if (c1 != c2) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Looks for the line size, using the buffer and adding more text.
	 * @param offset.
	 * @return the line length, the remaining length if the end of the file
	 * is reached first, or -1 on a read error.
	 */
	protected final int computeLineLength(final int offset) {
		// The cached break answers most calls without reading; the loop below runs only when no
		// break is buffered.
		int sizeInBuffer = computeLineLengthInBuffer(offset);
		if(sizeInBuffer >= 0) {
			return sizeInBuffer;
		}
		
		int curOffset = 1;
		try {
			for(;;) {
				// curOffset reaches 2 before the first check, so the first flag tested is at
				// offset + 1. With offset 0 and a break at 3, the loop stops when curOffset is 4
				// and returns 3.
				curOffset++;
				if(!fillBuffer(offset + curOffset)) {
					// No break before end of stream: the line runs to the end of the buffered
					// text.
					return buffer.length() - offset;
				}
				if(buffer.readFlagAt(offset + curOffset - 1, CircularBuffer.ONEWLINE)) {
					if(curOffset>1) {
						break;
					}
				}
			}
		} catch (IOException e) {
			return -1;
		}

		assert buffer.readDistance(offset + curOffset - 1) > 0;

		return curOffset - 1;
	}
	
	/**
	 * Looks for the subtext size, using the buffer and adding more text.
	 * @param offset.
	 * @return the subtext length, the remaining length if the end of the file
	 * is reached first, or -1 on a read error.
	 */
	protected final int computeSubtextLength(final int offset, boolean[] breakchars) {
		assert breakchars.length > 0;
		final int sizeInBuffer = computeSubtextLengthInBuffer(offset, breakchars);
		if(sizeInBuffer >= 0) 
			return sizeInBuffer;

		try {
			// no line break in the buffer, let's add more text
			int curOffset = Math.max(offset + 1, buffer.length());
			for(;;) {
				if(!fillBuffer(curOffset + 1)) {
					return buffer.length() - offset;
				}
				// The search begins at curOffset, and the result is turned back into a length from
				// offset. With offset 5, buffer length 100 and subp 7, the break is at 106 and 101
				// is returned.
				int subp = computeSubtextLengthInBuffer(curOffset - 1, breakchars);
				if (subp < 0) {
					curOffset = buffer.length();
				} else {
					return curOffset - 1 + subp - offset;
				}
			}
		} catch (IOException e) {
			return -1;
		}
	}
	
	protected final int computeLineLengthInBuffer(int offset) {
		
		// terminator has been consumed
		if(nextNewLine <= 0) {
			// looks for the following line break in the data buffer
			nextNewLine = buffer.searchTag(CircularBuffer.ONEWLINE, 1);
		} 
		assert nextNewLine != 0;
		// no line break in the data buffer
		if (nextNewLine < 0) {
			return -1;
		}
		// Inside the cached line the length is a subtraction: a break at 12 and offset 4 give 8.
		if(offset<nextNewLine) {
			
			assert nextNewLine > offset;
			final int line = nextNewLine - offset;
			assert line > 0;
			return line;
		} else {
			// offset is beyond the known line break, search the next one
			assert offset >= nextNewLine;
			// Past the cached break a fresh search runs from offset + 1, and the cache is left
			// unchanged.
			final int sub = buffer.searchTag(CircularBuffer.ONEWLINE, offset + 1);
			if(sub > 0) {
				return sub - offset;
			}
		}
		return -1;
	}
	
	/**
	 * Looks for the sub-text size, using the buffer only.
	 * @param offset.
	 * @return -1 if no break is found in the buffer.
	 */
	protected final int computeSubtextLengthInBuffer(final int offset,  boolean[] breakchars) {
		// breakchars must have at least 14 entries, because index 13 selects which tag value is
		// searched.
		final int breakChar = breakchars[13] ? CircularBuffer.ONEWLINE : 32;
		final int subBreakCharPos = buffer.searchTagAndFilter(breakChar, offset + 1, breakchars);
		if(subBreakCharPos > 0) {
			assert subBreakCharPos > offset;
			return subBreakCharPos - offset;
		}
		return -1;
	}

	@Override
	public final String toString() {
		// Any string concatenation or logging of a reader throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isNewCell(int offset) throws IOException {
		if(!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.readFlagAt(offset, CircularBuffer.ONEWCELL);
	}
	
	@Override
	public boolean isMergedCellPlaceholder(int offset) throws IOException {
		if(!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.readFlagAt(offset, CircularBuffer.OMERGEDCELL);
	}

	@Override
	public boolean isSameCell(int offset) throws IOException {
		if(!fillBuffer(offset + 1)) {
			return false;
		}
		return buffer.readFlagAt(offset, CircularBuffer.OSAMECELL);
	}

	@Override
	public void forEachCharacter(int startOffset, int endOffsetExclusive,
			BiConsumer<CharInfo, CharInfo> consumer)
			throws IOException {
		// The whole range must be buffered; a partly available range throws rather than delivering
		// what exists.
		if (startOffset < 0 || endOffsetExclusive <= startOffset
				|| !fillBuffer(endOffsetExclusive)) {
			throw new IndexOutOfBoundsException();
		}
		
		// The consumer receives (current, next) pairs and finally (last, null), so a one-character
		// range gets a single (first, null) call.
		CharInfoImpl prevCi = buffer.getCharInfo(startOffset, new CharInfoImpl());

		if (startOffset + 1 >= endOffsetExclusive) {
			consumer.accept(prevCi, null);
			return;
		}
		// Only two CharInfoImpl objects alternate, each refilled in turn, so a consumer that keeps
		// one sees it change on later calls.
		CharInfoImpl curCi = new CharInfoImpl();
		for (int offset = startOffset + 1; offset < endOffsetExclusive; offset++) {
			CharInfoImpl nextCi = buffer.getCharInfo(offset, curCi);
			consumer.accept(prevCi, nextCi);
			// flip info
			CharInfoImpl z = prevCi;
			prevCi = nextCi;
			curCi = z;
		}
		consumer.accept(prevCi, null);
	}

	@Override
	public @NonNull DocSlice getSlice(int offset, int end) throws IOException {
		assert end >= 0;
		assert offset >= 0;
		assert offset <= end;
		// If the stream ends early, the slice holds whatever remains from offset, or is empty when
		// offset is at or past the buffered end.
		if(!fillBuffer(end)) {
			int size = Math.max(0, buffer.length() - offset);
			if(size == 0) {
				return DocSlice.empty();
			}
			return new DocSliceImpl(buffer, offset, size);
		} else {
			int size = end - offset;
			assert size >=0;
			return new DocSliceImpl(buffer, offset, size);
		}
	}
	
	@Override
	public @NonNull DocSlice getSliceLimited(int offset, int end, int maxPaymentSize,
			@NonNull String cut) throws IOException {
		assert end >= 0;
		assert offset >= 0;
		assert offset <= end;
		assert maxPaymentSize >= cut.length();
		if (maxPaymentSize < cut.length()) {
			throw new IllegalArgumentException(
					"Maximum length must be greater than oversize marker length.");
		}
		if( offset == end) {
			return DocSlice.empty();
		}
		int size = end - offset;
		// Oversize slices only need offset + maxPaymentSize characters buffered, not the whole
		// requested range.
		boolean isOversize = size >= maxPaymentSize;
		boolean hasMore = fillBuffer(isOversize ? offset + maxPaymentSize : end);
		int sliceLength = Math.max(0, buffer.length() - offset);
		if(sliceLength == 0) { 
			return DocSlice.empty();
		}
		
		DocSliceStoreBuilderImpl docSliceStoreBuilderImpl = new DocSliceStoreBuilderImpl();
		// With maxPaymentSize 100 and cut "...", 97 buffered characters are followed by "..." for
		// 100 in total. If the stream ends first, the else branch returns the available text
		// without the marker.
		if(isOversize && hasMore) {
			int oversizeCut = maxPaymentSize - cut.length();
			docSliceStoreBuilderImpl.addBufferText(buffer,
					offset,
					offset + oversizeCut);
			return docSliceStoreBuilderImpl
					.addText(cut)
					.toSlice();
		} else {
			docSliceStoreBuilderImpl.addBufferText(buffer,
					offset,
					offset + Math.min(size, sliceLength));
			return docSliceStoreBuilderImpl.toSlice();
		}
	}
	
	@Override
	public @NonNull DocSlice getSliceToLine(int offset) throws IOException {
		// -1 from a read error gives an empty slice; reaching end of stream gives the rest of the
		// text.
		int sizeToLineEnd = computeLineLength(offset);
		if(sizeToLineEnd >= 0) {
			return new DocSliceImpl(buffer, offset, sizeToLineEnd);
		}
		return DocSlice.empty();
	}

	@Override
	public final boolean isNewTextUnit(int offset) throws IOException {
		if(!fillBuffer(offset + 1)) {
			return false;
		}
		// 13 is ONEWSECTION | ONEWLINE | ONEWCELL (1 + 4 + 8); a plain '\n' character also starts
		// a unit.
		return buffer.readFlagAt(offset, 13)
				|| buffer.charAt(offset) == '\n';
	}
	
	@Override
	public @NonNull DocSlice getSliceToUnit(int offset) throws IOException {
		int endOffset = offset;

		for(;;) {
			// Scanning starts after offset, so the unit's own start marker does not end it.
			++endOffset;
			if(!fillBuffer(endOffset + 1)) {
				return new DocSliceImpl(buffer, offset, buffer.length() - offset);
			}
			if(buffer.readFlagAt(endOffset, 13)
					|| buffer.charAt(endOffset) == '\n') {
				return new DocSliceImpl(buffer, offset, endOffset - offset);
			}
		}
	}
}
