/*
 * A stateless empty slice shared through one lazily created instance: its length is zero, it
 * reports itself frozen, and every accessor throws IndexOutOfBoundsException for any index,
 * because no position is valid.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.FontInfo;

import java.awt.Image;
import java.io.IOException;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/** Represents an empty slice */
@NullMarked
public final class DocSliceEmpty implements DocSliceAbstract {
    /**
     * The nested holder class defers creating the instance until the first call, relying on class
     * initialization to construct it exactly once.
     */
    public static DocSlice instance() { return Holder.INSTANCE; }

    private static final class Holder {
        private static final DocSliceEmpty INSTANCE = new DocSliceEmpty();
    }

    /**
     * The private constructor keeps instance() the only way to obtain the object.
     */
    private DocSliceEmpty() {}

    @Override
    public int length() {
        return 0;
    }

    @Override
    public @Nullable Image getImageAt(int index) {
        throw new IndexOutOfBoundsException("Cannot retrieve an image from an empty slice.");
    }

    @Override
    public CharInfo getCharInfoAt(int index) {
        throw new IndexOutOfBoundsException("Cannot retrieve a character from an empty slice.");
    }

    @Override
    public @Nullable FontInfo getFontAt(int index) throws IOException {
        throw new IndexOutOfBoundsException("Cannot retrieve a font from an empty slice.");
    }

    @Override
    public boolean isNewTextUnit(int index) throws IOException {
        throw new IndexOutOfBoundsException("Cannot retrieve a unit information from an empty slice.");
    }

    @Override
    public boolean isFrozen() {
        // Returns true because the content can never change, unlike DocSliceImpl, which returns
        // false.
        return true;
    }

    @Override
    public char readPlainCharAt(int index) {
        throw new IndexOutOfBoundsException("Cannot retrieve a char from an empty slice.");
    }

    /**
     * Throws even when start equals end, so callers must check length before asking for text.
     */
    @Override
    public String readPlainSubText(int start, int end) {
        throw new IndexOutOfBoundsException("Cannot retrieve a text from an empty slice.");
    }
}
