package com.lanreren.reader.common.api;

import jakarta.annotation.Nullable;

import java.awt.Image;
import java.io.IOException;
import java.util.function.BiConsumer;

/**
 * Reads the (textual) content of the source.
 */
public interface ReaderText extends Reader {
	/**
	 * Char returned by {@link #seeChar(int)} when the offset argument is negative
	 */
	public final static char ERROR_CHAR = '\ufffe';

	/**
	 * End-of-file character for ReaderText.
	 */
	public final static char EOF_CHAR = '\uffff';

	/**
	 * peers into the next character without reading it (without extracting from the input buffer).
	 *
	 * @param offset to this character (0 = next character).
	 * @return the char in question or a EOF_CHAR if that char falls after end of file,
	 * or an ERROR_CHAR if offset < 0
	 */
	public char seeChar(int offset);

	/**
	 * Same range convention as subFormatBasic: begin inclusive, end exclusive. A see(n)
	 * CharSequence should read the same as the matching extract.
	 */
	public String extract(int begin, int end) throws IOException;

	/**
	 * The same as extract
	 *
	 * @param begin of substring
	 * @param end   one past last char of substring.
	 * @return a regular String copy of the characters with a similar format
	 * @throws IOException
	 */
	abstract public String subFormatBasic(int begin, int end) throws IOException;

	/**
	 * Visits every character of the region (see {@link #getCharInfoAt(int)}).
	 *
	 * @param begin  The first index.
	 * @param end    One past the last index.
	 * @param action the action taking the character information.
	 * @throws IOException if an I/O error occurs or it reaches the end of the file.
	 */
	abstract public void forEachCharacter(int begin, int end, BiConsumer<CharInfo, CharInfo> action) throws IOException;

	/**
	 * Move "n" characters ahead.
	 * Usually useful in conjunction with {@link #startsWith(String, int)}.
	 *
	 * @param charView the number of characters to be read
	 * @throws IOException On read-error from the source if insufficient characters are available
	 */
	public void consume(int charView) throws IOException;


	/**
	 * Queried through doesImplement, which answers for this instance, so the same reader type may
	 * differ between files.
	 */
	public static enum Features {
		/**
		 * Returns a document with numbered headings
		 */
		NUMBERED_HEADINGS,

		/** returns style names */
		STYLE_NAME;
	}

	/**
	 * Some readers can do specific things; this is where these should be advertised.
	 *
	 * @param feature
	 * @return true is this reader can handle the feature in this instance
	 */
	public boolean doesImplement(Features feature);

	/**
	 * Flags end of text file
	 *
	 * @return true if it is currently end of file
	 * @throws IOException on read error
	 */
	public boolean eof() throws IOException;

	/**
	 * Creates a copy of the current Position
	 *
	 * @return a position object we can edit without touching the current position, or null at end of file
	 */
	@Nullable
	public PositionInterface getPosition() throws IOException;


	/**
	 * Creates a position corresponding to the character (at).
	 *
	 * @return a position object we can edit without touching the current position, or null if beyond end of file
	 */
	@Nullable
	public PositionInterface getPositionAt(int at) throws IOException;

	/**
	 * Retrieve character information at offset.
	 *
	 * @param offset to look at (0=the next char)
	 * @return the character (i.e., text), font and such, or null if out of range.
	 * @throws IOException if an I/O error occurs
	 */
	@Nullable
	public CharInfo getCharInfoAt(int offset) throws IOException;

	/**
	 * Gives (optionally) an image at the current position (=at 0).
	 *
	 * @return an image, or null if no image at that position.
	 * @throws IOException if an I/O error occurs
	 */
	@Nullable
	default public Image isImage() throws IOException {
		// Offset 0 is the next character, the same convention as seeChar and getCharInfoAt.
		return isImage(0);
	}

	/**
	 * Gives (optionally) an image at {@code inspectAt} characters ahead.
	 *
	 * @param inspectAt the number of characters to be ignored
	 * @return an image, or null if no image at that position.
	 * @throws IOException if an I/O error occurs
	 */
	@Nullable
	public Image isImage(int inspectAt) throws IOException;

	/**
	 * Tells whether it is a new bullet starting in the first position.
	 *
	 * @return whether it is a new bullet point
	 * @throws IOException if an I/O error occurs
	 */
	default public boolean isNewBullet() throws IOException {
		// Same as isNewBullet(0); implementations only need the offset variant.
		return isNewBullet(0);
	}

	/**
	 * @param inspectAt the number of characters to by ignored.
	 * @return whether it is a new bullet point
	 * @throws IOException if an I/O error occurs
	 */
	public boolean isNewBullet(int inspectAt) throws IOException;

