package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;

import java.awt.Image;
import java.io.IOException;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Represents a slice of the text document
 *
 * CAUTION: this class reads directly from the backend buffer
 * and gives wrong results in the event of a concurrent
 * modification of that buffer.
 */
@NullMarked
public final class DocSliceImpl implements DocSliceAbstract {
    /** backing buffer */
    protected CircularBufferImpl buffer;
    /** length of the sequence in the buffer */
    protected int charSequenceLength;
    /** starting point of the character sequence in the buffer */
    protected int charSequenceStart;
    /** Remove counter of the buffer when this slice was created */
    private int referenceCounter;

    /**
     * Stores the buffer's remove counter at creation; any later removeUntil shifts logical indices
     * and makes this slice's assertions fail.
     */
    public DocSliceImpl(CircularBufferImpl buffer, int charSequenceStart, int charSequenceLength) {
        this.buffer = buffer;
        this.referenceCounter = this.buffer.getRemoveCounter();
        this.charSequenceStart = charSequenceStart;
        this.charSequenceLength = charSequenceLength;
    }

    // modification operations

    public void update(int start, int length) {
        // The remove-counter snapshot is not refreshed here.
        this.charSequenceStart = start;
        this.charSequenceLength = length;
    }

    // operations

    @Override
    public int length() {
        assert(buffer.getRemoveCounter() == referenceCounter): "Buffer has been modified concurrently";
        return charSequenceLength;
    }

    /** Prohibits implicit string conversion */
    @Override
    public String toString() {
        // Throws so the slice is never silently used as its text.
        throw new UnsupportedOperationException("ReaderRegion is not a CharSequence. Use PlainCharSequenceProjection.of(region) to get plain text.");
    }

    /**
     * Returns the character at the specified index<br>
     *
     * @param index the index of the char value to be returned
     *
     * @return the specified char value
     *
     * @throws AssertionError if parameter {@code index} is negative
     * @throws AssertionError if parameter {@code index}.
     *         is not less than this slice length
     */
    @Override
    public char readPlainCharAt(int index) {
        assert(buffer.getRemoveCounter() == referenceCounter): "Buffer has been modified concurrently";
        assert(index >= 0): "String index out of range: " + index;
        assert(index < charSequenceLength): "String index out of range: " + index;
        assert(charSequenceStart+index >= 0);
        assert(buffer.length() > charSequenceStart+index);
        // charSequenceStart is a logical index into the buffer, counted from its oldest stored
        // char.
        return buffer.charAt(charSequenceStart+index);
    }

    /**
     * Returns the text at the specified range of indices<br>
     *
     * @param start the starting index (inclusive)
     * @param end the last index (exclusive)
     *
     * @return the text in the range
     *
     * @throws AssertionError if parameter {@code start} is negative
     * @throws AssertionError if parameter {@code end} is less than {@code start}
     * @throws AssertionError if parameter {@code end}.
     *         is greater than this slice length
     */
    @Override
    public @NonNull String readPlainSubText(int start, int end) {
        assert(buffer.getRemoveCounter() == referenceCounter): "Buffer has been modified concurrently";
        assert(start >= 0): "String index out of range: " + start;
        assert(end >= start): "String index out of range: " + end;
        assert(end <= charSequenceLength): "String index out of range: " + end;
        assert(charSequenceStart+start >= 0);
        assert(buffer.length() >= charSequenceStart+end);
        // Callers must check that the range is non-empty.
        assert(start != end): "Check length is positive before calling this function";
        // The buffer's end index is inclusive, hence the -1.
        return buffer.readSubText(charSequenceStart+start, charSequenceStart+end-1);
    }

    @Override
    public @Nullable Image getImageAt(int index) {
        assert(buffer.getRemoveCounter() == referenceCounter): "Buffer has been modified concurrently";
        assert(index >= 0): "String index out of range: " + index;
        assert(index < charSequenceLength): "String index out of range: " + index;
        assert(charSequenceStart+index >= 0);
        assert(buffer.length() > charSequenceStart+index);
        return buffer.readImageAt(charSequenceStart+index);
    }

    // more info

    @Override
    public CharInfo getCharInfoAt(int index) {
        assert(buffer.getRemoveCounter() == referenceCounter): "Buffer has been modified concurrently";
        assert(index >= 0): "String index out of range: " + index;
        assert(index < charSequenceLength): "String index out of range: " + index;
        assert(charSequenceStart+index >= 0);
        assert(buffer.length() > charSequenceStart+index);
        // A new CharInfoImpl is made on each call, so the result is not shared with other calls.
        CharInfoImpl info = new CharInfoImpl();
        buffer.getCharInfo(charSequenceStart+index, info);
        return info;
    }

    @Override
    public @Nullable FontInfo getFontAt(int index) throws IOException {
        assert(buffer.getRemoveCounter() == referenceCounter): "Buffer has been modified concurrently";
        assert(index >= 0): "String index out of range: " + index;
        assert(index < charSequenceLength): "String index out of range: " + index;
        assert(charSequenceStart+index >= 0);
        assert(buffer.length() > charSequenceStart+index);
        return buffer.readFontInformationAt(charSequenceStart+index);
    }

    @Override
    public boolean isNewTextUnit(int index) throws IOException {
        assert(buffer.getRemoveCounter() == referenceCounter): "Buffer has been modified concurrently";
        assert(index >= 0): "String index out of range: " + index;
        assert(index < charSequenceLength): "String index out of range: " + index;
        assert(charSequenceStart+index >= 0);
        assert(buffer.length() > charSequenceStart+index);
        // A unit ends on any END_UNIT_FLAGS bit or on a newline char.
        return buffer.readFlagAt(charSequenceStart + index, CircularBufferImpl.END_UNIT_FLAGS) ||
                buffer.charAt(charSequenceStart + index) == '\n';
    }

    @Override
    public boolean isFrozen() {
        return false;
    }
}
