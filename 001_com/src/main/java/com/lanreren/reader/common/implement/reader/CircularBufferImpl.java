/*
 * Stores a stream of characters and images in parallel power-of-two arrays used as a ring, with
 * per-slot flags, source position, running distance and font info. Callers set a position, append
 * text or images at the tail, read by logical index counted from the oldest retained char, and
 * drop chars from the head with removeUntil. A logical index maps to a physical slot as (start +
 * index) masked with size - 1. The removeCounter that each removal bumps lets ReaderRegion views
 * detect that their offsets have shifted.
 */
package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.position.ChapterPosition;
import com.lanreren.reader.common.pluginapi.CircularBuffer;

import java.awt.Image;
import java.nio.BufferOverflowException;

public final class CircularBufferImpl implements CircularBuffer {
    public static final int OUNUSED = 0x10;
    // New section, new line and new cell flags
    public static final int END_UNIT_FLAGS = 1|4|8; 
    /**
     * Physical slot count, a power of two and at least 4; one slot stays free, so at most size - 1
     * chars are held.
     */
    private int size;
    /**
     * Flag bits per slot (1 section, 2 bullet, 4 line, 8 cell), held in a char.
     */
    private char[] tags;
    private AbstractPosition[] tagsPosition;
    private Image[] tagsImage;
    private char[] tagsCharacters;
    /**
     * Value of the running distance when each slot was written.
     */
    private int[] tagsPositionDist;
    private FontInfoFactory fontFactory;
    private CharInfoFactory charFactory;
    /**
     * Incremented by each removeUntil; ReaderRegion compares it against its own copy to detect
     * that logical indices have shifted.
     */
    private int removeCounter;
    /**
     * Font info per slot, null for chars appended without a font.
     */
    private FontInfoImpl[] tagsTextStyleName;

    // index of the first stored char
    private int start;
    // distance to reference postion
    private int distance;
    // maximum index
    private int end;
    // set prior to any insertion
    private AbstractPosition position;

    int getRemoveCounter() {
        return removeCounter;
    }

    @Override
    public FontInfoFactory getFontFactory() {
        return fontFactory;
    }

    public CharInfoFactory getCharFactory() {
        return charFactory;
    }

    /**
     * Scratch builder for the String readSubText when the range wraps; it is cleared before each
     * use.
     */
    private final StringBuilder buf = new StringBuilder();
    private int cacheSizeP1;
    /**
     * The mask that opadd and charAt use to wrap indices.
     */
    private int cacheSizeM1;
    /**
     * Number of retained chars, kept in step with start and end.
     */
    private int length;

    public CircularBufferImpl(int capacity, AbstractPosition position) {
        reset(capacity, position);
    }

    public void reset(int capacity, AbstractPosition position) {
        // Find the next power of 2
        int powerOfTwo = 2;
        // Smallest power of two at least capacity + 1, starting from 4: capacity 10 needs 11
        // slots, so the loop stops at 1 << 4 = 16.
        while ((1 << powerOfTwo) < capacity + 1)
            powerOfTwo++;
        size = (1 << powerOfTwo);
        cacheSizeP1 = this.size + 1;
        cacheSizeM1 = this.size - 1;

        // Arrays and factories are recreated only when the size changes; a reset to the same size
        // reuses them, including the font cache, and only the indices below are cleared.
        if (this.tagsCharacters == null || this.tagsCharacters.length != this.size) {
            this.tagsCharacters = new char[this.size];
            this.tags = new char[this.size];
            this.tagsImage = new Image[this.size];
            this.tagsPosition = new AbstractPosition[this.size];
            this.tagsPositionDist = new int[this.size];
            this.tagsTextStyleName = new FontInfoImpl[size];
            this.fontFactory = new FontInfoFactory();
            this.charFactory = new CharInfoFactory();
        }

        // start 0 with end size - 1 gives alength = size - 1, which the read and search methods
        // treat as an empty ring.
        this.start = 0;
        this.end = this.size - 1;
        this.distance = 0;
        this.position = position;
        length = 0;
    }

