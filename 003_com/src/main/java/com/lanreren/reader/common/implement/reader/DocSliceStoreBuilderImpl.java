package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.DocSliceStoreBuilder;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.reader.DocSliceStoreImpl.FontRun;
import com.lanreren.reader.common.implement.reader.DocSliceStoreImpl.ImageAt;
import com.lanreren.util.helpers.StringHelper;

import java.awt.Image;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.NullMarked;

/**
 * Non-streaming builder for immutable slices.
 */
@NullMarked
public final class DocSliceStoreBuilderImpl implements DocSliceStoreBuilder {


    /**
     * Plain text of the slice. Flags, font runs and images all index into it by char position, so
     * it is only appended to, and addImage only overwrites single chars.
     */
    private final StringBuilder text = new StringBuilder();

    /**
     * Per-character flag bits, parallel to text: 1 section, 2 bullet, 4 line, 8 cell, 0x10 same
     * cell. It is grown ahead of appends and is usually longer than text; toSlice trims it.
     */
    private byte[] flags = new byte[32];
    private final List<FontRun> fontRuns = new ArrayList<>();
    private final List<ImageAt> images = new ArrayList<>();



    @Override
    public DocSliceStoreBuilder addText(String value) {
        if (value.isEmpty()) {
            return this;
        }
        // Grow flags before appending so every index of the new text, including the `at` written
        // by the flagged overload, has a slot.
        ensureFlagsCapacity(text.length() + value.length());
        text.append(value);
        return this;
    }

    /**
     * Adds a text limited to given length by an oversize marker, if needed.
     *
     * @param s text to add.
     * @param max total length of added text to reach.
     * @param oversizeEnd oversize marker to add on the end of given text. Must not be longer than the maximum length.
     * @return this
     */
    @Override
    public DocSliceStoreBuilder addTextLimited(String s, int max, String oversizeEnd) {
        // A text exactly max long is still cut. With max 10 and marker "..." a 10-char text
        // becomes 7 chars plus the marker, 10 in total.
        if (s.length() < max) {
            return addText(s);
        }
        // Only checked with assertions enabled. Otherwise a marker longer than max makes substring
        // throw StringIndexOutOfBoundsException.
        assert max >= oversizeEnd.length() : "Maximum length must be greater than oversize marker length.";
        return addText(s.substring(0, max - oversizeEnd.length()))
                .addText(oversizeEnd);
    }

    @Override
    public DocSliceStoreBuilder addText(
            String value,
            boolean newLine,
            boolean newCell,
            boolean sameCell,
            boolean newBullet,
            boolean newSection) {
        // Taken before appending, so the flags land on the first char of value only. Later chars
        // of a multi-char value keep flag 0.
        int at = text.length();
        addText(value);
        if (!value.isEmpty()) {
            int result = 0;
            if (newLine) {
                result |= 4;
            }
            if (newCell) {
                result |= 8;
            }
            if (sameCell) {
                result |= 0x10;
            }
            if (newBullet) {
                result |= 2;
            }
            if (newSection) {
                result |= 1;
            }
            // Plain assignment, not OR. The slot is fresh because text only grows.
            flags[at] = (byte) result;
        }
        return this;
    }

    @Override
    public DocSliceStoreBuilder addSlice(DocSlice source) throws IOException {
        return addSlice(source, 0, source.length());
    }

    @Override
    public DocSliceStoreBuilder addSlice(DocSlice source, int offset, int end) throws IOException {
        if (offset < 0 || offset > end || end > source.length()) {
            throw new IndexOutOfBoundsException("Slice range out of range: " + offset + ", " + end);
        }
        for (int i = offset; i < end; i++) {
            // Captured before addText, so the font and image below bind to the char just added.
            int at = text.length();
            CharInfo characterInformation = source.getCharInfoAt(i);
            addText(
                    String.valueOf(characterInformation.getCharacter()),
                    characterInformation.isNewLine(),
                    characterInformation.isNewCell(),
                    characterInformation.isSameCell(),
                    characterInformation.isNewBullet(),
                    characterInformation.isNewSection());
            FontInfo fontInformation = characterInformation.getFontInfo();
            if (fontInformation != null) {
                // One single-char run per character. toSlice merges adjacent runs with the same
                // font through compactFontRuns.
                addFont(at, at + 1, fontInformation);
            }
            Image image = characterInformation.getImage();
            if (image != null) {
                addImage(at, image);
            }
        }
        return this;
    }

