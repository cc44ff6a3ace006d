package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.position.ChapterPosition;

import java.awt.Image;
import java.nio.BufferOverflowException;

/**
 * A circular buffer optimized for efficiency. Besides the characters it stores
 * tags, images, positions, distances and font information for every entry.
 * <p>
 * <b>All positions passed to buffer must be prototypes!</b>
 * 
 */
public final class CircularBuffer {

	/**
	 * Per-entry flag bits kept in tags. Each is a distinct power of two, so several can be OR-ed
	 * into one entry. OSTANDARD means no flag.
	 */
	public final static int OSTANDARD = 0;
	public final static int ONEWSECTION = 1;
	public final static int ONEWBULLET = 2;
	public final static int ONEWLINE = 4;
	public final static int ONEWCELL = 8;
	public final static int OUNUSED = 16;

	public final FontInfoFactory getFontFactory() {
		return fontFactory;
	}

	public final CharInfoFactory getCharFactory() {
		return charFactory;
	}

	/**
	 * Creates a new {@code CircularBuffer} with at least the specified
	 * capacity. In fact the initialized capacity is {@code 2^n-1}, as one
	 * slot of the underlying arrays is always left unused to tell a full
	 * buffer from an empty one.
	 * 
	 * @param capacity
	 *            the minimum capacity of the buffer. In fact the initialized
	 *            capacity is {@code 2^n-1}, where {@code n} is the smallest
	 *            integer ({@code n>=2}) s.t. {@code 2^n>=capacity+1}
	 * @param position
	 *            the start position
	 */
	public CircularBuffer(int capacity, AbstractPosition position) {
		init(capacity, position);
	}

	/**
	 * Initializes the member variables of this class. The capacity is
	 * {@code 2^n-1}, where {@code n} is the smallest integer ({@code n>=2})
	 * s.t. {@code 2^n>=capacity+1}. If {@code chars==null} or
	 * {@code chars.length!=2^n}, then new buffers are allocated, otherwise
	 * the existing ones are reused.
	 * 
	 * @param capacity
	 *            the minimum capacity of the buffer
	 * @param pos2
	 *            the start position
	 */
	final void init(int capacity, AbstractPosition pos2) {
		// n starts at 2, so the arrays hold at least 4 slots (capacity 3) even for a capacity of 0
		// or less. Example: capacity 10 needs 2^n >= 11, so n=4, size 16, capacity 15.
		int n = 2;

		while ((1 << n) < capacity + 1) {
			++n;
		}

		this.size = (1 << n);
		// The +1 turns the inclusive tail into a count and the +size keeps tail-head+lengthBias
		// positive before masking.
		this.lengthBias = size + 1;
		this.mask = size - 1;

		// Arrays and both factories are kept when the size matches, so cached font infos survive a
		// re-init. Old entries are not cleared; they just fall outside head..tail.
		if ((chars == null) || (chars.length != size)) {
			this.chars = new char[size];
			this.tags = new char[size];
			this.images = new Image[size];
			positions = new AbstractPosition[size];
			distances = new int[size];
			this.fontInfos = new FontInfoImpl[size];
			this.fontFactory = new FontInfoFactory();
			this.charFactory = new CharInfoFactory();
		}
		this.head = 0;
		// tail one slot before head marks the buffer empty; the first append advances tail to slot
		// 0.
		this.tail = this.size - 1;
		distanceCounter = 0;
		this.position = pos2;
	}

	/**
	 * Appends the passed character to buffer.
	 * 
	 * @param value
	 *            the passed character
	 */

	public final void append(Character value, boolean addBullet,
			boolean addOneLine, boolean addOneSection) {
		int flag = 0;
		if (addOneSection) {
			flag = CircularBuffer.ONEWSECTION;
		}
		if (addBullet) {
			flag = flag | CircularBuffer.ONEWBULLET;
		}
		if (addOneLine) {
			flag = flag | CircularBuffer.ONEWLINE;
		}

		append(value, flag);
	}

	public final void append(Character value, int hasLine) {
		assert (position != null) : "The position must be set before appending";

		// Stop at size-1 entries: with all size slots filled, tail would sit just before head and
		// length() would read 0, the same as an empty buffer.
		if ((this.length() + 1) >= this.size) {
			throw new BufferOverflowException();
		}

		this.tail = this.advance(this.tail, 1);
		// value is unboxed here, so a null Character throws NullPointerException.
		this.chars[this.tail] = value;
		this.images[this.tail] = null;
		// tags is a char array, so flag values must fit in 16 bits.
		this.tags[tail] = (char) hasLine;

		// Every entry appended until the next setPosition gets this same position object; the
		// distances tell the entries apart.
		this.positions[this.tail] = position;
		// The distance is the entry's ordinal since init and keeps increasing across discardTo.
		distances[this.tail] = distanceCounter++;
		this.fontInfos[tail] = null;
	}

