package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.position.ChapterPosition;
import com.lanreren.reader.common.pluginapi.CircularBuffer;
import com.lanreren.util.helpers.StringHelper;

import java.awt.Image;
import java.nio.BufferOverflowException;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Ring buffer of characters with parallel tables for tags, images, positions and fonts, all
 * indexed by the same physical slot. The size is a power of two so wrapping is a bit mask, and at
 * most size-1 characters are held, so an empty buffer and a full one never look alike.
 */
public final class CircularBufferImpl implements CircularBuffer {

    /* information bit */
    /** Unused bit for storage */
    public static final int OUNUSED = 32;
    /** a unit ends here (section, paragraph, ...) */
    public static final int END_UNIT_FLAGS = 13;

    /** size of the buffers */
    private int size;
    /** tag table */
    private byte[] tags;
    /** position table */
    private AbstractPosition[] tagsPosition;
    /** image table */
    private Image[] tagsImage;
    /** char table containing text units and serialized objects */
    private char[] tagsCharacters;
    /** factory for font information */
    private FontInfoFactory fontFactory;
    /** counter used to detect modification */
    private int removeCounter;
    /** font information table */
    private FontInfoImpl[] tagsTextStyleName;
    /** position of first character in the buffer */
    private int start;
    /** Number of characters appended so far - used to compute the absolute position */
    private int distance;
    /** position of last char in the buffer */
    private int end;

    /** current position information */
    private AbstractPosition position;

    /**
     * Incremented by every removeUntil, so slices can tell that logical indices have shifted under
     * them.
     */
    int getRemoveCounter() {
        return removeCounter;
    }

    @Override
    public FontInfoFactory getFontFactory() {
        return fontFactory;
    }

    /** Scratch builder used when reading wrapped text */
    private final StringBuilder buf = new StringBuilder();
    /** cache for the size plus 1 */
    private int cacheSizeP1;
    /** cache for the size minus 1 */
    private int cacheSizeM1;
    /** Number of characters stored in the buffer:
     * end = (start + length - 1) mod size
     * length = (end - start + 1) mod size */
    private int length;

    /** Creates a new buffer */
    public CircularBufferImpl(int requestedSize, AbstractPosition initialPosition) {
        this.reset(requestedSize, initialPosition);
    }

    /** Used to reset and reuse this buffer */
    public void reset(int requestedSize, AbstractPosition initialPosition) {
        // compute upper power of 2
        int power = 2;
        // Picks the smallest power of two strictly greater than requestedSize, with a minimum of
        // 4. For example, 100 gives 128, and 128 gives 256, so capacity() is never below
        // requestedSize.
        while ((1 << power) < requestedSize+1) {
            ++power;
        }
        this.size = 1 << power;
        this.cacheSizeP1 = size+1;
        this.cacheSizeM1 = size-1;

        // create tables if they are not already allocated or have an unused size
        if (tagsCharacters == null || tagsCharacters.length != size) {
            tagsCharacters = new char[size];
            tags = new byte[size];
            tagsImage = new Image[size];
            tagsPosition = new AbstractPosition[size];
            tagsTextStyleName = new FontInfoImpl[size];
            fontFactory = new FontInfoFactory();
        }

        // start buffer indices
        this.start = 0;
        // end sits one slot before start, which is how an empty buffer looks. The first append
        // masks it from size-1 to 0.
        this.end =  this.size-1;
        this.distance = 0;

        // start position
        this.position = initialPosition;
        this.length = 0;
    }

    /** Appends a char */
    @Override
    public void append(Character character, boolean newChapter, boolean newPage, boolean endBlock) {
        // Bit layout: 0x01 ends a block, 0x02 starts a chapter, 0x04 starts a page.
        int tags = 0;
        if (endBlock) {
            tags |= 0x01;
        }
        if (newChapter) {
            tags |= 0x02;
        }
        if (newPage) {
            tags |= 0x04;
        }
        append(character, tags);
    }
    @Override
    public void append(Character character, int tags) {
        assert(position != null): "The position must be set before appending";
        // The overflow check runs before any field changes, so a throw leaves the buffer as it
        // was. Since length may not reach size, at most size-1 characters fit.
        if (length+1 >= size)
            throw new BufferOverflowException();
        end = opadd(end, 1);
        length += 1;
        tagsCharacters[end] = character;
        tagsImage[end] = null;
        // Only the low 8 bits of tags are stored.
        this.tags[end] = (byte) tags;
        // Every slot appended under one position shares that same object until setPosition is
        // called again.
        tagsPosition[end] = position;
        // distance never decreases on removal, so distance - length is the absolute offset of
        // logical index 0.
        distance += 1;
        tagsTextStyleName[end] = null;
    }

