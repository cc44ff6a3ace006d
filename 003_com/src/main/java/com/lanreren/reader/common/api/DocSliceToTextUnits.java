package com.lanreren.reader.common.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.NullMarked;

/**
 * Convert a {@link DocSlice} to a list of text units, each built with {@link DocSliceToText#of(DocSlice, int, int, boolean)}.
 * For more on projections, see {@link DocSliceProjection}.
 *
 * @see DocSliceToText
 */
@NullMarked
public final class DocSliceToTextUnits implements DocSliceProjection<List<?>> {

    private DocSliceToTextUnits() {
        //private constructor prevents instantiation
    }

    /**
     * startIndex is the slice position where the unit's text begins.
     */
    public record TextUnit(String text, int startIndex) {
    }

    public static List<TextUnit> of(DocSlice slice) throws IOException {
        int length = slice.length();
        List<TextUnit> units = new ArrayList<>();
        if (length == 0)
            return units;
        var start = 0;
        // Starting at 1 means position 0 never closes a unit, so the first unit is never empty.
        var end = 1;
        for (; end < length; end++) {
            if (slice.isNewTextUnit(end)) {
                // Untrimmed, so each unit's text keeps its blanks and begins exactly at
                // startIndex. Example: length 10 with new units at 4 and 7 yields ranges 0-4, 4-7
                // and 7-10.
                units.add(new TextUnit(DocSliceToText.of(slice, start, end, false), start));
                start = end;
            }
        }
        // The final unit always runs to the end of the slice.
        units.add(new TextUnit(DocSliceToText.of(slice, start, length, false), start));
        return units;
    }
}