    /**
     * Packs the booleans into bits 1, 2 and 4; the cell bit 8 can be set only through the int
     * overload.
     */
    @Override
    public void append(final Character character, final boolean newBullet,
            final boolean newLine, final boolean newSection) {
        int flags = 0;
        if (newSection) {
            flags |= 1;
        }
        if (newBullet) {
            flags |= 2;
        }
        if (newLine) {
            flags |= 4;
        }
        append(character, flags);
    }

    @Override
    public void append(final Character character, final int flags) {
        assert this.position != null : "The position must be set before appending";
        // Refuses to fill the last free slot, so length stays below size and end == start - 1 (mod
        // size) can only mean an empty ring.
        if (length + 1 >= size)
            throw new BufferOverflowException();

        this.end = opadd(this.end, 1);
        length++;
        // Unboxing makes a null Character throw NullPointerException here.
        tagsCharacters[this.end] = character;
        // Clears the image and font left in this slot by an earlier pass around the ring.
        tagsImage[this.end] = null;
        tags[this.end] = (char) flags;
        tagsPosition[this.end] = this.position;
        // Records the current running distance, then advances it for the next slot.
        tagsPositionDist[this.end] = this.distance++;
        tagsTextStyleName[this.end] = null;
    }

    @Override
    public void append(final Image image, final int flags) {
        assert this.position != null : "The position must be set before appending";
        if (length + 1 >= size)
            throw new BufferOverflowException();

        this.end = opadd(this.end, 1);
        length++;
        // Use the space as the character
        this.tagsCharacters[this.end] = ' ';
        // readSubText and charAt therefore see a space for each image, while readImageAt returns
        // the image itself.
        this.tagsImage[this.end] = image;
        this.tags[this.end] = (char) flags;
        this.tagsPosition[this.end] = position;
        this.tagsPositionDist[this.end] = this.distance++;
        this.tagsTextStyleName[this.end] = null;
    }

    @Override
    public void append(final String text, final boolean newBullet,
            final boolean newLine, final boolean newSection) {
        int flags = 0;
        if (newSection) {
            flags |= 1;
        }
        if (newBullet) {
            flags |= 2;
        }
        if (newLine) {
            flags |= 4;
        }
        append(text, flags, (FontInfo)null);
    }

    @Override
    public void append(String text, int flags) {
        append(text, flags, (FontInfo)null);
    }
    @Override
    public void append(final String text, final int flags, FontInfo fontInformation) {
        assert this.position != null : "The position must be set before appending";
        assert !text.isEmpty() : "Cannot append empty string";
        // Checks the whole string up front, so an overflowing string leaves the buffer unchanged:
        // with size 16, length 10 and six chars, 16 >= 16 throws.
        if (length + text.length() >= size)
            throw new BufferOverflowException();

        
        this.end = opadd(this.end, 1);
        this.tagsCharacters[this.end] = text.charAt(0);
        this.tagsImage[this.end] = null;
        this.tags[this.end] = (char) flags;
        this.tagsPosition[this.end] = position;
        this.tagsPositionDist[this.end] = distance++;
        this.tagsTextStyleName[this.end] = (FontInfoImpl)fontInformation;

        for (int k = 1; k < text.length(); k++) {
            this.end = opadd(this.end, 1);
            this.tagsCharacters[this.end] = text.charAt(k);
            this.tagsImage[this.end] = null;
            this.tags[this.end] = (char) 0; // no flags associated to those inner characters
            this.tagsPosition[this.end] = position;
            this.tagsPositionDist[this.end] = distance++;
            this.tagsTextStyleName[this.end] = (FontInfoImpl)fontInformation;
        }
        // length is raised once after the loop, unlike the single-slot appends.
        length += text.length();
    }

    public int length() {
        // Checks that length agrees with start and end: with size 8, start 6 and end 2, (2 - 6 + 8
        // + 1) & 7 = 5 chars, in slots 6, 7, 0, 1, 2.
        assert length == (end - start + size + 1 & size - 1);
        assert cacheSizeM1 == size - 1;
        assert cacheSizeP1 == size + 1;
        return length;
    }

    /**
     * Masking wraps the sum because size is a power of two: with size 8, opadd(7, 1) = 0.
     */
    private int opadd(int index, int length) {
        return (index + length) & cacheSizeM1;
    }

