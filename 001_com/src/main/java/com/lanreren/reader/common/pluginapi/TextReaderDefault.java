package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.api.RegionInterface;
import com.lanreren.reader.common.implement.ReaderMessages;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.reader.CharInfoImpl;
import com.lanreren.reader.common.implement.reader.CircularBufferImpl;
import com.lanreren.reader.common.implement.reader.ReaderRegion;
import com.lanreren.util.helpers.StringHelper;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;

/**
 * <p>Split the buffer into an implementation specific part in {@link TextReaderDefaultConnector}
 * and a common generic part in this class.
 * The connector is in charge of filling the buffer, the class is in charge of ensuring
 * the buffer operates its cursor properly.
 *  
 */

public class TextReaderDefault implements ReaderText {

	protected File file;	//the single document represented by this reader
	protected CircularBufferImpl buffer;
	protected TextReaderDefaultConnector bridge;
	/**
	 * nextNewLine is relative to the head of the buffer. consume subtracts the removed count to
	 * keep it aligned, and 0 or less means it must be searched again.
	 */
	protected int nextNewLine=-1; // offset of the next end of line flag. -1 if not found yet

	/**
	 * <p> Fill the internal circular buffer with content provided by the connector.
	 * Everything inside the buffer is eligible for seek, read and consume methods.
	 * The connector's readSomething method is called until the buffer holds at least
	 * minLength characters or the connector has no more content.</p>
	 * 
	 * @param minLength
	 * @return
	 * 		true if minLength characters are in the buffer now
	 * 		false otherwise (everything read and no more content to read)
	 * @throws IOException
	 */
	protected boolean fillBuffer(int minLength) throws IOException {

		// A single readSomething call may add up to TextReaderDefaultConnector.MAX_UNIT_LENGTH
		// characters, so the buffer can end up longer than minLength. A minLength of 0 or less
		// returns true without reading.
		while (buffer.length() < minLength) {
			if (!bridge.hasMore()) {
				return false;
			}
			int lastBufferRead = buffer.length();
			bridge.readSomething(buffer);
			assert buffer.length() - lastBufferRead <= TextReaderDefaultConnector.MAX_UNIT_LENGTH : String
					.format("ReaderTextDefaultConnector.readSomething "
							+ "shall not add more than %d characters to the buffer at one time.",
							TextReaderDefaultConnector.MAX_UNIT_LENGTH);
		}
		assert buffer.length() >= minLength;

		return true;
	}
	
	@Override
	public final PositionInterface getPosition() throws IOException {
		// A position of null means there is no content left. The file is attached to each returned
		// position.
		if (!fillBuffer(1))
			return null;
		AbstractPosition output = (buffer.readPositionAt(0));
		output.setFile(file);
		return output;
	}
	
	@Override
	public final PositionInterface getPositionAt(int relativePos) throws IOException {
		if (!fillBuffer(relativePos + 1))
			return null;
		AbstractPosition output =  buffer.readPositionAt(relativePos);
		output.setFile(file);
		return output;
	}
	
	@Override
	public final String read(int readCharNumber) throws IOException {

		// At the end of content the string can be shorter than requested. Consuming its real
		// length keeps the cursor on unread text.
		String subStr = see(readCharNumber).toString();
		consume(subStr.length());
		return subStr;
	}

	@Override
	public final void consume(int consumeCharNumber) throws IOException {

		if (fillBuffer(consumeCharNumber)) {
			// removeUntil takes an inclusive last index. For example, consuming 5 removes offsets
			// 0 to 4.
			buffer.removeUntil(consumeCharNumber - 1);
			nextNewLine -= consumeCharNumber;
		} else {
			// Fewer characters remain than requested, so everything that is left is dropped.
			buffer.removeUntil(buffer.length() - 1);
			nextNewLine -= buffer.length();
		}
	}

	@Override
	public final String readLine() throws IOException {
		String line = seeLine().toString();
		consume(line.length());
		return line;
	}
	
