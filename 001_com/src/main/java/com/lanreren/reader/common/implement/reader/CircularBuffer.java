package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.position.ChapterPosition;

import java.awt.Image;

/**
 * Circular buffer of characters and images, each element carrying flags, a
 * position, a distance and optional font information.
 * <p>
 * The backing arrays have a power-of-two size so that indexes wrap with a bit
 * mask.
 **/
public final class CircularBuffer {
	/** No flag set */
	public final static int OSTANDARD = 0b00000000;
	/** Indicate a new section begin at this element */
	public final static int ONEWSECTION = 0b00000001;
	/** Indicate a bullet at this element */
	public final static int ONEWBULLET = 0b00000010;
	/** Indicate a new line begin at this element */
	public final static int ONEWLINE = 0b00000100;
	/**
	 * Indicate a new cell begin at this element, only used for table process.
	 **/
	public final static int ONEWCELL = 0b00001000;
	/** General-purpose flag of no use */
	public final static int OUNUSED = 0b00010000;
	/** Flag bits of each element */
	private char tags[];
	/**
	 * Tag image, set it to not-null if it is an image. Try to avoid storing too
	 * many image data.
	 */
	private Image tagsImage[];
	/** Tag position. */
	private AbstractPosition tagsPosition[];
	/** Characters of each element */
	private char tagsCharacters[];
	/** Tag distance which is counter of character. */
	private int tagsPositionDist[];
	/** Font information of each element, may be null. */
	private FontInfoImpl tagsTextStyleName[];

	/** Max text capacity is 1 less than size of this array. */
	private int size;
	/** size - 1, used as the mask for wrapping indexes. */
	private int sizem1;
	/** size + 1, used when computing the length. */
	private int sizep1;
	/** Index of the first element in the arrays. */
	private int start;
	/** Distance from 0 element (character is also counted like a element) */
	private int distance;

	/** Index of the last element in the arrays. */
	private int end;

	/** Scratch builder used by readSubText */
	private final StringBuilder buf;

	/** Position assigned to appended elements. */
	private AbstractPosition position;
	private FontInfoFactory fontFactory;
	private CharInfoFactory charFactory;

	/**
	 * Constructor.
	 *
	 * @param size
	 *            Size of text(character) allowed in the circular buffer. The
	 *            real size is calculated inside the method (smallest power of 2,
	 *            at least 4, which is bigger than the param size)
	 */
	public CircularBuffer(int size, AbstractPosition position) {
		buf = new StringBuilder();
		reset(size, position);
	}

	/**
	 * Re-initialize entire buffer. Preparation for the buffer for its reuse.
	 */
	final void reset(int size, AbstractPosition position) {
		// The real size is the smallest power of two, at least 4, that is strictly greater than
		// the requested size, so that size - 1 elements fit. A request of 10 gives 16, and a
		// request of 16 gives 32.
		int exp = 2;
		while (1 << exp < size + 1) exp++;
		this.size = 1 << exp;
		sizep1 = this.size + 1;
		sizem1 = this.size - 1;
		// Arrays and factories are kept when the size does not change. Old element contents stay
		// in them but cannot be reached, because the buffer is set to empty below.
		if (tagsCharacters == null || tagsCharacters.length != this.size) {
			tagsCharacters = new char[this.size];
			tags = new char[this.size];
			tagsImage = new Image[this.size];
			tagsPosition = new AbstractPosition[this.size];
			tagsPositionDist = new int[this.size];
			tagsTextStyleName = new FontInfoImpl[this.size];
			fontFactory = new FontInfoFactory();
			charFactory = new CharInfoFactory();
		}
		start = 0;
		// end one slot before start marks the empty buffer: length() gives (size - 1 - 0 + size +
		// 1) & (size - 1) = 0.
		end = this.size - 1;
		distance = 0;
		this.position = position;
	}

	/**
	 * Append a character to the buffer.
	 * <p>
	 * Add character to tagsCharacters, add flag to tags(three flags).
	 *
	 * @see CircularBuffer#ONEWSECTION
	 * @see CircularBuffer#ONEWBULLET
	 * @see CircularBuffer#ONEWLINE
	 */
	public final void append(Character ch, boolean bullet, boolean startOfNewLine,
			boolean startOfSection) {
		int flag = 0;
		if (startOfSection) flag = ONEWSECTION;
		if (bullet) flag |= ONEWBULLET;
		if (startOfNewLine) flag |= ONEWLINE;
		append(ch, flag);
	}

