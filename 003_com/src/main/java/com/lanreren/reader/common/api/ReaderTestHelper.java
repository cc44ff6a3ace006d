/*
 * Each helper turns a slice obtained from the reader into plain text with DocSliceToText.of. The
 * read variants then consume as many characters as the returned string holds, which advances the
 * reader, while the see and extract variants leave it where it was.
 */
package com.lanreren.reader.common.api;

import java.io.IOException;

import org.jspecify.annotations.NonNull;

/**
 * Reproduces the operations of deprecated methods of {@link ReaderText},
 * such as {@link ReaderText#extract(int, int)}, so they can be shared among tests.
 */
public interface ReaderTestHelper {

    static public @NonNull String staticExtract(int beg, int end, ReaderText reader) throws IOException {
        return DocSliceToText.of(reader.getSlice(beg, end));
    }

    static public @NonNull String staticSeeLine(ReaderText reader) throws IOException {
        return DocSliceToText.of(reader.getSliceToLine(0));
    }

    /**
     * beg is used as the exclusive end of a slice starting at 0, so staticRead(5, r) covers
     * indexes 0 to 4; the consumed count is the string's length, not beg.
     */
    static public String staticRead(int beg, ReaderText reader) throws IOException {
        String s = DocSliceToText.of(reader.getSlice(0, beg));
        reader.consume(s.length());
        return s;
    }

    static public String staticReadLine(ReaderText reader) throws IOException {
        // The line slice is converted first and its text length is what gets consumed.
        String s = DocSliceToText.of(reader.getSliceToLine(0));
        reader.consume(s.length());
        return s;
    }

    static public @NonNull String staticSee(int beg, ReaderText reader) throws IOException {
        return DocSliceToText.of(reader.getSlice(0, beg));
    }
}