	@Override
	public final CharSequence see(int readCharNumber) throws IOException {
		assert (readCharNumber >= 0);

		// A zero-length request returns at once and never asks the connector for more content.
		if (readCharNumber == 0) {
			return "";
		}

		if (fillBuffer(readCharNumber)) {
			// readSubText takes inclusive bounds, so readCharNumber - 1 is the last offset.
			return buffer.readSubText(0, readCharNumber - 1);
		} else {
			int len = buffer.length();
			if (len == 0)
				return "";
			return buffer.readSubText(0, len - 1);
		}
		
	}

	@Override
	public final CharSequence seeLine() throws IOException {
		return seeLine(0);
	}

	/**
	 * Returns the line starting at relativePos, or an empty string if there is none.
	 */
	public final String seeLine(int relativePos) {
	
		int l = computeLineLength(relativePos);
		if (l > 0)
			return (buffer.readSubText(relativePos, relativePos + l - 1));		
		return "";
	}
	

	@Override
	public Image isImage(int relativePos) throws IOException {
		if( !fillBuffer(relativePos+1))
			return null;
		return buffer.readImageAt(relativePos);
	}

	@Override
	public final boolean isNewBullet(int relativePos) throws IOException {
		if( !fillBuffer(relativePos+1))
			return false;
		return buffer.readFlagAt(relativePos, CircularBuffer.ONEWBULLET);
	}

	@Override
	public final boolean eof() throws IOException {
		// eof is true only when nothing is buffered and the connector has nothing more to deliver.
		return buffer.length()==0 && !bridge.hasMore();
	}

	@Override
	public final boolean isNewLine(int relativePos) throws IOException {
		if( !fillBuffer(relativePos+1))
			return false;
		return buffer.readFlagAt(relativePos, CircularBuffer.ONEWLINE);
	}

	@Override
	public final String getName() {
		return getFile().getName();
	}
	
	@Override
	public final File getFile() {
		return this.file;
	}

	@Override
	public final boolean isReadableExtension(File file) {
		return FilenameUtils.isExtension(file.getPath().toLowerCase(), getExtensions());
	}

	public TextReaderDefault(TextReaderDefaultConnector bridge, int buffercapacity) { // constructor has to be public to allow creation from outside the package
		this.bridge = bridge;
		// The capacity never falls below 153600. A request of 128000 gives 153600, while 200000 is
		// kept as it is.
		int capacity = Math.max(buffercapacity, 153600);
		this.buffer = new CircularBufferImpl(capacity, this.bridge.getInitialPosition());
	}
	
	@Override
	public void closeFile() throws IOException {
		// The connector must close the current file before the field is cleared.
		bridge.closeFile(getFile());

		// flush buffer
		buffer.reset(buffer.capacity(), bridge.getInitialPosition());
		file = null;
		nextNewLine = -1;
	}


	@Override
	public void open(File file) throws IOException, UnsupportedOperationException {		
		this.file = file;
		
		// A null file is allowed. The extension is checked before existence, so a missing file
		// with a wrong extension reports the extension.
		if (this.file != null) {
			if (!FilenameUtils.isExtension(file.getPath().toLowerCase(), this.getExtensions())){
				throw new UnsupportedOperationException(
						String.format(ReaderMessages.getString("R05"), FilenameUtils.getExtension(file.getName())));
			}
			if (!file.exists()){
				throw new FileNotFoundException(file.getPath());
			}
		}
				
		// The reset happens before the connector opens the file, so no content from a previous
		// document stays in the buffer.
		this.buffer.reset(buffer.capacity(), bridge.getInitialPosition());	
		this.nextNewLine = -1;
		this.bridge.open(file);
	
	}
	
	@Override
	public final String[] getExtensions() {
		return this.bridge.getExtensions();
	}
	
	@Override
	public Reader prototype() {		
		// The new reader shares no file or content with this one, only the buffer capacity.
		return new TextReaderDefault(this.bridge.prototype(), this.buffer.capacity());
	}