	/**
	 * Append a character and his flags to the buffer.
	 *
	 * @see CircularBuffer#ONEWSECTION
	 * @see CircularBuffer#ONEWBULLET
	 * @see CircularBuffer#ONEWLINE
	 */
	public final void append(Character ch, int flags) {
		assert position != null : "The position must be set before appending";
		// One slot is always left free, because a buffer holding size elements would have the same
		// start/end relation as an empty one. capacity() is therefore size - 1.
		if (this.length() + 1 >= size) throw new java.nio.BufferOverflowException();
		end = opadd(end, 1);
		tagsCharacters[end] = ch;
		tagsImage[end] = null;
		tags[end] = (char) flags;
		tagsPosition[end] = position;
		// Every appended element takes the next distance. Only reset sets it back, so it keeps
		// counting past elements dropped by removeUntil.
		tagsPositionDist[end] = distance++;
		tagsTextStyleName[end] = null;
	}

	/**
	 * Append an image to the buffer.
	 *
	 * <p>
	 * Add image reference to tagsImage.
	 *
	 * @see CircularBuffer#ONEWSECTION
	 * @see CircularBuffer#ONEWBULLET
	 * @see CircularBuffer#ONEWLINE
	 */
	public final void append(Image image, int flags) {
		assert position != null : "The position must be set before appending";
		if (this.length() + 1 >= size) throw new java.nio.BufferOverflowException();
		end = opadd(end, 1);
		// An image takes one slot holding a space character, so text reads still return one
		// character per element.
		tagsCharacters[end] = ' ';
		tagsImage[end] = image;
		tags[end] = (char) flags;
		tagsPosition[end] = position;
		tagsPositionDist[end] = distance++;
		tagsTextStyleName[end] = null;
	}

	/**
	 * Append a string to the buffer.
	 * <p>
	 * Add characters to tagsCharacters and add three flags to tags.
	 */
	public final void append(String st, boolean bullet, boolean startOfNewLine,
			boolean startOfSection) {
		int flag = 0;
		if (startOfSection) flag = ONEWSECTION;
		if (bullet) flag |= ONEWBULLET;
		if (startOfNewLine) flag |= ONEWLINE;
		append(st, flag, null);
	}

	public final void append(String st, int flags) {
		append(st, flags, null);
	}

	/**
	 * Append a string to buffer.
	 * <p>
	 * The flags are set only on the first character; every character gets the
	 * given font information.
	 *
	 * @param fontInfo
	 */
	public final void append(String st, int flags, FontInfo fontInfo) {
		assert position != null : "The position must be set before appending";
		assert !st.isEmpty() : "Cannot append empty string";
		// The whole string is checked against the free space before anything is written, so an
		// overflow leaves the buffer unchanged.
		if (this.length() + st.length() >= size) throw new java.nio.BufferOverflowException();
		end = opadd(end, 1);
		tagsCharacters[end] = st.charAt(0);
		tagsImage[end] = null;
		// Flags go on the first character only and the rest get 0. The cast keeps only the low 16
		// bits of flags.
		tags[end] = (char) flags;
		tagsPosition[end] = position;
		tagsPositionDist[end] = distance++;
		// fontInfo must be null or a FontInfoImpl, otherwise the cast throws ClassCastException.
		tagsTextStyleName[end] = (FontInfoImpl) fontInfo;
		for (int i = 1; i < st.length(); i++) {
			end = opadd(end, 1);
			tagsCharacters[end] = st.charAt(i);
			tagsImage[end] = null;
			tags[end] = 0;
			tagsPosition[end] = position;
			tagsPositionDist[end] = distance++;
			tagsTextStyleName[end] = (FontInfoImpl) fontInfo;
		}
	}

	/**
	 * Number of data elements in the circular buffer.
	 *
	 * @see CircularBuffer#capacity()
	 */
	public final int length() {
		// end - start + 1, wrapped into the array size by the mask
		return (end - start + sizep1) & sizem1;
	}