    /**
     * Appends the chars at logical indices start..end inclusive to the caller's buf without
     * clearing it and returns how many were appended; end is clipped to length - 1, and start >
     * end or an empty buffer appends nothing and returns 0.
     */
    public int readSubText(final int start, final int end, final StringBuilder buf) {
        if (start > end) {
            return 0;
        }
        int eend = end;
        assert start <= eend;
        if (eend >= this.length) {
            eend = this.length - 1;
        }
        // alength is end - start in physical slots: -1 or size - 1 means an empty ring, and a
        // negative value means the contents wrap past the array end.
        int alength = this.end - this.start;
        if (alength != -1 && alength != this.cacheSizeM1) {

            // The range either crosses the wrap and needs two copies, lies wholly past the wrap at
            // physical start + index - size, or is one contiguous slice. Example: size 8, start 6,
            // end 2, reading 1..3 copies slot 7, then slots 0 and 1.
            if (alength < 0 && this.start + eend >= this.size) {
                if (this.start + start < this.size) {
                    assert this.start + eend >= this.size;

                    buf.append(this.tagsCharacters, this.start + start, this.size - this.start - start);
                    buf.append(this.tagsCharacters, 0, eend - this.size + this.start + 1);
                } else {
                    buf.append(this.tagsCharacters, (start - (this.size - this.start)), eend - start + 1);
                }

            } else {
                buf.append(this.tagsCharacters, this.start + start, eend + 1 - start);
            }
            return eend - start + 1;

        }
        return 0;
    }

    /**
     * Returns the image stored by append(Image, int), or null for a text char.
     */
    public Image readImageAt(int position) {
        assert 0 <= position;
        assert position < length();
        return this.tagsImage[opadd(this.start, position)];
    }

    /**
     * True when the slot's flags share any bit with flagMask.
     */
    public boolean readFlagAt(int position, int flagMask) {
        assert 0 <= position;
        assert position < length();
        return (this.tags[opadd(this.start, position)] & flagMask) != 0;
    }
    
    public int readAllFlagsAt(int position) {
        assert 0 <= position;
        assert position < length();
        return this.tags[opadd(this.start, position)];
    }
    
    /**
     * Adds the section bit 1 to an already stored char and keeps its other flags.
     */
    public void writeNewSectionAt(int charPos) {
        assert 0 <= charPos;
        assert charPos < length();
        char tag = this.tags[opadd(this.start, charPos)];
        this.tags[opadd(this.start, charPos)] = (char) (tag | 1);
    }

    public int readDistance(int position) {
        assert 0 <= position;
        assert position < length();

        return this.tagsPositionDist[opadd(this.start, position)];
    }

    /**
     * The stored position object is shared by every slot appended while it was current, so the
     * per-char distance is set on what prototype() returns, not on the stored object; a null
     * position is returned as null.
     */
    public AbstractPosition readPositionAt(int position) {

        assert 0 <= position;
        assert position < length();
        int index = opadd(this.start, position);
        AbstractPosition p = this.tagsPosition[index];
        if (p != null) {
            p = p.prototype();
            int d = this.tagsPositionDist[index];
            p.setDistance(d);
        }
        return p;
    }

    /**
     * Replaces only the position object; the slot's stored distance stays.
     */
    public void writePositionAt(int position, ChapterPosition newPosition) {
        assert 0 <= position;
        assert position < length();
        this.tagsPosition[opadd(this.start, position)] = newPosition;
    }

    /**
     * Largest number of chars the buffer can hold, which is size - 1.
     */
    public int capacity() {
        return cacheSizeM1;
    }

    /**
     * Removes all the characters until charPos included.
     * 
     * @param charPos last char to remove
     */
    public void removeUntil(int charPos) {
        // Example: with length 10, charPos 3 drops four chars, the former index 4 becomes index 0
        // and length becomes 6.
        assert charPos < length() : "String index out of range: " + charPos;

        // Image references are cleared so the arrays do not keep removed images reachable; chars,
        // positions and fonts stay until the slot is written again.
        for (int k = 0; k <= charPos; k++) {
            tagsImage[opadd(start, k)] = null;
        }
        start = opadd(start, charPos + 1);
        length -= charPos+1;
        // Signals to ReaderRegion views that every logical index has shifted.
        removeCounter++;
    }

