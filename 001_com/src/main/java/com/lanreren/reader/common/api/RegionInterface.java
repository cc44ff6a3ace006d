package com.lanreren.reader.common.api;

import jakarta.annotation.Nullable;

import java.awt.Image;
import java.io.IOException;

/**
 * An interface for sequences of characters present in the current buffer.
 * It can be seen as a special-purpose {@link CharSequence}.
 */
public interface RegionInterface extends CharSequence {

	/**
	 * Follows the CharSequence contract, with begin inclusive and end exclusive; charAt and the
	 * index methods below use the same 0-based index.
	 */
	@Override
	public abstract CharSequence subSequence(int begin, int end);

	@Override
	public abstract int length();

	@Override
	public abstract String toString();

	@Override
	public abstract char charAt(int offset);

	/**
	 * Gives (optionally) an image at position
	 *
	 * @param index position
	 * @return an image, or null if no image at that position
	 */
	@Nullable
	public abstract Image getImageAt(int index) throws IOException;

	/**
	 * Retrieve character information at index.
	 *
	 * @param index of char in sequence
	 * @return the character (i.e., text), font and such, or null if out of range.
	 */
	@Nullable
	public abstract CharInfo getCharInfoAt(int index) throws IOException;

	/**
	 * Retrieve the font at index.
	 *
	 * @param index of char in sequence
	 * @return the font, or null if out of range.
	 */
	@Nullable
	public abstract FontInfo getFontAt(int index) throws IOException;

	public abstract int getOffset();

	/**
	 * Takes an index into this region, like getCharInfoAt, not an offset from the reader's current
	 * position.
	 */
	public abstract boolean isNewTextUnit(int index) throws IOException;
}