	/**
	 * Wraps an array index, which works because size is a power of two. With size 8, opadd(7, 1)
	 * is 0.
	 */
	private int opadd(int n, int r) {
		return (n + r) & sizem1;
	}

	/**
	 * Get partial text inside the circular buffer. The interval is defined in
	 * argument and the output text is appended to the underlying StringBuilder.
	 * <p>
	 * Protocol: opadd(n, r) = (n + r) & sizeM1; sizeP1 = size + 1; sizeM1 =
	 * size - 1;
	 */
	// write at here to avoid creating a String instance which may not be used
	// by calling toString()
	public final int readSubText(int beginInTag, int endInTag, StringBuilder output) {
		if (beginInTag > endInTag) {
			return 0;
		}// sure the empty-end rule
		int min$max = endInTag;
		assert beginInTag <= endInTag;
		if (endInTag >= this.length()) {
			min$max = this.length() - 1;
		}// assure no out of start end
		int _end = this.end - this.start;
		// end - start of -1 or size - 1 are the two layouts of an empty buffer: end one slot
		// before start, or start 0 and end size - 1.
		if (_end == -1 || _end == sizem1) return 0;
		int length = 0;
		// A negative end - start means the data wraps past the array end, and only then can the
		// range cross it. The first part is copied from start + beginInTag up to the array end,
		// the second from index 0. Example with size 8, start 6, end 2: reading 1..3 copies one
		// character from 7, then two from 0 and 1.
		if (_end < 0 && start + min$max >= size) {
			if (start + beginInTag < size) {
				assert start + min$max >= size;
				length = size - start - beginInTag;
				output.append(tagsCharacters, start + beginInTag, length);
				output.append(tagsCharacters, 0, min$max - size + start + 1);
				length = min$max - beginInTag + 1;
			} else {
				// The whole range lies in the wrapped part, where logical index size - start sits
				// at array index 0.
				length = min$max - beginInTag + 1;
				output.append(tagsCharacters, beginInTag - (this.size - this.start), length);
			}
		} else {
			length = min$max + 1 - beginInTag;
			output.append(tagsCharacters, start + beginInTag, length);
		}
		return length;
	}

	final Image readImageAt(int n) {
		assert n >= 0;
		assert n < this.length();
		return tagsImage[opadd(start, n)];
	}

	/**
	 * Get flag bit of a character in the buffer directly.
	 */
	final boolean readFlagAt(int x, int flag) {
		assert x >= 0;
		assert x < this.length();
		if ((tags[opadd(start, x)] & flag) != 0) return true;
		return false;
	}

	/**
	 * Get flags of a character in the buffer directly.
	 */
	final int readAllFlagsAt(int x) {
		assert x >= 0;
		assert x < this.length();
		return tags[opadd(start, x)];
	}

	public final void writeNewSectionAt(int x) {
		assert x >= 0;
		assert x < this.length();
		char bits = tags[opadd(start, x)];
		tags[opadd(start, x)] = (char) (bits | ONEWSECTION);
	}

	final int readDistance(int x) {
		assert x >= 0;
		assert x < this.length();
		return tagsPositionDist[opadd(start, x)];
	}

	/**
	 * Get position of a character in the buffer directly.
	 */
	public final AbstractPosition readPositionAt(int x) {
		assert x >= 0;
		assert x < this.length();
		int idex = opadd(start, x);
		AbstractPosition pos = tagsPosition[idex];
		if (pos != null) {
			// The stored position object is shared by every element appended while it was set. The
			// element's own distance is therefore applied to the object prototype() returns, not
			// to the stored one.
			pos = pos.prototype();
			pos.setDistance(tagsPositionDist[idex]);
		}
		return pos;
	}

	public final void writePositionAt(int x, ChapterPosition p) {
		assert x >= 0;
		assert x < this.length();
		tagsPosition[opadd(start, x)] = p;
	}

	public final int capacity() {
		return sizem1;
	}

	final void removeUntil(int endIndex) {
		assert endIndex < this.length() : "String index out of range: " + endIndex;
		for (int i = 0; i <= endIndex; i++) {
			// Image references of removed elements are dropped so they can be collected. The other
			// arrays keep their old values until they are overwritten. An endIndex of -1 removes
			// nothing.
			tagsImage[opadd(start, i)] = null;
		}
		start = opadd(start, endIndex + 1);
	}

