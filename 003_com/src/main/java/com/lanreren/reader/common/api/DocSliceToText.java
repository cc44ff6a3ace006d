package com.lanreren.reader.common.api;

import com.lanreren.reader.common.implement.reader.DocSliceAbstract;
import com.lanreren.reader.common.implement.reader.DocSliceToTextImpl;
import com.lanreren.util.helpers.StringHelper;

import java.io.IOException;

import org.jspecify.annotations.NullMarked;

@NullMarked
public interface DocSliceToText extends DocSliceProjection<CharSequence>, CharSequence {

    /**
     * @param slice slice to transform
     * @return either a lazy CharSequence or a short String if it's a small sequence
     * @see DocSliceToText#of(DocSlice)
     * @see DocSliceToText#of(DocSlice, int, int, boolean)
     */
    static CharSequence toCharSequence(DocSlice slice) {
        int length = slice.length();
        if (length == 0)
            return "";
        // Slices of up to 1024 characters are copied at once; longer ones are wrapped lazily. The
        // slice must extend DocSliceAbstract or the cast fails.
        if (length <= 1024)
            return ((DocSliceAbstract) slice).readPlainSubText(0, length);
        else
            return new DocSliceToTextImpl((DocSliceAbstract) slice);
    }

    /**
     * Returns the whole slice as a new String.
     * Heavier so {@link DocSliceToText#toCharSequence(DocSlice)} may be preferred.
     *
     * @param slice slice to transform
     * @return a {@link String} instance clean of control characters
     * @see DocSliceToText#of(DocSlice, int, int, boolean)
     */
    static String of(DocSlice slice) {
        int length = slice.length();
        if (length == 0)
            return "";
        return ((DocSliceAbstract) slice).readPlainSubText(0, length);
    }

    /**
     * Returns a part of the slice as a new String.
     * Heavier so {@link DocSliceToText#toCharSequence(DocSlice)} may be preferred.
     *
     * @param slice slice to transform
     * @param beg   beginning index
     * @param end   ending index exclusive, one index above the last included
     * @param trim  start and end blank characters are eliminated
     * @return a {@link String} instance clean of control characters
     * @throws IOException from the slice
     * @see DocSliceToText#toCharSequence(DocSlice)
     * @see DocSliceToText#of(DocSlice)
     */
    static String of(DocSlice slice, int beg, int end, boolean trim) throws IOException {
        // Converts the exclusive end to an inclusive last index for the trimming loops.
        int begExt = beg;
        int endExt = end - 1;
        DocSliceAbstract sliceAbstract = (DocSliceAbstract) slice;
        // Trimming stops at any image position even if its character is blank, so images are never
        // cut off. Example: beg 0, end 5 over "  ab " gives begExt 2, endExt 3 and returns "ab".
        if (trim) {
            while (begExt <= endExt) {
                var c = sliceAbstract.readPlainCharAt(begExt);
                if (!StringHelper.isBlank(c) || slice.getImageAt(begExt) != null)
                    break;
                begExt++;
            }
            while (endExt > 0) {
                var c = sliceAbstract.readPlainCharAt(endExt);
                if (!StringHelper.isBlank(c) || slice.getImageAt(endExt) != null)
                    break;
                endExt--;
            }
        }
        // An all-blank range trims to nothing and yields an empty string.
        if (endExt < begExt)
            return "";
        return sliceAbstract.readPlainSubText(begExt, endExt + 1);
    }
}