    /**
     * Add new characters from a slice limited to given length by an oversize marker, if needed.
     *
     * @param s source slice.
     * @param max total length of added characters to reach.
     * @param oversizeEnd oversize marker to add on the end of given text. Must not be longer than the maximum length.
     * @return this
     */
    @Override
    public DocSliceStoreBuilder addSliceLimited(DocSlice s, int max, String oversizeEnd) throws IOException {
        if (s.length() < max) {
            return addSlice(s);
        }
        assert max >= oversizeEnd.length() : "Maximum length must be greater than oversize marker length.";
        // Copies the first max - marker length chars, so the result plus marker is max chars long.
        return addSlice(s, 0, max - oversizeEnd.length())
                .addText(oversizeEnd);
    }

    /**
     * Copies a sub-text of a circular buffer.
     *
     * @param source source circular buffer.
     * @param offset first character to copy.
     * @param end first character after the copied range.
     * @return this
     */
    public DocSliceStoreBuilderImpl addBufferText(CircularBufferImpl source, int offset, int end) {
        if (offset < 0 || offset > end || end > source.length()) {
            throw new IndexOutOfBoundsException("Buffer range out of range: " + offset + ", " + end);
        }
        // An empty range returns early, so readSubText is never called with end - 1 below offset.
        int length = end - offset;
        if (length == 0) {
            return this;
        }
        int at = text.length();
        ensureFlagsCapacity(at + length);
        Image[] imagesBuffer = new Image[length];
        FontInfo[] fontsBuffer = new FontInfo[length];
        // Passes the last index, end - 1, rather than the exclusive end. Only the returned count
        // of entries is used below.
        int populatedLength = source.readSubText(offset, end - 1, text, flags, imagesBuffer, fontsBuffer, at);
        for (int i = 0; i < populatedLength; i++) {
            Image img = imagesBuffer[i];
            if (img != null) {
                images.add(new ImageAt(at + i, img));
            }
        }

        // Groups consecutive equal fonts into runs. A null font closes the current run and is not
        // recorded. Fonts [A, A, null, B] at at = 10 give [10,12) A and [13,14) B.
        FontInfo run = null;
        int runStart = -1;
        for (int i = 0; i < populatedLength; i++) {
            FontInfo fi = fontsBuffer[i];
            if (!Objects.equals(run, fi)) {
                if (run != null) {
                    fontRuns.add(new FontRun(at + runStart, at + i, run));
                }
                run = fi;
                runStart = i;
            }
        }
        if (run != null) {
            fontRuns.add(new FontRun(at + runStart, at + populatedLength, run));
        }
        return this;
    }

    @Override
    public DocSliceStoreBuilder addFont(int offset, int end, FontInfo fontInfo) {
        // Range is checked only by the assertion. Runs are stored as given, and overlaps are not
        // resolved here.
        assert offset >= 0 && offset <= end && end <= text.length() : "Slice range out of range: " + offset + ", " + end;
        fontRuns.add(new FontRun(offset, end, fontInfo));
        return this;
    }

    @Override
    public DocSliceStoreBuilder addImage(int index, Image image) {
        assert index >= 0 && index < text.length() : "Slice index out of range: " + index;
        // The character at an image position is replaced by a placeholder glyph. The index must
        // already exist in text.
        text.setCharAt(index, '▧');
        images.add(new ImageAt(index, image));
        return this;
    }

    /**
     * Sets NewCell flag for a character of an already added document slice.
     *
     * @param index index of a character to set flag for.
     * @return this
     */
    @Override
    public DocSliceStoreBuilder markNewCell(int index) {
        assert index >= 0 && index < text.length() : "Slice index out of range: " + index;
        // OR keeps the flags already set on this character.
        flags[index] |= 8;
        return this;
    }