    @Override
    public void append(Image image, int tags) {
        append(image, tags, null);
    }
    @Override
    public void append(Image image, int tags, @Nullable FontInfo fontInfo) {
        assert(position != null): "The position must be set before appending";
        if (length+1 >= size)
            throw new BufferOverflowException();
        end = opadd(end, 1);
        length += 1;
        // An image still takes one character slot so that text reads stay aligned with the other
        // tables. This glyph stands in for it in the text.
        tagsCharacters[end] = '▧';
        tagsImage[end] = image;
        this.tags[end] = (byte) tags;
        tagsPosition[end] = position;
        distance += 1;
        // fontInfo must be null or a FontInfoImpl, otherwise the cast throws ClassCastException.
        tagsTextStyleName[end] = (FontInfoImpl) fontInfo;
    }

    @Override
    public void append(String string, boolean newChapter, boolean newPage, boolean endBlock) {
        int tags = 0;
        if (endBlock)
            tags |= 0x01;
        if (newChapter)
            tags |= 0x02;
        if (newPage)
            tags |= 0x04;
        append(string, tags, null);
    }
    @Override
    public void append(String string, int tags) {
        append(string, tags, null);
    }
    @Override
    public void append(String string, int tags, FontInfo fontInfo) {
        assert(position != null): "The position must be set before appending";
        assert(!string.isEmpty()): "Cannot append empty string";
        // The whole string must fit before any character is written; it is added all at once or
        // not at all.
        if (length+string.length() >= size)
            throw new BufferOverflowException();
        // do the first letter alone with the tags
        this.end = opadd(end, 1);
        tagsCharacters[end] = string.charAt(0);
        tagsImage[end] = null;
        // Tags go only on the first character; the following ones get 0, so a flag marks where the
        // string begins.
        this.tags[end] = (byte) tags;
        tagsPosition[end] = position;
        distance += 1;
        tagsTextStyleName[end] = (FontInfoImpl) fontInfo;
        // do the other letters
        for (int i = 1; i < string.length(); i++) {
            end = opadd(end, 1);
            tagsCharacters[end] = string.charAt(i);
            tagsImage[end] = null;
            this.tags[end] = 0;
            tagsPosition[end] = position;
            distance += 1;
            tagsTextStyleName[end] = (FontInfoImpl) fontInfo;
        }
        length += string.length();
    }

    /** Returns the length of the buffer */
    public int length() {
        // An empty buffer gives (start-1 - start + size + 1) & (size-1) = size & (size-1) = 0.
        assert length == ((end - start + size + 1) & (size - 1));
        assert cacheSizeM1 == size-1;
        assert cacheSizeP1 == size+1;
        return length;
    }

    /** Increment a value modulo the size of the buffer */
    private int opadd(int value, int inc) {
        // Masking equals modulo only because size is a power of two. For example, size 8 and value
        // 7 + 1 give 8 & 7 = 0.
        return ((value + inc) & cacheSizeM1);
    }

    /** Returns the text between both indices */
    public int readSubText(int start, int end, StringBuilder sb) {
        if (start > end)
            return 0;
        assert start <= end;
        // last char to read
        int max = end;
        if (max >= length)
            max = length-1;
        // test if buffer is empty
        int deltastart = this.end - this.start;
        // A difference of -1 or size-1 means end lies just before start, that is, the buffer is
        // empty.
        if (deltastart == -1 || deltastart == cacheSizeM1)
            return 0;
        // test if we are starting at the beginning of the buffer
        // and ending after in the array
        if (deltastart < 0 && this.start+max >= size) {
            // In that example, reading logical 1..3 takes slot 7 from the tail (6+1=7, 1 char) and
            // slots 0..1 from the head (3-8+6+1=2 chars).
            if (this.start+start < size) {
                assert this.start+max >= size;
                // The tail is between position of start and size
                sb.append(tagsCharacters, this.start+start, this.size-(this.start+start));
                // The head is from position 0 to position of end
                sb.append(tagsCharacters, 0, max-this.size+this.start+1);
            } else
                sb.append(tagsCharacters, start-(this.size-this.start), max-start+1);
        } else
            sb.append(tagsCharacters, this.start+start, 1+max-start);
        return max-start+1;
    }