	// search forward from min for the first element having one of the flag bits
	final int searchTag(int flag, int min) {
		// Returns the index, relative to start, of the first element at or after min whose flags
		// share a bit with flag, or -1 when there is none. The branches mirror readSubText: range
		// before the array end, range crossing it, and range wholly in the wrapped part.
		int max = this.length() - 1;
		if (min > max) return -1;
		int _end = this.end - this.start;
		if (_end == -1 || _end == this.size - 1) return -1;
		if (_end < 0 && start + max >= size) {
			if (start + min < size) {
				assert start + max >= size;
				for (int i = start + min; i < size; i++) {
					// assure first found
					if ((tags[i] & flag) > 0) return i - start;
				}
				for (int i = 0, index = max - size + start + 1; i < index; i++) {
					if ((tags[i] & flag) > 0) return i + size - start;
				}
			} else {
				for (int i = min - (size - start), index =
								max - (size - start) + 1; i < index; i++) {
					if ((tags[i] & flag) > 0) return i + size - start;
				}
			}
		} else {

			for (int i = start + min, index = start + max + 1; i < index; i++) {
				if ((tags[i] & flag) > 0) return i - start;
			}
		}
		return -1;
	}

	/**
	 * Like searchTag, but it also stops at the first character whose code is below
	 * ruleBroken.length and marked true there. The flag test comes first at each element.
	 * Characters with larger codes never match.
	 */
	final int searchTagAndFilter(int flag, int min, boolean[] ruleBroken) {
		char tmp;
		int max = this.length() - 1;
		if (min > max) return -1;
		int _end = this.end - this.start;
		if (_end == -1 || _end == this.size - 1) return -1;
		if (_end < 0 && start + max >= size) {
			if (start + min < size) {
				assert start + max >= size;
				for (int i = start + min; i < size; i++) {
					// assure first found
					if ((tags[i] & flag) > 0) return i - start;
					if ((tmp = tagsCharacters[i]) < ruleBroken.length && ruleBroken[tmp])
						return i - start;
				}
				for (int i = 0, index = max - size + start + 1; i < index; i++) {
					if ((tags[i] & flag) > 0) return i + size - start;
					if ((tmp = tagsCharacters[i]) < ruleBroken.length && ruleBroken[tmp])
						return i + size - start;
				}
			} else {
				for (int i = min - (size - start), index =
								max - (size - start) + 1; i < index; i++) {
					if ((tags[i] & flag) > 0) return i + size - start;
					if ((tmp = tagsCharacters[i]) < ruleBroken.length && ruleBroken[tmp])
						return i + size - start;
				}
			}
		} else {
			for (int i = start + min, index = start + max + 1; i < index; i++) {
				if ((tags[i] & flag) > 0) return i - start;
				if ((tmp = tagsCharacters[i]) < ruleBroken.length && ruleBroken[tmp]) return i
								- start;
			}
		}
		return -1;
	}

	@Override
	public final String toString() {
		if (this.length() > 0) return readSubText(0, this.length() - 1).toString();
		return "";
	}

	public final void setPosition(AbstractPosition pos) {
		position = pos;
	}

	public final AbstractPosition getPosition() {
		return position;
	}

	/**
	 * Get font information of a character in the buffer directly.
	 */
	final FontInfo readFontInformationAt(int charIndex) {
		assert charIndex >= 0;
		assert charIndex < this.length();
		return tagsTextStyleName[opadd(start, charIndex)];
	}

	final char charAt(int index) {
		assert index >= 0;
		assert index < this.length();
		return tagsCharacters[opadd(start, index)];
	}