	/**
	 * Appends the passed image to the buffer.
	 * 
	 * @param value
	 *            the passed image
	 */
	public final void append(Image value, int hasLine) {
		assert (position != null) : "The position must be set before appending";

		if ((this.length() + 1) >= this.size) {
			throw new BufferOverflowException();
		}

		this.tail = this.advance(this.tail, 1);
		// An image takes one slot with a blank character, so text reads show a space in its place.
		this.chars[this.tail] = ' ';
		this.images[this.tail] = value;
		this.tags[tail] = (char) hasLine;
		this.positions[this.tail] = position;
		distances[this.tail] = distanceCounter++;
		this.fontInfos[tail] = null;

	}

	public final void append(String value, boolean addBullet,
			boolean addOneLine, boolean addOneSection) {
		int flag = 0;
		if (addOneSection) {
			flag = CircularBuffer.ONEWSECTION;
		}
		if (addBullet) {
			flag = flag | CircularBuffer.ONEWBULLET;
		}
		if (addOneLine) {
			flag = flag | CircularBuffer.ONEWLINE;
		}

		append(value, flag, null);
	}

	/**
	 * Appends the passed string to the buffer.
	 * 
	 * @param value
	 *            the passed string
	 */
	public final void append(String value, int hasLine) {
		append(value, hasLine, null);
	}

	public final void append(String value, int hasLine, FontInfo fontInfo) {
		assert (position != null) : "The position must be set before appending";
		assert (!value.isEmpty()) : "Cannot append empty string";

		// The whole string is checked up front, so it goes in entirely or not at all.
		if ((this.length() + value.length()) >= this.size) {
			throw new BufferOverflowException();
		}
		this.tail = this.advance(this.tail, 1);
		this.chars[this.tail] = value.charAt(0);
		this.images[this.tail] = null;
		// Only the first character carries the flags; the rest get 0, so one string marks a single
		// new line, section or bullet.
		this.tags[tail] = (char) hasLine;
		this.positions[this.tail] = position;
		distances[this.tail] = distanceCounter++;
		// fontInfo must be a FontInfoImpl or null, otherwise the cast throws ClassCastException.
		// All characters of the string share it.
		this.fontInfos[tail] = (FontInfoImpl) fontInfo;

		for (int i = 1; i < value.length(); i++) {
			this.tail = this.advance(this.tail, 1);

			this.chars[this.tail] = value.charAt(i);
			this.images[this.tail] = null;
			this.tags[tail] = 0;
			this.positions[this.tail] = position;
			distances[this.tail] = distanceCounter++;
			this.fontInfos[tail] = (FontInfoImpl) fontInfo;
		}
	}

	/**
	 * Returns the number of characters stored in this circular buffer.
	 * 
	 * @return the length
	 */
	public final int length() {
		// Example: size 16, head 14, tail 1 gives (1-14+17)&15 = 4 entries in slots 14, 15, 0, 1.
		// Empty (tail = head-1) gives 16&15 = 0.
		return (this.tail - this.head + this.lengthBias) & this.mask;
	}

	/**
	 * Advances {@code index} by {@code amount}. The counting is circular.
	 * 
	 * @param index
	 * @param amount
	 * @return the advanced index
	 */
	private int advance(int index, int amount) {
		// Works only because size is a power of two; the mask wraps the index into 0..size-1.
		return (index + amount) & this.mask;
	}

	/**
	 * Reads characters of the string from the specified {@code begin} to the
	 * specified {@code end} from the circular buffer into the specified string
	 * builder {@code builder} and returns the number of characters read.
	 * 
	 * @param begin
	 *            the given start index, inclusive
	 * @param end
	 *            the given end index, inclusive
	 * @param builder
	 *            the string builder storing the result
	 * @return the number of characters actually read. This is less than the
	 *         requested number if the end of the buffer has been reached.
	 */
	public final int readSubText(int begin, int end, StringBuilder builder) {
		// Indexes are logical offsets from head. Characters are appended to builder without
		// clearing it.
		if (begin > end) {
			return 0;
		}

		int max = end;

		assert (begin <= end);
		if (max >= this.length()) {
			max = this.length() - 1;
		}
		// tail-head is -1 or mask only when the buffer is empty, i.e. tail sits just before head,
		// including head 0 with tail size-1.
		int empty = tail - head;
		if ((empty == -1) || (empty == mask)) {
			return 0;
		}
		// tail < head means the stored run wraps; the request wraps only if its last slot head+max
		// passes the array end.
		if ((empty < 0) && (head + max >= size)) { // the range wraps around the end of the arrays
			if (head + begin < size) { // e.g. begin,end= 3,9
				assert (head + max >= size);
				// Example: size 16, head 12, begin 3, end 9 copies slot 15 (1 char), then slots
				// 0..5 (6 chars), 7 in all.
				builder.append(chars, head + begin, size - head - begin);
				builder.append(chars, 0, max - size + head + 1);
			} else { // e.g. begin,end=11,15
				// Both ends lie past the array end, so begin maps to slot head+begin-size.
				builder.append(chars, begin - (size - head), max - begin
						+ 1);
			}
		} else { // the range is contiguous
			builder.append(chars, head + begin, max + 1 - begin);
		}

		return max - begin + 1;
	}