    /** Returns the text between both indices */
    public int readSubText(int start, int end, StringBuilder sb,
            byte[] tags, Image[] images, FontInfo[] fonts, int read) {
        if (start > end)
            return 0;
        assert start <= end;
        // number of chars read
        int max_read;
        // last char to read
        int max = end;
        if (max >= length)
            max = length-1;
        // test if buffer is empty
        int deltastart = this.end - this.start;
        if (deltastart == -1 || deltastart == cacheSizeM1)
            return 0;
        // test if we are starting at the beginning of the buffer
        // and ending after in the array
        if (deltastart < 0 && this.start+max >= size) {
            if (this.start+start < size) {
                assert this.start+max >= size;
                // set the max for the first read
                max_read = this.size-(this.start+start);
                // The tail is between position of start and size
                readSubTextFragment(this.start+start, max_read, sb, tags, images, fonts, read);
                // The head is from position 0 to position of end
                readSubTextFragment(0, max-this.size+this.start+1, sb, tags, images, fonts, read+max_read);
            } else {
                // no need to wrap
                max_read = max-start+1;
                // The logical start is already past the wrap point, so its physical slot is start
                // - (size - this.start). In the example above, logical 2 maps to slot 0.
                readSubTextFragment(start-(this.size-this.start), max_read, sb, tags, images, fonts, read);
            }
        } else {
            // no need to wrap
            max_read = 1+max-start;
            readSubTextFragment(this.start+start, max_read, sb, tags, images, fonts, read);
        }
        return max-start+1;
    }
    /**
     * Callers must size tags, images and fonts to hold at least read + max entries;
     * System.arraycopy throws otherwise.
     */
    private void readSubTextFragment(int start, int max, StringBuilder sb,
            byte[] tags, Image[] images, FontInfo[] fonts, int read) {
        sb.append(tagsCharacters, start, max);
        System.arraycopy(this.tags, start, tags, read, max);
        System.arraycopy(tagsImage, start, images, read, max);
        System.arraycopy(tagsTextStyleName, start, fonts, read, max);
    }

    // inspection
    /** Returns the image at the specified position */
    public Image readImageAt(int index) {
        assert 0 <= index;
        assert index < length();
        return tagsImage[opadd(start, index)];
    }

    /** Returns whether the given flag is set at the specified position */
    public boolean readFlagAt(int index, int type) {
        assert 0 <= index;
        assert index < length();
        return (tags[opadd(start, index)] & type) != 0;
    }

    /** Returns the flags at the specified position */
    public int readAllFlagsAt(int index) {
        assert 0 <= index;
        assert index < length();
        return tags[opadd(start, index)];
    }

    /** Marks the char at the specified position as section beginning */
    public void writeNewSectionAt(int index) {
        assert 0 <= index;
        assert index < length();
        byte tag = tags[opadd(start, index)];
        // Sets bit 0x01, the same bit that endBlock sets when appending.
        tags[opadd(start, index)] = (byte) (tag | 0x0001);
    }

    /** Returns the offset of a specific position */
    public int readDistance(int index){
        assert 0 <= index;
        assert index < length();
        // For example, after 100 appends with 30 chars held, logical index 0 is absolute offset
        // 70.
        return distance - length + index;
    }

    /** Returns the position at the specified index */
    public AbstractPosition readPositionAt(int index){
        assert 0 <= index;
        assert index < length();
        int realIndex = opadd(start, index);
        // The stored position is shared across slots, so the distance is set on the object
        // returned by prototype() and the stored one is left alone.
        AbstractPosition position = tagsPosition[realIndex];
        if (position != null) {
            position = position.prototype();
            position.setDistance(distance - length + index);
        }
        return position;
    }

    /** Sets the position at the specified index */
    public void writePositionAt(int index, ChapterPosition position) {
        assert 0 <= index;
        assert index < length();
        tagsPosition[opadd(start, index)] = position;
    }

    /** Retrieve the capacity of the buffer */
    public int capacity() {
        // One slot always stays free, so this is the real maximum number of chars.
        return this.cacheSizeM1;
    }

    // editing