	/**
	 * Get partial text inside the circular buffer as a String.
	 */
	public final String readSubText(int beginInTag, int endInTag) {
		assert beginInTag >= 0;
		assert endInTag <= length();
		if (beginInTag > endInTag) return ""; // sure the empty-end rule
		int max = endInTag;
		int theLength = length();
		if (endInTag >= theLength) max = theLength - 1;// assure no out of start end
		int _end = this.end - this.start;
		if (_end == -1 || _end == this.size - 1) return "";
		int theSize = this.size;
		int tempLocation, tempLength;
		if (_end < 0 && start + max >= theSize) {
			if (start + beginInTag < theSize) {
				assert start + max >= theSize;
				// buf is reused across calls and is only used when the range wraps. Its content is
				// turned into a String before returning.
				buf.setLength(0);
				tempLocation = start + beginInTag;
				tempLength = theSize - start - beginInTag;
				buf.append(tagsCharacters, tempLocation, tempLength);
				tempLength = max - theSize + start + 1;
				buf.append(tagsCharacters, 0, tempLength);
				return buf.toString();
			} else {
				tempLocation = beginInTag - (theSize - start);
				tempLength = max - beginInTag + 1;
				return new String(tagsCharacters, tempLocation, tempLength);
			}
		}
		tempLength = max + 1 - beginInTag;
		return new String(tagsCharacters, start + beginInTag, tempLength);
	}

	public final CharInfoImpl[] getCharInfo(int off, int len) {
		assert off >= 0;
		assert off < this.length();
		// len is clamped to the elements left after off, so the returned array may be shorter than
		// requested.
		len = Math.min(this.length() - off, len);
		CharInfoImpl[] charInfo = new CharInfoImpl[len];
		for (int i = 0; i < len; i++) {
			CharInfoImpl info = new CharInfoImpl();
			int idx = opadd(start, i + off);
			info.tags = tags[idx];
			info.character = tagsCharacters[idx];
			info.distance = tagsPositionDist[idx];
			info.fontInformation = tagsTextStyleName[idx];

			AbstractPosition pos = tagsPosition[idx];
			if (pos != null) {
				pos = pos.prototype();
				pos.setDistance(info.distance);
			}
			info.position = pos;

			info.image = tagsImage[idx];
			charInfo[i] = info;
		}
		return charInfo;
	}

	/**
	 * Fill the given CharInfo with the data of the element at x.
	 *
	 * @return the filled buffer
	 */
	public final CharInfoImpl getCharInfo(int x, CharInfo buffer) {
		assert x >= 0;
		assert x < this.length();
		// buffer must be a CharInfoImpl. It is filled in place and returned, so no object is
		// allocated per element.
		CharInfoImpl info = (CharInfoImpl) buffer;
		int idx = opadd(start, x);
		info.tags = tags[idx];
		info.character = tagsCharacters[idx];
		info.distance = tagsPositionDist[idx];
		info.fontInformation = tagsTextStyleName[idx];
		AbstractPosition pos = tagsPosition[idx];
		if (pos != null) {
			pos = pos.prototype();
			pos.setDistance(info.distance);
		}
		info.position = pos;
		info.image = tagsImage[idx];
		return info;
	}

	/**
	 * distance - length() is the distance of the element at index 0. Example: 10 appended and the
	 * first 4 removed gives length 6, so index 2 maps to 2 + 10 - 6 = 6, and convertDist2Index(6)
	 * gives back 2.
	 */
	public final int convertIndex2Dist(int charIndex) {
		assert charIndex + distance - this.length() >= 0;
		return charIndex + distance - this.length();
	}

	public final int convertDist2Index(int dist) {
		return dist - (distance - this.length());
	}

	/**
	 * Replace the font information of the element at idx with one carrying the
	 * given style name, keeping its font name and size if present.
	 */
	public final void updateStyleName(int idx, StringBuilder styleName) {
		assert idx >= 0;
		assert idx < this.length();
		idx = opadd(start, idx);
		FontInfo tts = tagsTextStyleName[idx];
		// Without existing font information, the new entry is built from the style name with size
		// -1. Otherwise the font name and size are carried over.
		if (tts == null) {
			tagsTextStyleName[idx] =
							(FontInfoImpl) fontFactory.createFontInformation("", -1, styleName
											.toString());
		} else {
			tagsTextStyleName[idx] =
							(FontInfoImpl) getFontFactory().createFontInformation(
											tts.getFontName(), tts.getFontSize(), styleName
															.toString());
		}

	}

	public final FontInfoFactory getFontFactory() {
		return fontFactory;
	}

	public final CharInfoFactory getCharFactory() {
		return charFactory;
	}
}