    /**
     * Sets SameCell flag for a character of an already added document slice.
     *
     * @param index index of a character to set flag for.
     * @return this
     */
    @Override
    public DocSliceStoreBuilder markSameCell(int index) {
        assert index >= 0 && index < text.length() : "Slice index out of range: " + index;
        flags[index] |= 0x10;
        return this;
    }


    /**
     * Sets NewLine flag for a character of an already added document slice.
     *
     * @param index index of a character to set flag for.
     * @return this
     */
    @Override
    public DocSliceStoreBuilder markNewLine(int index) {
        assert index >= 0 && index < text.length() : "Slice index out of range: " + index;
        flags[index] |= 4;
        return this;
    }

    /**
     * Sets NewSection flag for a character of an already added document slice.
     *
     * @param index index of a character to set flag for.
     * @return this
     */
    @Override
    public DocSliceStoreBuilder markNewSection(int index) {
        assert index >= 0 && index < text.length() : "Slice index out of range: " + index;
        flags[index] |= 1;
        return this;
    }

    /**
     * Sets NewBullet flag for a character of an already added document slice.
     *
     * @param index index of a character to set flag for.
     * @return this
     */
    @Override
    public DocSliceStoreBuilder markNewBullet(int index) {
        assert index >= 0 && index < text.length() : "Slice index out of range: " + index;
        flags[index] |= 2;
        return this;
    }

    @Override
    public DocSlice toSlice() {
        if (text.isEmpty()) {
            return DocSlice.empty();
        }

        // Cuts the over-allocated flags array down to exactly text.length().
        byte @NonNull [] charFlags = Arrays.copyOf(flags, text.length());
        String sliceText = text.toString();
        boolean hasAnyFlags = hasFlags(charFlags);
        return new DocSliceStoreImpl(
                sliceText,
                hasAnyFlags ? charFlags : null,
                DocSliceStoreImpl.compactFontRuns(fontRuns.isEmpty() ? null : fontRuns.toArray(FontRun[]::new)),
                images.isEmpty() ? null : images.toArray(ImageAt[]::new)
        );
    }

    private boolean hasFlags(byte[] flags) {
        for (byte flag : flags) {
            if (flag != 0) {
                return true;
            }
        }
        return false;
    }



    private void ensureFlagsCapacity(int minimum) {
        if (flags.length < minimum) {
            // Doubling keeps appends amortized constant. max() covers a single append longer than
            // twice the current size.
            flags = Arrays.copyOf(flags, Math.max(minimum, flags.length * 2));
        }
    }

    @Override
    public int length() {
        return text.length();
    }

    @Override
    public char lastPlainChar() {
        assert !text.isEmpty(): "Empty slice builder has no last character.";
        return text.charAt(text.length() - 1);
    }

    @Override
    public CharInfo lastCharInfo() {
        assert !text.isEmpty(): "Empty slice builder has no last character.";
        int index = text.length() - 1;
        CharInfoImpl characterInformation = new CharInfoImpl();
        characterInformation.character = text.charAt(index);
        characterInformation.distance = index;
        // Unsigned so a set 0x80 bit cannot sign-extend into the 0x100 image and 0x200 blank tags
        // added below.
        characterInformation.tags = Byte.toUnsignedInt(flags[index]);

        // The first image recorded at this index wins.
        for (ImageAt imageAt : images) {
            if (imageAt.index() == index) {
                characterInformation.image = imageAt.image();
                // image tag
                characterInformation.tags |= 0x100;
                break;
            }
        }

        // Runs here are uncompacted and unsorted, so the earliest added run covering the index
        // wins.
        for (FontRun fontRun : fontRuns) {
            if (fontRun.start() <= index && index < fontRun.end()) {
                characterInformation.fontInformation = fontRun.font();
                break;
            }
        }

        if (StringHelper.isBlank(characterInformation.character)) {
            // blank character tag
            characterInformation.tags |= 0x200;
        }
        return characterInformation;
    }
}
