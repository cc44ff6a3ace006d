/*
 * Presents a window of a CircularBufferImpl as a CharSequence with per-char image, font, info and
 * flag lookups. Region indices are shifted by charSequenceStart into the buffer's logical indices
 * and passed to the buffer's readers. The buffer's remove counter is captured at construction and
 * each accessor asserts it is unchanged, because removeUntil shifts every logical index and the
 * window would then cover other chars.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.api.RegionInterface;

import java.awt.Image;
import java.io.IOException;

public final class ReaderRegion implements RegionInterface {
    protected CircularBufferImpl buffer;
    protected int charSequenceLength; // current length of the char sequence
    /**
     * Logical index counted from the buffer's oldest retained char, valid only until the next
     * removeUntil.
     */
    protected int charSequenceStart; // start index of the char sequence in the buffer
    /**
     * Remove counter of the buffer at construction.
     */
    private int referenceCounter;

    public ReaderRegion(CircularBufferImpl buffer, int charSequenceStart, int charSequenceLength) {
        this.buffer = buffer;
        this.referenceCounter = this.buffer.getRemoveCounter();
        this.charSequenceStart = charSequenceStart;
        this.charSequenceLength = charSequenceLength;
    }

    /**
     * Moves or resizes the window but keeps the counter captured at construction.
     */
    public void update(int charSequenceStart, int charSequenceLength) {
        this.charSequenceStart = charSequenceStart;
        this.charSequenceLength = charSequenceLength;
    }

    @Override
    public int length() {
        assert this.buffer.getRemoveCounter() == this.referenceCounter : "Buffer has been modified concurrently";
        return this.charSequenceLength;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        assert this.buffer.getRemoveCounter() == this.referenceCounter : "Buffer has been modified concurrently";
        assert start >= 0 : "String index out of range: " + start;
        assert end <= this.charSequenceLength : "String index out of range: " + end;
        assert end - start >= 0 : "String index out of range: " + (end - start);
        assert this.buffer.length() >= this.charSequenceStart + end;
        return buffer.readSubText(this.charSequenceStart + start, this.charSequenceStart + end - 1);
    }

    @Override
    public char charAt(int index) {
        assert this.buffer.getRemoveCounter() == this.referenceCounter : "Buffer has been modified concurrently";
        assert index >= 0 : "String index out of range: " + index;
        assert index < this.charSequenceLength : "String index out of range: " + index;
        assert this.charSequenceStart + index >= 0;
        assert this.buffer.length() > this.charSequenceStart + index;
        return buffer.charAt(this.charSequenceStart + index);
    }

    @Override
    public String toString() {
        return subSequence(0, this.charSequenceLength).toString();
    }

    @Override
    public Image getImageAt(int index) throws IOException {
        assert this.buffer.getRemoveCounter() == this.referenceCounter : "Buffer has been modified concurrently";
        assert index >= 0 : "String index out of range: " + index;
        assert index < this.charSequenceLength : "String index out of range: " + index;
        assert this.charSequenceStart + index >= 0;
        assert this.buffer.length() > this.charSequenceStart + index;
        return this.buffer.readImageAt(this.charSequenceStart + index);
    }

    @Override
    public CharInfo getCharInfoAt(int index) throws IOException {
        assert this.buffer.getRemoveCounter() == this.referenceCounter : "Buffer has been modified concurrently";
        assert index >= 0 : "String index out of range: " + index;
        assert index < this.charSequenceLength : "String index out of range: " + index;
        assert this.charSequenceStart + index >= 0;
        assert this.buffer.length() > this.charSequenceStart + index;
        CharInfoImpl info = new CharInfoImpl();
        this.buffer.getCharInfo(this.charSequenceStart + index, info);
        return info;
    }

    @Override
    public FontInfo getFontAt(int i) throws IOException {
        assert this.buffer.getRemoveCounter() == this.referenceCounter : "Buffer has been modified concurrently";
        assert i >= 0 : "String index out of range: " + i;
        assert i < this.charSequenceLength : "String index out of range: " + i;
        assert this.charSequenceStart + i >= 0;
        assert this.buffer.length() > this.charSequenceStart + i;
        return this.buffer.readFontInformationAt(this.charSequenceStart + i);
    }

    @Override
    public int getOffset() {
        return this.charSequenceStart;
    }

    /**
     * True if the char at the given index carries a new section, new line or
     * new cell flag, or is a line feed.
     */
    @Override
    public boolean isNewTextUnit(int i) throws IOException {
        assert this.buffer.getRemoveCounter() == this.referenceCounter : "Buffer has been modified concurrently";
        assert i >= 0 : "String index out of range: " + i;
        assert i < this.charSequenceLength : "String index out of range: " + i;
        assert this.charSequenceStart + i >= 0;
        assert this.buffer.length() > this.charSequenceStart + i;
        return this.buffer.readFlagAt(this.charSequenceStart + i, CircularBufferImpl.END_UNIT_FLAGS)
                || this.buffer.charAt(this.charSequenceStart + i) == '\n';
    }

}