	@Override
	public final CharInfo getCharInfoAt(int relativePos) throws IOException { 
		if (!fillBuffer(relativePos + 1)) {
			return null;
		}
		CharInfoImpl result = new CharInfoImpl();
		buffer.getCharInfo(relativePos, result);
		return result;
	}

	@Override
	public boolean doesImplement(Features feature) {
		return false;
	}

	@Override
	public final boolean isNewSection(int relativePos) throws IOException {
		if (!fillBuffer(relativePos + 1)) {
			return false;
		}
		return buffer.readFlagAt(relativePos, CircularBuffer.ONEWSECTION);
	}

	@Override
	public final char seeChar(int relativePos) {
		assert (relativePos >= 0);
		try {
			if (!fillBuffer(relativePos + 1))
				return '\uffff';
			return buffer.charAt(relativePos);
		} catch (IOException e) {
			return '\ufffe';
		}
	}

	@Override
	public final String extract(int start, int end) throws IOException {
		// end is exclusive. When content ends first, the result is clipped to what remains.
		if (fillBuffer(end)) {
			return buffer.readSubText(start, end - 1);
		} else {
			return buffer.readSubText(start, buffer.length() - 1);
		}
	}

	@Override
	public final boolean startsWith(String substring, int offset) {
		assert (offset >= 0);
		try {
			if (!fillBuffer(substring.length() + offset))
				return false;
		} catch (IOException e) {
			return false;
		}
		// A match may start on a character with the new-line flag but may not span one. The first
		// character is exempt from the check below. An empty substring matches.
		int si = 0;
		int len = substring.length();
		int len2 = len - 1;
		while (--len >= 0) {
			if ((len < len2) && buffer.readFlagAt(offset, CircularBuffer.ONEWLINE)) {
				return false;
			}
			char bufferChar = buffer.charAt(offset++);
			char substringChar = substring.charAt(si++);
			if (!isWhiteSpaceEquivalent(bufferChar, substringChar) && bufferChar != substringChar)
				return false;
		}
		return true;
	}

	// a non-breaking space and a plain space are considered equal
	private boolean isWhiteSpaceEquivalent(char c1, char c2) {
		// \240 is the non-breaking space.
		return ((c1 == '\240') && (c2 == ' '))
				|| ((c1 == ' ') && (c2 == '\240'));
	}

	protected final int computeLineLength (int relativePos) {

		int res= computeLineLengthInBuffer(relativePos);
		if (res>=0) {
			return res;
		}
		
		// l starts above 1, so a new-line flag on relativePos itself is the start of this line and
		// is not taken as its end.
		int l = 1;
		try {
			for (;;) {
				l++;
				if (!fillBuffer(relativePos + l))
					break;
				if (buffer.readFlagAt(relativePos+l - 1, CircularBuffer.ONEWLINE)) {
					if (l > 1) {
						assert (buffer.readDistance(relativePos + l-1) > 0); // check that buffer is still ok when flags appear at offset>0
						// For example, a flag at relativePos+3 gives a length of 3. The flagged
						// character belongs to the next line.
						return l-1; // we do not take into account the flag itself (i.e. exclude 1+newline) in the line length
					}
				}
			}
		} catch (IOException e) {
			return -1;
		}
		// If content ends without a new-line flag, the line runs to the end of the buffer.
		return buffer.length() - relativePos;
	}
	
