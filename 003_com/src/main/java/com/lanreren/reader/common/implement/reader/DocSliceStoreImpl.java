/*
 * Holds a finished slice as one string plus three optional side arrays: a flag byte per character,
 * font runs over index ranges, and images keyed by index. freeze builds this form from a
 * buffer-backed slice in one pass, and compactFontRuns tidies run arrays handed in by other code.
 * Each side array is null when it would hold nothing, so every reader checks for null first. Font
 * and image lookups scan their arrays linearly, and getCharInfoAt puts the pieces back together
 * into one per-character view.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.util.helpers.StringHelper;

import java.awt.Image;
import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * Compact immutable storage for slices.
 */
@NullMarked
public final class DocSliceStoreImpl implements DocSliceAbstract {


    /**
     * Compact form of one bound font run.
     *
     * @param start start index to mark, inclusive.
     * @param end end index to mark, exclusive.
     * @param font font in the given range.
     */
    public record FontRun(int start, int end, FontInfo font) {
    }

    /**
     * Compact form of one bound image.
     *
     * @param index index to mark.
     * @param image image of the character.
     */
    public record ImageAt(int index, Image image) {
    }

    private final String text;
    /**
     * Null when every flag byte is zero; otherwise it has one byte per character of text, indexed
     * the same way.
     */
    private final byte @Nullable [] flags;
    private final FontRun @Nullable [] fontRuns;
    private final ImageAt @Nullable [] images;

    /**
     * The arrays are kept as given, without copying, so callers must not change them after
     * construction.
     */
    DocSliceStoreImpl(String text, byte @Nullable [] flags, FontRun @Nullable [] fontRuns, ImageAt @Nullable [] images) {
        this.text = text;
        this.flags = flags;
        this.fontRuns = fontRuns;
        this.images = images;
    }

    /**
     * Makes an immutable copy of a slice.
     *
     * @param source source slice.
     * @return frozen copy, or the source when it's already frozen.
     * @throws IOException when reading failure occurs.
     */
    public static DocSlice freeze(DocSlice source) throws IOException {
        // An empty source gives the shared empty slice, and an already frozen one is returned as
        // is; any other type must be a DocSliceImpl, or the cast below throws ClassCastException.
        assert source != null;
        if (source.length() == 0) {
            return DocSlice.empty();
        }
        if (source instanceof DocSliceStoreImpl frozen) {
            return frozen;
        }
        assert source instanceof DocSliceImpl;
        return freeze((DocSliceImpl) source);
    }

    private static DocSliceStoreImpl freeze(DocSliceImpl source) throws IOException {
        int length = source.length();
        String sliceText = source.readPlainSubText(0, length);
        byte[] charFlags = new byte[length];
        // Sized to the slice length because there is at most one image and one run start per
        // character; both are trimmed with copyOf at the end.
        ImageAt[] imagesBuffer = new ImageAt[length];
        FontRun[] fontsBuffer = new FontRun[length];
        int imageCount = 0;
        int runCount = 0;
        int runStart = -1;
        FontInfo run = null;
        int allFlags = 0;
        for (int i = 0; i < length; i++) {
            // Slice index i maps to buffer position charSequenceStart + i.
            int flags = source.buffer.readAllFlagsAt(source.charSequenceStart + i);
            charFlags[i] = (byte) flags;
            // Only records whether any flag byte was nonzero, which decides if charFlags is kept
            // at all.
            allFlags |= flags != 0 ? 1 : 0;
            Image image = source.buffer.readImageAt(source.charSequenceStart + i);
            if (image != null) {
                imagesBuffer[imageCount++] = new ImageAt(i, image);
            }
            FontInfo fontInformation = source.buffer.readFontInformationAt(source.charSequenceStart + i);
            // A run closes when the font changes, and a null font is never emitted. For example,
            // fonts A, A, null, B give runs (0,2,A) and (3,4,B), leaving index 2 without a font.
            if (!Objects.equals(run, fontInformation)) {
                if (run != null) {
                    fontsBuffer[runCount++] = new FontRun(runStart, i, run);
                }
                runStart = i;
                run = fontInformation;
            }
        }
        // Closes the last open run at the slice end.
        if (run != null) {
            fontsBuffer[runCount++] = new FontRun(runStart, length, run);
        }

        return new DocSliceStoreImpl(
                sliceText,
                allFlags != 0 ? charFlags : null,
                runCount == 0 ? null : Arrays.copyOf(fontsBuffer, runCount),
                imageCount == 0 ? null : Arrays.copyOf(imagesBuffer, imageCount)
        );
    }