	/**
	 * Tells whether it is a new cell starting in the first position.
	 *
	 * @return whether it is a new cell
	 * @throws IOException if an I/O error occurs
	 */
	default public boolean isNewCell() throws IOException {
		// Same as isNewCell(0); implementations only need the offset variant.
		return isNewCell(0);
	}

	/**
	 * Tells whether it is a new cell starting in {@code inspectAt} characters.
	 *
	 * @param inspectAt the number of characters to by ignored.
	 * @return whether it is a new cell
	 * @throws IOException if an I/O error occurs
	 */
	public boolean isNewCell(int inspectAt) throws IOException;

	/**
	 * Test if a line has just been read
	 *
	 * @return true iff the position is at the start of a line.
	 * @throws IOException
	 */
	default public boolean isNewLine() throws IOException {
		// Same as isNewLine(0); implementations only need the offset variant.
		return isNewLine(0);
	}

	/**
	 * Test if a line has just been read
	 *
	 * @param inspectAt the number of characters to by ignored.
	 * @return true iff it is just after a new line char
	 * @throws IOException on read errors
	 */
	public boolean isNewLine(int inspectAt) throws IOException;

	/**
	 * Test if a title has just been read
	 *
	 * @return true iff it is the next non-space char is the beginning of a new title
	 * @throws IOException on read errors
	 */
	default public boolean isNewSection() throws IOException {
		// Same as isNewSection(0); implementations only need the offset variant.
		return isNewSection(0);
	}

	/**
	 * Test if a title has just been read
	 *
	 * @param wade the number of characters to by ignored.
	 * @return true iff it is the nextnon-space char is the beginning of a new title
	 * @throws IOException on read errors
	 */
	public boolean isNewSection(int wade) throws IOException;

	/**
	 * wade counts characters ahead of the current position, as in isNewSection, and matches the
	 * unit bound of createRegionToUnit.
	 */
	public boolean isNewTextUnit(int wade) throws IOException;

	/**
	 * Extract n characters from the buffer (reading more if necessary).
	 *
	 * @param charView the number of characters to be read
	 * @return the strings - possibly with fewer characters.
	 * @throws IOException On read-error from the source if insufficient characters are available
	 */
	public String read(int charView) throws IOException;


	/**
	 * Extracts from readBuffer (reading if necessary) until the end of a line has been reached.
	 * <p>
	 * End of line markers are excluded from the returned String.
	 *
	 * @return a string, possibly empty and without end of line markers
	 * @throws IOException On read-error from the source
	 */
	public String readLine() throws IOException;

	/**
	 * There must be close to no difference between a {@link CharSequence#toString()}
	 * and a call to {@link #extract(int, int)} the same position and length.
	 *
	 * @param exclusiveEnd the first index out of range wrt the current position.
	 * @return a character sequence which reflects the data currently in the buffer.
	 * @throws IOException on read errors
	 */
	public CharSequence see(int exclusiveEnd) throws IOException;

	/**
	 * Return the sequence of characters until the end of the line
	 *
	 * @return a string, possibly empty and without end of line markers
	 * @throws IOException on read errors
	 */
	public CharSequence seeLine() throws IOException;

	/**
	 * Tells whether the text contains the string {@code other} beginning at {@code ahead}.
	 *
	 * @param other a sequence of characters
	 * @param ahead the number of characters to by ignored.
	 * @return if the string argument occurs as a substring within this object at that position.
	 */
	public boolean startsWith(String other, int ahead);

	/**
	 * Create a certain portion of the input as a {@link RegionInterface}.
	 *
	 * @param ahead    the (absolute) number of characters to ignore.
	 * @param exclLast the end of the region
	 * @return the region, or null
	 */
	@Nullable
	public RegionInterface createRegion(int ahead, int exclLast);

	/**
	 * Creates a region until the end of the line.
	 *
	 * @param wade the (absolute) number of characters to ignore.
	 * @return the region, or null
	 */
	@Nullable
	public RegionInterface createRegionToLine(int wade);

	/**
	 * Creates a region (of the same kind as {@link #createRegion(int, int)}) to the end of the text unit.
	 *
	 * @param wade the (absolute) number of characters to ignore.
	 * @return the region, or null
	 */
	@Nullable
	public RegionInterface createRegionToUnit(int wade);

	/**
	 * Updates the bounds of an existing region.
	 *
	 * @param theFirst the region to update
	 * @param ahead    the (absolute) number of characters to ignore.
	 * @param exclLast the end of the region
	 * @return true if the region did not go beyond eof.
	 */
	public boolean updateRegion(RegionInterface theFirst, int ahead, int exclLast);
}