	/**
	 * Finds the length of the subtext starting at relativeBasePosition that satisfies the filter,
	 * filling the buffer as needed.
	 * @param filter the region rules to apply
	 * @return the length of the subtext, the rest of the buffer if the content ends first,
	 * or -1 on read failure
	 */
	protected final int computeSubtextLength(int relativeBasePosition,boolean[] filter  ) {
		assert filter.length > 0;
		int res = computeSubtextLengthInBuffer(relativeBasePosition, filter);
		if (res >= 0)
			return res;
		int offset = relativeBasePosition;
		try {
			// The search resumes from the end of what is already buffered, so scanned content is
			// not scanned again.
			offset = Math.max(offset + 1, this.buffer.length());
			while (true) {
				if (!fillBuffer(offset + 1)) {
					return this.buffer.length() - relativeBasePosition;
				}
				res = computeSubtextLengthInBuffer(offset - 1, filter);
				if (res >= 0) {
					// The result is converted back to a length from relativeBasePosition. For
					// example, with a base of 5, offset 40 and res 3, the result is 40 - 1 + 3 - 5
					// = 37.
					return offset - 1 + res - relativeBasePosition;
				}
				// not found in the current buffer content: continue the search after it
				offset = this.buffer.length();
			}
		} catch (IOException e) {
			return -1;
		}
	}
	
	/**
	 * Find the line length in current buffer, set <code>this.nextNewLine</code>
	 * when it is not set yet.
	 * 
	 * @return the line length in current buffer, or -1 if the buffer does not contain
	 *         enough info to make the computation.
	 */
	protected final int computeLineLengthInBuffer(int relativeBasePosition) {
		// The cached offset is reused while it is positive and only searched from offset 1.
		if (nextNewLine <= 0) {
			this.nextNewLine = buffer.searchTag(CircularBuffer.ONEWLINE, 1);
		}
		assert (nextNewLine != 0);
		if (nextNewLine < 0) {
			return -1;
		}
		if (relativeBasePosition < this.nextNewLine) {
			// For example, with nextNewLine at 10 and a base of 4, the line length is 6.
			return this.nextNewLine - relativeBasePosition;
		}
		assert relativeBasePosition >= this.nextNewLine;
		int newposition = relativeBasePosition + 1;
		int foundNewLine = buffer.searchTag(CircularBuffer.ONEWLINE,	newposition);
		if (foundNewLine > 0) {
			return foundNewLine - relativeBasePosition;
		} else {
			return -1;
		}
	}

	/**
	 * Find the subtext length in current buffer for the given filter.
	 * 
	 * @param relativeBasePosition
	 * @param filter
	 * @return the subtext length in current buffer, or -1 if the buffer does not contain
	 *         enough info to make the computation.
	 */
	protected final int computeSubtextLengthInBuffer(int relativeBasePosition,
			boolean[] filter) {
		// filter must have at least 14 entries, because index 13 is read here.
		int tagtosearch = filter[13] ? CircularBuffer.ONEWLINE : 16;
		
		//we set tagtosearch = NEWTEXTUNIT and not NEWLINE because 
		//a period does not necessarily mark the end of a subtext
		//some grammar rules need a lookahead on the next txtunits
		int newposition = relativeBasePosition + 1;
		int pos = buffer.searchTagAndFilter(tagtosearch, newposition, filter);
		if (pos > 0) {
			return pos - relativeBasePosition;
		}
		return -1;
	}

	@SuppressWarnings("static-method")
	@Override
	public final String toString(){
		// Callers must not print this reader or concatenate it into strings, because this throws.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean isNewCell(int relativePos) throws IOException {
		if (!fillBuffer(relativePos + 1)) {
			return false;
		}
		return buffer.readFlagAt(relativePos, CircularBuffer.ONEWCELL); 
	}