    /** Removes the characters up to and including the given index */
    public void removeUntil(int index) {
        assert(index < length()): "String index out of range: " + index;
        // check for garbage
        for (int i = 0; i <= index; ++i) {
            tagsImage[opadd(start, i)] = null;
        }
        // distance is left unchanged, so the remaining chars keep their absolute offsets.
        this.start = opadd(this.start, index+1);
        this.length -= index+1;
        // Slices built before this call now fail their consistency assertion.
        removeCounter++;
    }

    // search

    /** Search the next char of a category within a tag */
    public int searchTag(int tag, int start) {
        int max;
        int max_inner;
        int realindex;
        int index = length -1;
        if (start > index)
            return -1;
        // test if buffer is empty
        int delta = this.end - this.start;
        if (delta == -1 || delta == size-1)
            return -1;
        // test if we are starting at the beginning of the buffer
        // and ending after in the array
        if (delta < 0 && this.start+index >= size) {
            if (this.start+start < size) {
                assert this.start+index >= size;
                // search first part
                max_inner = this.start+start;
                while (max_inner < size) {
                    if ((tags[max_inner] & tag) > 0) {
                        realindex = max_inner - this.start;
                        return realindex;
                    }
                    ++max_inner;
                }
                // search second part
                max = index-this.size+this.start+1;
                max_inner = 0;
                while (max_inner < max) {
                    if ((tags[max_inner] & tag) > 0) {
                        realindex = size - this.start + max_inner;
                        return realindex;
                    }
                    ++max_inner;
                }
            } else {
                // search first part
                max_inner = this.size-this.start;
                max = index-max_inner+1;
                max_inner = start-max_inner;
                while (max_inner < max) {
                    if ((tags[max_inner] & tag) > 0) {
                        realindex = size - this.start + max_inner;
                        return realindex;
                    }
                    ++max_inner;
                }
             }
        } else {
            // search first part
            max = this.start+index+1;
            max_inner = this.start+start;
            while (max_inner < max) {
                if ((tags[max_inner] & tag) > 0) {
                    realindex = max_inner - this.start;
                    return realindex;
                }
                ++max_inner;
            }
        }
        return -1;
    }