    /**
     * Runs with start >= end are dropped, and each kept run merges only with the run kept just
     * before it, so merging needs the input ordered by position. For example, (0,2,F), (2,2,G),
     * (2,5,F2), where F2 has F's name, size and style, becomes the single run (0,5,F).
     */
    static FontRun @Nullable [] compactFontRuns(FontRun @Nullable[] source) {
        if (source == null || source.length == 0) {
            return null;
        }
        FontRun[] runs = new FontRun[source.length];
        int runCount = 0;
        for (FontRun fontRun : source) {
            if (fontRun.start() >= fontRun.end()) {
                continue;
            }
            if (runCount > 0) {
                FontRun previous = runs[runCount - 1];
                // The merged run keeps the earlier font object.
                if (previous.end() == fontRun.start() && sameFont(previous.font(), fontRun.font())) {
                    runs[runCount - 1] = new FontRun(previous.start(), fontRun.end(), previous.font());
                    continue;
                }
            }
            runs[runCount++] = fontRun;
        }
        return runCount == 0 ? null : Arrays.copyOf(runs, runCount);
    }

    /**
     * Compares the name, the doubled size and the style instead of calling equals, so different
     * FontInfo objects with the same values still merge.
     */
    private static boolean sameFont(FontInfo a, FontInfo b) {
        return Objects.equals(a.getFontName(), b.getFontName())
                && a.getFontSizex2() == b.getFontSizex2()
                && Objects.equals(a.getFontStyleName(), b.getFontStyleName());
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public String toString() {
        // Always throws, so plain text has to be read through readPlainSubText or another
        // converter.
        throw new UnsupportedOperationException("DocSliceStoreImpl is not a CharSequence. Use DocSliceToText to get plain text.");
    }

    @Override
    public String readPlainSubText(int offset, int end) {
        assert offset >= 0 : "String index out of range: " + offset;
        assert end >= offset : "String index out of range: " + end;
        assert end <= text.length() : "String index out of range: " + end;
        return text.substring(offset, end);
    }

    @Override
    public @Nullable Image getImageAt(int index) {
        assert index >= 0 : "String index out of range: " + index;
        assert index < text.length() : "String index out of range: " + index;
        if (images == null) {
            return null;
        }
        for (ImageAt imageAt : images) {
            if (imageAt.index() == index) {
                return imageAt.image();
            }
        }
        return null;
    }

    @Override
    public CharInfo getCharInfoAt(int index) {
        assert index >= 0 : "String index out of range: " + index;
        assert index < text.length() : "String index out of range: " + index;
        CharInfoImpl characterInformation = new CharInfoImpl();
        characterInformation.character = text.charAt(index);
        // Tags start from the stored flag byte, or 0 when no flags are kept.
        characterInformation.tags = flags == null ? 0 : flags[index];
        characterInformation.distance = index;
        characterInformation.fontInformation = getFontAt(index);
        characterInformation.position = null;
        characterInformation.image = getImageAt(index);
        // clear image and blank character tags, then recompute them
        characterInformation.tags &= ~0x300;
        if (characterInformation.image != null) {
            characterInformation.tags |= 0x100;
        }
        if (StringHelper.isBlank(characterInformation.character)) {
            characterInformation.tags |= 0x200;
        }
        return characterInformation;
    }

    @Override
    public @Nullable FontInfo getFontAt(int index) {
        assert index >= 0 : "String index out of range: " + index;
        assert index < text.length() : "String index out of range: " + index;
        if (fontRuns == null) {
            return null;
        }
        for (FontRun fontRun : fontRuns) {
            // The first run containing the index wins.
            if (fontRun.start() <= index && index < fontRun.end()) {
                return fontRun.font();
            }
        }
        return null;
    }

    /**
     * Bits 0xd cover new section (1), new line (4) and new cell (8), but not bullet (2) or same
     * cell (0x10). A literal '\n' counts even when no flags are stored.
     */
    @Override
    public boolean isNewTextUnit(int index) throws IOException {
        assert index >= 0 : "String index out of range: " + index;
        assert index < text.length() : "String index out of range: " + index;
        // new line, new cell or new section flag
        return flags != null && (flags[index] & 0xd) != 0
                || text.charAt(index) == '\n';
    }

    @Override
    public boolean isFrozen() {
        return true;
    }

    @Override
    public char readPlainCharAt(int index) {
        // Has no asserts of its own, so an index outside the text fails in String.charAt.
        return text.charAt(index);
    }
}
