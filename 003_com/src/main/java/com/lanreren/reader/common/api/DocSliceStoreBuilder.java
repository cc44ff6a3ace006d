/*
 * Collects characters and their attributes into a new DocSlice: text or copied slice ranges are
 * appended, fonts are applied to index ranges, and images and layout marks are set at indexes
 * before toSlice yields the result. Every add and mark method returns the builder type, so calls
 * chain, as ReaderText.getSliceLimited does with addSliceLimited followed by toSlice.
 */
package com.lanreren.reader.common.api;

import com.lanreren.reader.common.implement.reader.DocSliceStoreBuilderImpl;

import java.awt.Image;
import java.io.IOException;

import org.jspecify.annotations.NullMarked;

@NullMarked
public interface DocSliceStoreBuilder {
    /**
     * Each call returns a fresh DocSliceStoreBuilderImpl, so separate callers never share
     * accumulated content.
     */
    static DocSliceStoreBuilder create() {
        return new DocSliceStoreBuilderImpl();
    }

    DocSliceStoreBuilder addText(String text);

    DocSliceStoreBuilder addTextLimited(String text, int charsLimit, String tail);

    DocSliceStoreBuilder addText(String text, boolean aligned, boolean bold, boolean italic, boolean underline, boolean strike);

    DocSliceStoreBuilder addSlice(DocSlice slice) throws IOException;

    DocSliceStoreBuilder addSlice(DocSlice slice, int from, int end) throws IOException;

    DocSliceStoreBuilder addSliceLimited(DocSlice slice, int charsLimit, String tail) throws IOException;

    DocSliceStoreBuilder addFont(int from, int to, FontInfo font);

    DocSliceStoreBuilder addImage(int index, Image image);

    DocSliceStoreBuilder markNewCell(int index);

    DocSliceStoreBuilder markSameCell(int index);

    DocSliceStoreBuilder markNewLine(int index);

    DocSliceStoreBuilder markNewSection(int index);

    DocSliceStoreBuilder markNewBullet(int index);

    DocSlice toSlice();

    /**
     * @return current character count since start of data
     */
    int length();

    char lastPlainChar();

    CharInfo lastCharInfo();
}
