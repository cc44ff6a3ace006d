/*
 * Holds one character read from a document together with its font, position, distance, an optional
 * image and layout flags, and exposes them through the CharInfo getters.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.position.AbstractPosition;

import java.awt.Image;

public class CharInfoImpl implements CharInfo {
	protected char character;
    // Bit flags: 1 new section, 2 new bullet, 4 new line, 8 new cell.
    protected int tags;
    protected int distance;
	protected FontInfoImpl fontInformation;
	protected AbstractPosition position;
	protected Image image; 
	@Override
	public char getCharacter() {
		return this.character;
	}

	@Override
	public int getDistance() {
		return this.distance;
	}

	@Override
	public FontInfo getFontInfo() {
		return this.fontInformation;
	}

	@Override
	public Image getImage() {
		return this.image;
	}

	@Override
	public boolean isNewLine() {
		// Each flag getter tests one bit of tags, so tags 5 reports both a new section and a new
		// line.
		return (this.tags & 4) != 0;
	}

	@Override
	public boolean isNewBullet() {
		return (this.tags & 2) != 0;
	}

	@Override
	public boolean isNewSection() {
		return (this.tags & 1) != 0;
	}

	@Override
	public boolean isNewCell() {
		return (this.tags & 8) != 0;
	}

	@Override
	public AbstractPosition getPosition() {
		return this.position;
	}
	
	/**
	 * Package-private, so the fields are filled in directly by code in this package or by
	 * subclasses.
	 */
	CharInfoImpl() { }
}