	/**
	 * Gets the image at the given index.
	 * 
	 * @param idx
	 *            the index
	 * @return the image
	 */
	final Image imageAt(int idx) {
		assert (idx >= 0);
		assert (idx < this.length());

		return this.images[this.advance(this.head, idx)];
	}

	/**
	 * Tests whether any of the given flags is set at the given index.
	 * 
	 * @param idx
	 *            the index
	 * @param flag
	 *            the flags to test
	 * @return {@code true} if one of the flags is set; and {@code false}
	 *         otherwise
	 */
	final boolean hasFlag(int idx, int flag) {
		assert (idx >= 0);
		assert (idx < this.length());
		// True if at least one bit of flag is set on the entry.
		if ((tags[advance(head, idx)] & flag) != 0) {
			return true;
		} else {
			return false;
		}

	}

	final int flagsAt(int idx) {
		assert (idx >= 0);
		assert (idx < this.length());
		return tags[advance(head, idx)];

	}

	public final void writeNewSectionAt(int index) {
		assert (index >= 0);
		assert (index < this.length());
		char cTag = tags[advance(head, index)];
		// Adds the section bit and keeps the bits already set.
		tags[advance(head, index)] = (char) (cTag | ONEWSECTION);
	}

	final int distanceAt(int index) {
		assert (index >= 0);
		assert (index < this.length());
		return distances[advance(head, index)];
	}

	/**
	 * Returns the position at the given index.
	 * 
	 * @param idx
	 *            the index
	 * @return the position
	 */
	public final AbstractPosition readPositionAt(int idx) {
		assert (idx >= 0);
		assert (idx < this.length());
		idx = this.advance(this.head, idx);
		AbstractPosition pos = positions[idx];
		if (pos != null) {
			// setDistance acts on what prototype() returns, not on the stored position, which is
			// shared by every entry appended while it was current.
			pos = pos.prototype();
			pos.setDistance(distances[idx]);
		}
		return pos;
	}

	public final void writePositionAt(int idx, ChapterPosition pos) {
		assert (idx >= 0);
		assert (idx < this.length());
		idx = this.advance(this.head, idx);
		// Replaces the position of this one entry only; its distance is kept.
		positions[idx] = pos;
	}

	/**
	 * Returns the actual capacity
	 * 
	 * @return the capacity
	 */
	public final int capacity() {
		// One slot always stays unused, so the capacity is size-1.
		return this.mask;
	}

	/**
	 * Discards all contents from head to index. After discarding, the start
	 * position is set to the new head.
	 * 
	 * @param toIndex
	 *            The last index to discard
	 */
	final void discardTo(int toIndex) {
		assert (toIndex < this.length()) : "String index out of range: "
				+ toIndex;

		// Images are dropped from discarded slots so they can be reclaimed; chars, positions and
		// font infos stay until the slot is overwritten. toIndex -1 discards nothing.
		for (int i = 0; i <= toIndex; ++i) {
			this.images[this.advance(this.head, i)] = null;
		}

		// distanceCounter is left alone, so the remaining entries keep their distances and
		// convertIndex2Dist stays consistent.
		this.head = this.advance(this.head, toIndex + 1);
	}

