package com.lanreren.reader.common.api;

import java.awt.Image;
import java.io.IOException;
import java.util.function.BiConsumer;

/**
 * Facility to read texted documents.
 * It is an attempt to reach uniform interface for various document formats.
 * 
 */
public interface ReaderText extends Reader, CharSequence {
	/** Optional features a reader may implement */
	enum Features {
		/**
		 * Callers test these with doesImplement before relying on the matching optional data.
		 */
		NUMBERED_HEADINGS,
		STYLE_NAME;
	}

	/** EOF character value */
	public final char EOF_CHAR = (char) 65535;
	/** Error character */
	public final char ERROR_CHAR = (char) 65534;

	/**
	 * The method returns EOF_CHAR when we reach end of file or error.
	 * To decide whether we can really read it we have to use {@link #eof()} method.
	 * 
	 * @param pos Offset of the character
	 * @return Returned character or EOF
	 */
	char seeChar(int pos);

	/**
	 * Extract a part of the buffer
	 * 
	 * @param startOffs From offset relative to the buffer start
	 * @param endOffs To offset relative to the buffer start (following character is not included)
	 * @return Buffer content from the offset as string
	 * @throws IOException Read failure
	 */
	public String extract(int startOffs, int endOffs) throws IOException;
	
	/**
	 * Extract a part of the buffer.
	 * Add formatting information to characters: [b]bold text[/b]
	 * 
	 * @param startOffs From offset relative to the buffer start
	 * @param endOffs To offset relative to the buffer start (following character is not included)
	 * @return Buffer content from the offset as a formatted string
	 * @throws IOException Read failure
	 */
	public String extractWithForm(int startOffs, int endOffs) throws IOException;
	
	/**
	 * Go through the text with possible formatting information.
	 * 
	 * @param startOffs From offset relative to the buffer start
	 * @param endOffs To offset relative to the buffer start (following character is not included)
	 * @param lambdaConsumer Input character and previous character formatting.
	 * @throws IOException Read failure
	 */
	public void forEachCharacter(int startOffs, int endOffs, BiConsumer<CharInfo,CharInfo> lambdaConsumer) throws IOException;

	/**
	 * Forget previously allocated characters. This way you can read infinite files.
	 * 
	 * @param alreadyRead
	 * @throws IOException
	 */
	void consume(int alreadyRead) throws IOException;

	boolean doesImplement(Features feat);

	/**
	 * This is the real end test: seeChar gives EOF_CHAR both at end of input and on a read error,
	 * so that value alone cannot tell them apart.
	 */
	boolean eof() throws IOException;

	PositionInterface getPosition() throws IOException;

	PositionInterface getPositionAt(int startOffset) throws IOException;

	CharInfo getCharInfoAt(int idx) throws IOException;

	/**
	 * The no-argument forms below delegate with offset 0, the buffer start, so they test the
	 * character at the current head of the buffer.
	 */
	default Image isImage() throws IOException {
		return isImage(0);
	}

	Image isImage(int startOffset) throws IOException;

	default boolean isNewBullet() throws IOException {
		return isNewBullet(0);
	}

	boolean isNewBullet(int offset) throws IOException;
	
	default boolean isNewCell() throws IOException {
		return isNewCell(0);
	}

	boolean isNewCell(int offset) throws IOException;
	
	default boolean isNewLine() throws IOException {
		return isNewLine(0);
	}

	boolean isNewLine(int offset) throws IOException;

	default boolean isNewSection() throws IOException {
		return isNewSection(0);
	}

	boolean isNewSection(int offset) throws IOException;

	String read(int length) throws IOException;

	String readLine() throws IOException;

	/**
	 * Return sequence containing text and character information. The character information is important for
	 * characters representing style changes.
	 * @param len Length of the returned array.
	 * @return Sequence containing text
	 * @throws IOException Read error
	 */
	CharSequence see(int len) throws IOException;

	/**
	 * Return sequence containing text and character information. The character information is important for
	 * characters representing style changes.
	 * @return Sequence containing text and additional line formatting information or null in case we failed
	 */
	CharSequence seeLine() throws IOException;

	/**
	 * Does the string equal to the prefix on the text preview?
	 * 
	 * @param prefix Prefix to match
	 * @param offset Offset to check in the preview
	 * @return We did find {@code prefix} at the {@code offset} of preview
	 */
	boolean startsWith(String prefix, int offset);

	boolean setRegion(int start);

	boolean setRegion(int start, int end);

	boolean setRegionToLine();

	boolean setRegionToLine(int minOffset);

	boolean setRegionToSubtext(int minOffset, boolean[] separators_);

	/**
	 * length, charAt and subSequence follow the CharSequence contract: bounds obey 0 <= start <=
	 * end <= length, and toString must equal the characters charAt gives over 0 to length - 1.
	 */
	int length();

	@Override
	char charAt(int index);

	@Override
	CharSequence subSequence(int start, int end);

	String toString();

	boolean setRegionToEof(int offs);

	int getRegionStartIndex();

}
