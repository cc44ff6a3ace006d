/*
 * Describes one character of a text region: the character itself, its font, an optional image, its
 * position, and flags for where lines, bullets, sections or cells begin.
 */
package com.lanreren.reader.common.api;

import com.lanreren.reader.common.implement.position.AbstractPosition;

import java.awt.Image;

/**
 * cf. {@link RegionInterface#getCharInfoAt(int)}
 */
public interface CharInfo {
	public abstract char getCharacter();

	public abstract int getDistance();

	public abstract FontInfo getFontInfo();

	public abstract Image getImage();

	/**
	 * These four flags parallel the isNewLine, isNewBullet, isNewSection and isNewCell checks in
	 * ReaderText.
	 */
	public abstract boolean isNewLine();

	public abstract boolean isNewBullet();

	public abstract boolean isNewSection();

	public abstract boolean isNewCell();

	public abstract AbstractPosition getPosition();
}