    /**
     * Returns the logical index of the first char at or after afterPosition whose flags share a
     * bit with tag, or -1 when there is none, afterPosition is past the end, or the buffer is
     * empty. The scan uses the same three layouts as readSubText; a physical slot k maps back to k
     * - start, or to k + size - start for slots past the wrap.
     */
    public int searchTag(final int tag, final int afterPosition) {
        int eend = length - 1;
        if (afterPosition > eend) {
            return -1;
        }
        int alength = end - start;
        if (alength != -1 && alength != size - 1) {

            if (alength < 0 && start + eend >= size) {
                if (start + afterPosition < size) {
                    assert start + eend >= size;
                    for (int k = start + afterPosition; k < size; k++) {
                        if ((tags[k] & tag) > 0) {
                            return k - start;
                        }
                    }
                    // Second part of a wrapped range: slots from 0 up to the last retained one.
                    for (int k = 0, steps = eend - size + start + 1; k < steps; k++) {
                        if ((tags[k] & tag) > 0) {
                            return k + size - start;
                        }
                    }
                } else {
                    for (int k = (afterPosition - (size - start)), steps = eend - (size - start) + 1; k < steps; k++) {
                        if ((tags[k] & tag) > 0) {
                            return k + size - start;
                        }
                    }
                }

            } else {
                for (int k = start + afterPosition, steps = start + eend + 1; k < steps; k++) {
                    if ((tags[k] & tag) > 0) {
                        return k - start;
                    }
                }
            }

        }
        return -1;
    }
    
    /**
     * Like searchTag, but also stops at a char whose code is below filter.length and marked true
     * in filter, so filter acts as a table of stop characters indexed by char code; codes at or
     * above its length never match.
     */
    public int searchTagAndFilter(final int tag, final int afterPosition, boolean[] filter) {
        int eend = length - 1;
        if (afterPosition > eend) {
            return -1;
        }
        int alength = end - start;
        if (alength != -1 && alength != size - 1) {

            if (alength < 0 && start + eend >= size) {
                if (start + afterPosition < size) {
                    assert start + eend >= size;
                    for (int k = start + afterPosition; k < size; k++) {
                        if ((tags[k] & tag) > 0) {
                            return k - start;
                        } else if (tagsCharacters[k] < filter.length && filter[tagsCharacters[k]]) {
                            return k - start;
                        }
                    }
                    for (int k = 0, steps = eend - size + start + 1; k < steps; k++) {
                        if ((tags[k] & tag) > 0) {
                            return k + size - start;
                        } else if (tagsCharacters[k] < filter.length && filter[tagsCharacters[k]]) {
                            return k + size - start;
                        }
                    }
                } else {
                    for (int k = (afterPosition - (size - start)), steps = eend - (size - start) + 1; k < steps; k++) {
                        if ((tags[k] & tag) > 0) {
                            return k + size - start;
                        } else if (tagsCharacters[k] < filter.length && filter[tagsCharacters[k]]) {
                            return k + size - start;
                        }
                    }
                }

            } else {
                for (int k = start + afterPosition, steps = start + eend + 1; k < steps; k++) {
                    if ((tags[k] & tag) > 0) {
                        return k - start;
                    } else if (tagsCharacters[k] < filter.length && filter[tagsCharacters[k]]) {
                        return k - start;
                    }
                }
            }

        }
        return -1;
    }

    
    @Override
    public String toString() {
        // An empty buffer gives an empty string; otherwise all retained chars, with a space for
        // each image.
        return this.length > 0 ? readSubText(0, length - 1).toString() : "";
    }

    @Override
    public void setPosition(AbstractPosition position) {
        this.position = position;
    }

    @Override
    public AbstractPosition getPosition() {
        return position;
    }

    /**
     * Returns the font set by the string append or by updateStyleName, null otherwise.
     */
    FontInfo readFontInformationAt(int position) {
        assert 0 <= position;
        assert position < length();
        return this.tagsTextStyleName[opadd(this.start, position)];
    }
    
    public char charAt(int charPos) {
        assert 0 <= charPos;
        assert charPos < length();
        // Masks directly instead of calling opadd; the mapping is the same.
        return this.tagsCharacters[(this.start + charPos) & cacheSizeM1];
    }

