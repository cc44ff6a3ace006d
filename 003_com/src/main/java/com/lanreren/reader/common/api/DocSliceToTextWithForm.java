package com.lanreren.reader.common.api;

import com.lanreren.util.helpers.StringHelper;

import java.io.IOException;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Convert a {@link DocSlice} to a string with marked paragraphs, cells.
 * For more on projections, see {@link DocSliceProjection}.
 *
 * @see DocSliceToText
 */
@NullMarked
public final class DocSliceToTextWithForm implements DocSliceProjection<String> {

    private DocSliceToTextWithForm() {
        //private constructor prevents instantiation
    }

    public static String of(DocSlice slice, boolean leadingNewline) {
        // The length is only an initial capacity; newline, tab and bullet markers can grow the
        // buffer.
        var strb = new StringBuilder(slice.length());
        for (var pos = 0; pos < slice.length(); pos++)
            append(strb, slice, pos, leadingNewline);
        return strb.toString();
    }

    /**
     * Paragraphs and lines are separated by newlines, table cells by tabs.
     *
     * @param slice slice
     * @return text output keeping form
     */
    public static String of(DocSlice slice) {
        return of(slice, true);
    }

    /**
     * Always writes a leading newline and renders images as spaces.
     */
    public static String ofForFootprint(DocSlice slice) {
        var strb = new StringBuilder(slice.length());
        for (var pos = 0; pos < slice.length(); pos++)
            append(strb,
                    slice.getCharInfoAt(pos),
                    pos + 1 < slice.length() ? slice.getCharInfoAt(pos + 1) : null,
                    true,
                    true);
        return strb.toString();
    }

    /**
     * Paragraphs and lines are separated by newlines, table cells by tabs.
     *
     * @param reader         {@link ReaderText} holding data
     * @param beg            beginning index
     * @param end            ending index exclusive, one index above the last included
     * @param trim           start and end blank characters are eliminated
     * @param leadingNewline a newline is output even at the very start of the text
     * @return text output keeping form
     * @throws IOException from {@link ReaderText} methods
     */
    public static String of(ReaderText reader, int beg, int end, boolean trim, boolean leadingNewline) throws IOException {
        var begExt = beg;
        var endExt = end - 1;
        if (trim) {
            // The forward loop has no upper bound of its own and ends only on a non-blank
            // character or an image.
            while (true) {
                var c = reader.seeChar(begExt);
                if (!StringHelper.isBlank(c) || reader.isImage(begExt) != null)
                    break;
                begExt++;
            }
            while (endExt > 0) {
                var c = reader.seeChar(endExt);
                if (!StringHelper.isBlank(c) || reader.isImage(endExt) != null)
                    break;
                endExt--;
            }
        }
        if (endExt < begExt)
            return "";
        // Capacity is the trimmed character count, e.g. begExt 2 and endExt 3 reserve 2.
        var strb = new StringBuilder(endExt - begExt + 1);
        reader.forEachCharacter(begExt, endExt + 1, (curr, next) -> append(strb, curr, next, leadingNewline, false));
        return strb.toString();
    }

    private static void append(StringBuilder strb, DocSlice slice, int pos, boolean leadingNewline) {
        append(strb,
                slice.getCharInfoAt(pos),
                pos + 1 < slice.length() ? slice.getCharInfoAt(pos + 1) : null,
                leadingNewline,
                false);
    }

    private static void append(StringBuilder strb, CharInfo curr, @Nullable CharInfo next, boolean leadingNewline, boolean imageAsSpace) {
        var c = imageAsSpace && curr.getImage() != null ? ' ' : curr.getCharacter();
        // A new section or line wins over a new cell, so a character flagged as both gets only the
        // newline.
        if (curr.isNewSection() || curr.isNewLine()) {
            // Without leadingNewline, a break at the very start of the output is dropped.
            if (leadingNewline || strb.length() > 0) {
                if (curr.isSameCell())
                    strb.append('\u2060');  // word joiner U+2060
                strb.append('\n');
            }
        } else if (curr.isNewCell()) {
            strb.append('\t');
        }
        // A bullet symbol is inserted only when the text does not already start with one; a next
        // image counts as a space, and the last character, having no next, never gets one.
        if (curr.isNewBullet() && next != null && !StringHelper.isBullet(c, next.getImage() != null ? ' ' : next.getCharacter()))
            strb.append('•').append(' ');
        strb.append(c);
    }
}
