package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.DocSlice;

import org.jspecify.annotations.NullMarked;

/** A TextDocument slice that supports plain text manipulation */
@NullMarked
public interface DocSliceAbstract extends DocSlice {

    @Override
    default int indexOfFirstImage() {
        for (int index = 0; index < length(); index++) {
            if (getImageAt(index)!= null) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the plain character at the given index.<br>
     */
    char readPlainCharAt(int index);

    /**
     * Returns the plain text between {@code start} (inclusive) and {@code end} (exclusive).<br>
     **/
    String readPlainSubText(int start, int end);
}