    /** Search the next char of a category or a char within a subrange */
    public int searchTagAndFilter(int type, int start, boolean[] chars) {
        int max;
        int max_inner;
        int realindex;
        int index = length -1;
        if (start > index)
            return -1;
        // test if buffer is empty
        int delta = this.end - this.start;
        if (delta == -1 || delta == size-1)
            return -1;
        // test if we are starting at the beginning of the buffer
        // and ending after in the array
        if (delta < 0 && this.start+index >= size) {
            if (this.start+start < size) {
                assert this.start+index >= size;
                // search first part
                max_inner = this.start+start;
                while (max_inner < size) {
                    if ((tags[max_inner] & type) > 0) {
                        realindex = max_inner - this.start;
                        return realindex;
                    }
                    char c = tagsCharacters[max_inner];
                    if (c < chars.length && chars[c])
                        return max_inner - this.start;
                    ++max_inner;
                }
                // search second part
                max = index-this.size+this.start+1;
                max_inner = 0;
                while (max_inner < max) {
                    if ((tags[max_inner] & type) > 0) {
                        realindex = size - this.start + max_inner;
                        return realindex;
                    }
                    char c = tagsCharacters[max_inner];
                    if (c < chars.length && chars[c])
                        return size - this.start + max_inner;
                    ++max_inner;
                }
            } else {
                // search first part
                max_inner = this.size-this.start;
                max = index-max_inner+1;
                max_inner = start-max_inner;
                while (max_inner < max) {
                    if ((tags[max_inner] & type) > 0) {
                        realindex = size - this.start + max_inner;
                        return realindex;
                    }
                    char c = tagsCharacters[max_inner];
                    if (c < chars.length && chars[c])
                        return size - this.start + max_inner;
                    ++max_inner;
                }
             }
        } else {
            // search first part
            max = this.start+index+1;
            max_inner = this.start+start;
            while (max_inner < max) {
                if ((tags[max_inner] & type) > 0) {
                    realindex = max_inner - this.start;
                    return realindex;
                }
                char c = tagsCharacters[max_inner];
                if (c < chars.length && chars[c])
                    return max_inner - this.start;
                ++max_inner;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        final String text;
        if (length > 0)
            text = readSubText(0, length-1).toString();
        else
            text = "";
        return text;
    }

    @Override
    public void setPosition(AbstractPosition position) {
        this.position = position;
    }
    @Override
    public AbstractPosition getPosition() {
        return this.position;
    }

    /** Returns the font information at the specified position */
    FontInfo readFontInformationAt(int index){
        assert 0 <= index;
        assert index < length();
        return tagsTextStyleName[opadd(start, index)];
    }

    /** Returns the char at the specified position */
    public char charAt(int index){
        assert 0 <= index;
        assert index < length();
        return tagsCharacters[opadd(start, index)];
    }

    /** Returns the text between both indices */
    public @NonNull String readSubText(int start, int end){
        assert 0 <= start;
        assert end <= length();
        if (start > end)
            return "";
        // last char to read
        int max = end;
        final int length = this.length;
        if (max >= length)
            max = length-1;
        // test if buffer is empty
        int delta = this.end - this.start;
        if (delta == -1 || delta == size-1)
            return "";
        // test if we are starting at the beginning of the buffer
        // and ending after in the array
        if (delta < 0 && this.start+max >= size) {
            if (this.start+start < size) {
                assert this.start+max >= size;
                buf.setLength(0);
                // The tail is between position of start and size
                buf.append(tagsCharacters, this.start+start, this.size-(this.start+start));
                // The head is from position 0 to position of end
                buf.append(tagsCharacters, 0, max-this.size+this.start+1);
                return buf.toString();
            } else
                return new String(tagsCharacters, start-(this.size-this.start), max-start+1);
        } else
            return new String(tagsCharacters, this.start+start, 1+max-start);
    }

    /** Get the character and bit information without cloning image */
    public CharInfoImpl[] getCharInfo(int index, int size){
        assert 0 <= index;
        assert index < length();
        final int realsize = Math.min(length-index, size);
        CharInfoImpl[] infos = new CharInfoImpl[realsize];
        for (int i = 0; i < realsize; ++i) {
            infos[i] = getCharInfo(index+i, new CharInfoImpl());
        }
        return infos;
    }

    /**
     * infos must be a CharInfoImpl and is filled in place. Its position is a prototype with its
     * own distance, while the image is the stored reference.
     */
    public CharInfoImpl getCharInfo(int index, CharInfo infos){
        assert 0 <= index;
        assert index < length();
        // reuse if possible
        CharInfoImpl charInfo = (CharInfoImpl) infos;
        int realIndex = opadd(start, index);
        charInfo.tags = tags[realIndex];
        charInfo.character = tagsCharacters[realIndex];
        charInfo.distance = distance - length + index;
        charInfo.fontInformation = tagsTextStyleName[realIndex];
        AbstractPosition position = tagsPosition[realIndex];
        if (position != null) {
            position = position.prototype();
            position.setDistance(charInfo.distance);
        }
        charInfo.position = position;
        charInfo.image = tagsImage[realIndex];
        // flag: the character carries an image
        if (charInfo.image != null) {
            // Bits 0x100 and 0x200 are above the byte range kept in the tag table, so they cannot
            // clash with stored tags.
            charInfo.tags |= 0x100;
        }
        // flag: the character is blank
        if (StringHelper.isBlank(charInfo.character)) {
            charInfo.tags |= 0x200;
        }
        return charInfo;
    }

    /**
     * Converts a logical index to an absolute offset; convertDist2Index is its inverse. For
     * example, with distance 100 and length 30, index 5 maps to 75 and 75 maps back to 5.
     */
    public int convertIndex2Dist(int index) {
        assert index + distance - length() >= 0;
        return index + distance - length;
    }

    public int convertDist2Index(int distance) {
        return distance - (this.distance - length);
    }

    /**
     * Replaces the slot's font with one carrying the new style name and the old font name and
     * size. When the slot has no font, the values given here are used instead.
     */
    public void updateStyleName(int index, StringBuilder name) {
        assert 0 <= index;
        assert index < length();
        int realIndex = opadd(start, index);
        FontInfo fontInformation = tagsTextStyleName[realIndex];
        if (fontInformation == null) {
            tagsTextStyleName[realIndex] =
                    (FontInfoImpl) fontFactory.createFontInformation("", -1, name.toString());
        } else
            tagsTextStyleName[realIndex] = (FontInfoImpl) getFontFactory().
                    createFontInformation(fontInformation.getFontName(), fontInformation.getFontSize(), name.toString());
    }


}