	/**
	 * Searches the index of the first new line after start.
	 * 
	 * @param offset
	 *            the passed offset
	 * 
	 * @param start
	 *            the start of query
	 * @return the index if found, and -1 if not found
	 */
	final int indexOfLine(int offset, int start) {
		int end = this.length() - 1;

		if (start > end) {
			return -1;
		}

		int empty = tail - head;
		if (empty == -1 || empty == (size - 1)) {
			return -1;
		}

		// Same slot mapping as readSubText: the first loop scans up to the array end, the second
		// continues from slot 0, and i+size-head turns a wrapped slot back into a logical index.
		if ((empty < 0) && (head + end >= size)) { // the stored range wraps
			// around the end of the arrays
			if (head + start < size) { // e.g. begin,end=3,9
				assert (head + end >= size);

				for (int i = head + start; i < size; i++) {

					if ((tags[i] & CircularBuffer.ONEWLINE) > 0) {
						return i - head;
					}
				}
				// end becomes the exclusive slot bound after wrapping: head 12, end 9, size 16
				// gives 6, so slots 0..5 are scanned.
				end = end - size + head + 1;
				for (int i = 0; i < end; i++) {

					if ((tags[i] & CircularBuffer.ONEWLINE) > 0) {
						return i + size - head;
					}
				}
			} else { // e.g. begin,end=11,15
				end = (end) - (size - head) + 1;

				for (int i = start - (size - head); i < end; i++) {
					if ((tags[i] & CircularBuffer.ONEWLINE) > 0) {
						return i + size - head;
					}
				}
			}
		} else {

			end = head + end + 1;

			for (int i = head + start; i < end; i++) {
				if ((tags[i] & CircularBuffer.ONEWLINE) > 0) {
					return i - head;
				}
			}
		}

		return -1;
	}

	/**
	 * Searches the index of the first character after start which is marked
	 * in the given list or carries one of the given flags.
	 * 
	 * @param flag
	 *            the flags to look for
	 * @param start
	 *            the start of query
	 * @param list
	 *            marks the characters to look for, indexed by character
	 * @return the index if found, and -1 if not found
	 */
	final int indexOfAny(int flag, int start, boolean[] list) {
		int end = this.length() - 1;

		if (start > end) {
			return -1;
		}

		int empty = tail - head;
		if (empty == -1 || empty == (size - 1)) {
			return -1;
		}

		if ((empty < 0) && (head + end >= size)) { // the stored range wraps
			// around the end of the arrays
			if (head + start < size) { // e.g. begin,end=3,9
				assert (head + end >= size);

				for (int i = head + start; i < size; i++) {
					char character;

					if ((tags[i] & flag) > 0) {
						return i - head;
					}

					// Characters with a code at or above list.length never match, so list may be
					// shorter than the char range.
					if ((((character = chars[i]) < list.length) && (list[character]))) {
						return i - head;
					}
				}
				end = end - size + head + 1;
				for (int i = 0; i < end; i++) {
					char character;

					if ((tags[i] & flag) > 0) {
						return i + size - head;
					}

					if ((((character = chars[i]) < list.length) && (list[character]))) {
						return i + size - head;
					}
				}
			} else { // e.g. begin,end=11,15
				end = (end) - (size - head) + 1;

				for (int i = start - (size - head); i < end; i++) {
					char character;
					if ((tags[i] & flag) > 0) {
						return i + size - head;
					}
					if ((((character = chars[i]) < list.length) && (list[character]))) {
						return i + size - head;
					}
				}
			}
		} else {

			end = head + end + 1;

			for (int i = head + start; i < end; i++) {
				char character;
				if ((tags[i] & flag) > 0) {
					return i - head;
				}
				if ((((character = chars[i]) < list.length) && (list[character]))) {
					return i - head;
				}
			}
		}

		return -1;
	}

	/**
	 * Return a string representation of the characters stored into this
	 * circular.
	 */
	@Override
	public final String toString() {
		if (length() > 0) {
			return readSubText(0, length() - 1).toString();
		} else {
			return "";
		}

	}

	/**
	 * Updates the start position.
	 * 
	 * @param pos
	 *            the passed position
	 */
	public final void setPosition(AbstractPosition pos) {
		position = pos;

	}

	/**
	 * Returns the start position.
	 * 
	 * @return the start position
	 */
	public final AbstractPosition getPosition() {
		return position;
	}

	/**
	 * Returns the character at the given index.
	 * 
	 * @param idx
	 *            the index
	 * @return the character
	 */
	final char charAt(int idx) {
		assert (idx >= 0);
		assert (idx < this.length());

		return this.chars[this.advance(this.head, idx)];
	}