	@Override
	public String subFormatBasic(int start, int end) throws IOException {
		while( StringHelper.isBlank(seeChar(start)) ) start++; //remove initial blank line
		if( fillBuffer(end) == false)
			end=buffer.length();

		if( end <= start )
			return "";
		
		int offset;
		// The 3/2 sizing leaves room for the separators and bullets that get inserted.
		StringBuilder sb = new StringBuilder((end-start)*3/2);
		for(offset=start; offset < end; offset++)
		{
			int flags = buffer.readAllFlagsAt(offset);
			// Separators are inserted only after some text has been emitted, so the result never
			// starts with '\n' or '\t'.
			if( sb.length() > 0  )
			{
				// A new line or a new section becomes '\n'. A new cell becomes '\t' only when
				// neither of those applies.
				if( (flags & (CircularBuffer.ONEWLINE|CircularBuffer.ONEWSECTION)) != 0 )
					sb.append('\n');
				else if( (flags & CircularBuffer.ONEWCELL) != 0 )
					sb.append('\t');
			}
			
			if( (flags & CircularBuffer.ONEWBULLET) != 0 )
				if( buffer.length() > 1 && !StringHelper.isBullet(buffer.charAt(offset),buffer.charAt(offset+1)))
					sb.append('\u2022').append(' ');	
			
			sb.append(seeChar(offset));
		}

		//remove final white space chars
		
		for(offset=sb.length()-1; offset > 0; offset--)
			if( !StringHelper.isBlank(sb.charAt(offset)) )
				break;
		sb.setLength(offset+1);
		
		return sb.toString();
	}

	@Override
	public void forEachCharacter(int start, int end, BiConsumer<CharInfo, CharInfo> consumer) throws IOException {

		// end is exclusive and all content up to end must be available, otherwise
		// IndexOutOfBoundsException is thrown.
		if( start < 0 || end <= start || fillBuffer(end) == false)
			throw new IndexOutOfBoundsException();
		
		CharInfoImpl current = buffer.getCharInfo(start, new CharInfoImpl());
		if( (start+1) >= end ) {
			consumer.accept(current, null);
			return;
		}
		
		// Each call receives (current, next), and the last character receives null as next. The
		// CharInfoImpl instances are refilled on later iterations, so a consumer that keeps one
		// must copy it.
		CharInfoImpl previous = new CharInfoImpl();	
		for(int offset=start+1; offset < end; offset++)
		{
			CharInfoImpl next = buffer.getCharInfo(offset,previous);
			consumer.accept(current, next);
			
			//rotating swap of previous, current, next to avoid memory allocation
			previous = current;
			current = next;
		}
		consumer.accept(current, null);
	}
	
	
	@Override
	public final RegionInterface createRegion(int start,int end) {
		assert end >= 0;
		assert start >= 0;
		assert start < end;
		try {
			if (!fillBuffer(end))
				return null;
			// end is exclusive. null means content ended before end or a read failed.
			return (new ReaderRegion(this.buffer, start, end-start));
		} catch (IOException e) {
			return null;
		}
	}
	
	@Override
	public final RegionInterface createRegionToLine(int relativeBasePosition) {
		int linelength = computeLineLength(relativeBasePosition);
		if (linelength >= 0) {
			return (new ReaderRegion(this.buffer, relativeBasePosition, linelength));
		}
		return null;
	}

	@Override
	public final boolean updateRegion(RegionInterface region, int start, int end) {
		assert end >= 0;
		assert start >= 0;
		assert start < end;
		try {
			if (!fillBuffer(end))
				return false;		
			((ReaderRegion)region).update(start, end-start);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public final boolean isNewTextUnit(int relativePos) throws IOException {
		if (!fillBuffer(relativePos + 1)) {
			return false;
		}
		// A literal '\n' starts a text unit even when it carries no flag.
		return (buffer.readFlagAt(relativePos, 13) || buffer.charAt(relativePos)=='\n');
	}
	
	@Override
	public final RegionInterface createRegionToUnit(int relativeBasePosition) {
		try {
			int offset = relativeBasePosition;
			while (true) {
				// The scan starts after relativeBasePosition, so a flag on the base itself does
				// not end the unit. The terminating character is left out of the region.
				++offset;
				if (!fillBuffer(offset+1)) {
					return (new ReaderRegion(this.buffer, relativeBasePosition, this.buffer.length() - relativeBasePosition));	
				}
				if (buffer.readFlagAt(offset, 13) || 
						(buffer.charAt(offset)=='\n')) { //a '\n' also ends the text unit
					return (new ReaderRegion(this.buffer, relativeBasePosition, offset-relativeBasePosition));
				}
			}
		} catch (IOException e) {
			return null;
		}
	}
	
}
