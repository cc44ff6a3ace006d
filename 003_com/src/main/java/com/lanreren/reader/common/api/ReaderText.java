package com.lanreren.reader.common.api;

import java.awt.Image;
import java.io.IOException;
import java.util.function.BiConsumer;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

@SuppressWarnings("javadoc")
public interface ReaderText extends Reader {

	public enum Features {
		/**
		 * Is the document using numbered headings
		 */
		NUMBERED_HEADINGS,
		/**
		 * are style names supported
		 */
		STYLE_NAME
	}

	/** control character marking the end of the data */
	char EOF_CHAR = '\uffff';
	/** control character marking a character that could not be read */
	char ERROR_CHAR = '\ufffe';

	/**
	 * @param index to seek character for
	 * @return a real text {@code char} or a control {@code char} if index goes out of underlying data.
	 * @see #ERROR_CHAR
	 * @see #EOF_CHAR
	 * @see ReaderText#consume(int)
	 * @see ReaderText#extract(int, int)
	 */
	public char seeChar(int index);

	/**
	 * Extract text between two indexes.
	 * @param beg beginning index
	 * @param end ending index exclusive
	 * @return the extracted text
	 * @throws IOException if the text could not be read
	 * @see #seeChar(int)
	 * @see #consume(int)
	 */
	@Deprecated
	public default @NonNull String extract(int beg, int end) throws IOException {
		return ReaderTestHelper.staticExtract(beg, end, this);
	}

	/**
	 * The consumer receives each character's info together with the info of the character after
	 * it.
	 */
	public void forEachCharacter(int beg, int end, BiConsumer<CharInfo, CharInfo> forEach) throws IOException;

	/**
	 * Consume/pop the underlying buffer after a seekChar or extract
	 * @param count number of characters
	 * @see ReaderText#seeChar(int)
	 * @see ReaderText#extract(int, int)
	 */
	public void consume(int count) throws IOException;

	/** @see Features */
	public abstract boolean doesImplement(Features features);

	/**
	 * The index-less defaults below all query index 0, the current reader position.
	 */
	public abstract boolean eof() throws IOException;

	public abstract @Nullable PositionInterface getPosition() throws IOException;// from current position

	public abstract @Nullable PositionInterface getPositionAt(int index) throws IOException;// from specified position

	public abstract @Nullable CharInfo getCharInfoAt(int index) throws IOException;

	public default @Nullable Image isImage() throws IOException {
		return this.isImage(0);
	}

	public abstract @Nullable Image isImage(int index) throws IOException;

	public default boolean isNewBullet() throws IOException {
		return this.isNewBullet(0);
	}

	public abstract boolean isNewBullet(int index) throws IOException;

	public default boolean isNewCell() throws IOException {
		return this.isNewCell(0);
	}

	public abstract boolean isNewCell(int index) throws IOException;

	public abstract boolean isMergedCellPlaceholder(int index) throws IOException;

	public default boolean isSameCell() throws IOException {
		return this.isSameCell(0);
	}

	/**
	 * Defaults to false, so readers without same-cell tracking never mark a shared cell.
	 */
	public default boolean isSameCell(int index) throws IOException {
		return false;
	}

	public default boolean isNewLine() throws IOException {
		return this.isNewLine(0);
	}

	public abstract boolean isNewLine(int index) throws IOException;

	public default boolean isNewSection() throws IOException {
		return this.isNewSection(0);
	}

	public abstract boolean isNewSection(int index) throws IOException;

	public abstract boolean isNewTextUnit(int index) throws IOException;

	public abstract boolean startsWith(String checkString, int ch) ;

	public abstract @NonNull DocSlice getSlice(int beg, int end) throws IOException;

	/**
	 * Builds a fresh slice from the range through addSliceLimited with the given limit and suffix.
	 */
	public default @NonNull DocSlice getSliceLimited(int beg, int end, int limit, @NonNull String suffix) throws IOException {
		DocSliceStoreBuilder docSliceStoreBuilder = DocSliceStoreBuilder.create();
		return docSliceStoreBuilder.addSliceLimited(this.getSlice(beg, end), limit, suffix).toSlice();
	}

	public abstract @NonNull DocSlice getSliceToLine(int index) throws IOException;

	public abstract @NonNull DocSlice getSliceToUnit(int index) throws IOException;
}