	/**
	 * Returns the characters from {@code begin} to {@code end} as a string.
	 * 
	 * @param begin
	 *            the specified beginning index, inclusive
	 * @param end
	 *            The specified ending index, inclusive
	 * @return the string of chars
	 */
	public final String readSubText(int begin, int end) {
		assert (begin >= 0);
		assert (end <= length());

		if (begin > end) {
			return "";
		}

		int trueEnd = end;
		int length = this.length();
		if (end >= length) {
			trueEnd = length - 1;
		}

		int empty = tail - head;
		if ((empty == -1) || (empty == (size - 1))) {
			return "";
		}

		if ((empty < 0) && (head + trueEnd >= size)) { // the stored range
			// wraps around the end of the arrays
			if (head + begin < size) { // e.g. begin,end=3,9
				assert (head + trueEnd >= size);
				// The shared builder is reset before each use and copied out by toString;
				// concurrent calls would share it.
				builder.setLength(0);
				builder.append(chars, head + begin, size - head - begin);
				builder.append(chars, 0, trueEnd - size + head + 1);

				return builder.toString();

			} else { // e.g. begin,end=11,15
				return new String(chars, begin - (size - head), trueEnd - begin
						+ 1);
			}
		} else {
			return new String(chars, head + begin, trueEnd + 1 - begin);
		}
	}

	public final CharInfoImpl[] getCharInfo(int beginIdx, int wordCount) {

		assert (beginIdx >= 0);
		assert (beginIdx < this.length());
		// The array is clamped to the entries left after beginIdx; a negative wordCount throws
		// NegativeArraySizeException.
		CharInfoImpl charInfos[] = new CharInfoImpl[Math.min(this.length()
				- beginIdx, wordCount)];

		for (int i = 0; i < charInfos.length; i++) {
			CharInfoImpl charInfo = new CharInfoImpl();
			int idx = advance(head, i + beginIdx);
			charInfo.tags = tags[idx];
			charInfo.character = chars[idx];
			charInfo.distance = distances[idx];
			charInfo.fontInformation = fontInfos[idx];
			AbstractPosition pos = positions[idx];
			if (pos != null) {
				pos = pos.prototype();
				pos.setDistance(charInfo.distance);
			}
			charInfo.position = pos;
			charInfo.image = images[idx];
			charInfos[i] = charInfo;

		}
		return charInfos;
	}

	public final CharInfoImpl getCharInfo(int idx, CharInfo charInfo) {
		assert (idx >= 0);
		assert (idx < this.length());

		// Fills and returns the passed object, which must be a CharInfoImpl.
		CharInfoImpl ret = (CharInfoImpl) charInfo;
		idx = advance(head, idx);
		ret.tags = tags[idx];
		ret.character = chars[idx];
		ret.distance = distances[idx];
		ret.fontInformation = fontInfos[idx];
		AbstractPosition pos = positions[idx];
		if (pos != null) {
			pos = pos.prototype();
			pos.setDistance(ret.distance);
		}
		ret.position = pos;
		ret.image = images[idx];
		return ret;
	}

	public final int convertIndex2Dist(int index) {
		assert (index + distanceCounter - length() >= 0);
		// distanceCounter-length() is the distance of the entry at head. Example: 100 appended, 30
		// discarded, 70 left, so index 5 maps to distance 35.
		return index + distanceCounter - length();
	}

	public final int convertDist2Index(int dist) {
		// The result is negative for distances already discarded and at least length() for ones
		// not yet appended; callers must check the range.
		return dist - (distanceCounter - length());
	}

	public final void updateStyleName(int beginIdx, StringBuilder styleName) {
		assert (beginIdx >= 0);
		assert (beginIdx < this.length());

		// Only this one entry gets the new font info; other characters of the same appended string
		// keep theirs.
		beginIdx = advance(head, beginIdx);
		FontInfo info = fontInfos[beginIdx];
		if (info == null) {
			// With no font info the new one gets an empty name and size -1.
			fontInfos[beginIdx] = (FontInfoImpl) fontFactory
					.createFontInformation("", -1, styleName.toString());
		} else {
			fontInfos[beginIdx] = (FontInfoImpl) getFontFactory()
					.createFontInformation(info.getFontName(),
							info.getFontSize(), styleName.toString());
		}

	}

	/**
	 * Scratch buffer reused by readSubText(int, int).
	 */
	private final StringBuilder builder = new StringBuilder();

	/**
	 * The value is used for character storage.
	 */
	private char[] chars;

	private char[] tags;

	private Image[] images;

	private FontInfoImpl[] fontInfos;
	private int[] distances;

	/**
	 * Number of entries appended since init, which is also the distance the next entry gets.
	 */
	private int distanceCounter;
	/**
	 * The size of buffer.
	 */
	private int size;

	private int lengthBias;

	private int mask;

	/**
	 * The array index of the first stored character.
	 */
	private int head;

	/**
	 * The array index of the last stored character.
	 */
	private int tail;

	private FontInfoFactory fontFactory;
	private CharInfoFactory charFactory;

	/**
	 * The position assigned to the characters being appended.
	 */
	private AbstractPosition position;

	private AbstractPosition[] positions;
}
