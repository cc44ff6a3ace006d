/*
 * Holds a snapshot of one buffered char: its character, running distance, font, position and
 * image, plus the flag bits packed by CircularBufferImpl. The buffer's getCharInfo methods fill
 * the protected fields directly, and the is* methods test single bits.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.position.AbstractPosition;

import java.awt.Image;

public class CharInfoImpl implements CharInfo {
    /**
     * Bit 1 marks a new section, 2 a new bullet, 4 a new line and 8 a new cell, matching the flags
     * appended into the buffer.
     */
    protected int tags;
    protected char character;
    protected int distance;
    protected FontInfoImpl fontInformation;
    protected AbstractPosition position;
    protected Image image;

    @Override
    public char getCharacter() {
        return character;
    }

    @Override
    public int getDistance() {
        return distance;
    }

    @Override
    public FontInfo getFontInfo() {
        return fontInformation;
    }

    @Override
    public Image getImage() {
        return image;
    }

    @Override
    public boolean isNewLine() {
        return (tags & 4) != 0;
    }

    @Override
    public boolean isNewBullet() {
        return (tags & 2) != 0;
    }

    @Override
    public boolean isNewSection() {
        return (tags & 1) != 0;
    }

    @Override
    public boolean isNewCell() {
        return (tags & 8) != 0;
    }

    @Override
    public AbstractPosition getPosition() {
        return position;
    }

}