    /**
     * Returns logical indices stait..end inclusive as a new String, with end clipped to length -
     * 1; a wrapped range is assembled in the shared buf, while the other layouts copy one
     * contiguous slice of the array.
     */
    public String readSubText(int stait, int end) {
        assert 0 <= stait;
        assert end <= length();
        if (stait > end) {
            return "";
        }
        
        int eend = end;
        final int length = this.length;
        if (eend >= length) {
            eend = length - 1;
        }
        
        int alength = this.end - this.start;
        if (alength != -1 && alength != this.size - 1) {

            if (alength < 0 && this.start + eend >= this.size) {
                if (this.start + stait < this.size) {
                    assert this.start + eend >= this.size;
                    this.buf.setLength(0);
                    buf.append(this.tagsCharacters, this.start + stait, this.size - this.start - stait);
                    buf.append(this.tagsCharacters, 0, eend - this.size + this.start + 1);
                    return buf.toString();
                } else {
                    return new String(this.tagsCharacters, (stait - (this.size - this.start)), eend - stait + 1);
                }

            } else {
                return new String(this.tagsCharacters, this.start + stait, eend + 1 - stait);
            }

        }
        return "";
    }

    /**
     * 
     * @param position index of the first char, relative to the buffer start
     * @param length maximum number of chars to read
     * @return the char infos, at most up to the end of the buffer
     */
    public CharInfoImpl[] getCharInfo(int position, int length) {
        assert 0 <= position;
        assert position < length();
        // The count is clipped to what remains, so the array may be shorter than asked: with
        // length 5, position 3 and length 10, it holds 2 entries.
        int len = Math.min(this.length - position, length);
        final CharInfoImpl[] infos = new CharInfoImpl[len];
        for (int k = 0; k < len; k++) {
            CharInfoImpl info = new CharInfoImpl();
            int index = opadd(this.start, k + position);
            info.tags = this.tags[index];
            info.character = this.tagsCharacters[index];
            info.distance = this.tagsPositionDist[index];
            info.fontInformation = tagsTextStyleName[index];
            AbstractPosition p = this.tagsPosition[index];
            if (p != null) {
                p = p.prototype();
                p.setDistance(info.distance);
            }
            info.position = p;
            info.image = this.tagsImage[index];
            infos[k] = info;
        }
        return infos;
    }
    
    /**
     * Fills the caller's object in place and returns it; info must be a CharInfoImpl, or the cast
     * throws ClassCastException.
     */
    public CharInfoImpl getCharInfo(int position, CharInfo info) {
        assert 0 <= position;
        assert position < length();
        CharInfoImpl infoi = (CharInfoImpl) info;
        int index = opadd(this.start, position);
        infoi.tags = this.tags[index];
        infoi.character = this.tagsCharacters[index];
        infoi.distance = this.tagsPositionDist[index];
        infoi.fontInformation = tagsTextStyleName[index];
        AbstractPosition p = this.tagsPosition[index];
        if (p != null) {
            p = p.prototype();
            p.setDistance(infoi.distance);
        }
        infoi.position = p;
        infoi.image = this.tagsImage[index];
        return infoi;
    }

    /**
     * The oldest retained char has distance - length, so the index is added to that. Example: 10
     * appended and 4 removed gives length 6, and index 0 maps to distance 4.
     */
    public int convertIndex2Dist(int index) {
        assert index + distance - length() >= 0;
        return index + distance - length;
    }

    /**
     * Inverse of convertIndex2Dist: in that example distance 4 maps to index 0; a negative result
     * means the char was removed, and a result of length or more means it was never appended.
     */
    public int convertDist2Index(int dist) {
        return dist - (distance - length);
    }

    /**
     * Replaces the slot's font with one of the same name and size and the style text from sb; a
     * slot with no font gets name "" and size -1. The factory caches, so equal triples share one
     * object.
     */
    public void updateStyleName(int position, StringBuilder sb) {
        assert 0 <= position;
        assert position < length();
        int index = opadd(this.start, position);
        FontInfo f = tagsTextStyleName[index];
        if (f == null) {
            tagsTextStyleName[index] = (FontInfoImpl) fontFactory.createFontInformation("", -1f, sb.toString());
        }
        else {
            tagsTextStyleName[index] = (FontInfoImpl) getFontFactory().createFontInformation(f.getFontName(), f.getFontSize(), sb.toString());
        }
    }

}
