package com.lanreren.reader.common.implement.reader;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.ReaderMessages;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.pluginapi.ReaderTextDefaultConnector;
import com.lanreren.util.helpers.StringHelper;

import java.awt.Image;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.function.BiConsumer;

import org.apache.commons.io.FilenameUtils;

/**
 * 
 * Default implementation of {@link ReaderText}.
 * 
 * The document is read through a {@link ReaderTextDefaultConnector} and the
 * characters, together with their flags (new section, new bullet, end of line,
 * new cell), positions and images, are kept in a {@link CircularBuffer}.
 * 
 * The buffer is shared between the read methods and the CharSequence methods.
 * The CharSequence view covers a region of the buffer that is set with one of
 * the setRegion*() methods; CharSequence methods must only be called after a
 * region has been set. read*() and consume() remove characters from the
 * buffer, see*() and extract*() leave them in place.
 * 
 * @see CharSequence, ReaderText.
 */
public class ReaderDefault implements ReaderText {

    /** The file that is currently read */
    protected File file;

    /** The buffer to store the file's characters */
    protected CircularBuffer buffer;

    /**
     * The plug-in developer's own implementation of a reader that we bridge our
     * API with
     */
    protected ReaderTextDefaultConnector bridge;

    /** The length of region (must be opened before using charSequence methods) */
    protected int charSequenceLength;

    /** The start index of region (must be opened before using charSequence methods) */
    protected int charSequenceStart;

    /* Cached index of the next end of line in the buffer; not known when <= 0 */
    protected int nextNewLine = -1;

    /**
     * Bufferize the bridge's reads until there is nbCharsMin chars in primary
     * storage.
     * 
     * @param nbCharsMin
     *            number of chars in the return buffer
     * @return False only if we reach end of file. True otherwise
     * @throws IOException
     *             if the read fails.
     */
    protected boolean fillBuffer(int nbCharsMin) throws IOException {
        int length = buffer.length();
        // Reads only when fewer than nbCharsMin characters are buffered, so asking for what is
        // already present does no read.
        while (length < nbCharsMin) {
            if (bridge.hasMore()) {
                bridge.readSomething(buffer);
            } else {
                // Returns false even if some characters were added; callers then fall back to
                // buffer.length().
                return false;
            }
            int newLength = buffer.length();
            // Each readSomething call may append at most 128000 characters, which stays below the
            // constructor's minimum capacity of 153600.
            assert newLength - length <= 128000 : "ReaderTextDefaultConnector.readSomething(CircularBuffer) must not append more than 128000 characters at one time";
            length = newLength;
        }
        assert length >= nbCharsMin;
        return true;
    }

    /**
     * Create a new ReaderDefault from a {@link ReaderTextDefaultConnector}.
     * 
     * @param implementation
     *            implementation of a document format that does the actual file
     *            reading job for this class
     * @param maxBufferSize
     *            requested capacity of the buffer; at least 153600 characters
     *            are used
     */
    public ReaderDefault(ReaderTextDefaultConnector implementation, int maxBufferSize) {
        assert (implementation != null);
        bridge = implementation;
        int size = Math.max(maxBufferSize, 153600);
        buffer = new CircularBuffer(size, bridge.getInitialPosition());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#closeFile()
     */
    @Override
    public void closeFile() throws IOException {
        bridge.closeFile(getFile());
        // Keeps the capacity but drops buffered text; the region and the cached newline are
        // cleared so no index carries over to the next file.
        buffer.reset(buffer.capacity(), bridge.getInitialPosition());
        file = null;
        charSequenceLength = 0;
        charSequenceStart = 0;
        nextNewLine = -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#open(java.io.File)
     */
    @Override
    public void open(File fileToOpen) throws IOException, UnsupportedOperationException {
        file = fileToOpen;
        // A null file skips the checks and is passed to the bridge as is.
        if (file != null) {
            if (!isReadableExtension(file)) {
                throw new UnsupportedOperationException(String.format(ReaderMessages.getString("R05"), FilenameUtils.getExtension(file.getName())));
            }
            if (!file.exists()) {
                throw new FileNotFoundException(file.getPath());
            }
        }
        buffer.reset(buffer.capacity(), bridge.getInitialPosition());
        charSequenceLength = 0;
        charSequenceStart = 0;
        nextNewLine = -1;
        bridge.open(fileToOpen);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#getExtensions()
     */
    @Override
    public final String[] getExtensions() {
        return bridge.getExtensions();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#prototype()
     */
    @Override
    public Reader prototype() {
        // The copy gets its own buffer of the same capacity and a bridge from bridge.prototype();
        // no read state is shared.
        return new ReaderDefault(bridge.prototype(), buffer.capacity());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#getCharInfoAt(int)
     */
    @Override
    public final CharInfo getCharInfoAt(int pos) throws IOException {
        // pos is relative to the next unconsumed character; pos + 1 characters must be buffered
        // for it to exist.
        if (fillBuffer(pos + 1)) {
            CharInfoImpl info = new CharInfoImpl();
            buffer.getCharInfo(pos, info);
            return info;
        } else {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanreren.reader.common.api.ReaderText#doesImplement(com.lanreren
     * .reader.common.api.ReaderText.Features)
     */
    @Override
    public boolean doesImplement(Features feature) {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#getPosition()
     */
    @Override
    public final PositionInterface getPosition() throws IOException {
        if (!fillBuffer(1)) {
            return null;
        }
        // Index 0 is the next unconsumed character; setFile attaches the currently open file.
        AbstractPosition pos = buffer.readPositionAt(0);
        pos.setFile(file);
        return pos;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#getPositionAt(int)
     */
    @Override
    public final PositionInterface getPositionAt(int pos) throws IOException {
        if (!fillBuffer(pos + 1)) {
            return null;
        }
        AbstractPosition returnValue = buffer.readPositionAt(pos);
        returnValue.setFile(file);
        return returnValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#read(int)
     */
    @Override
    public final String read(int nbchars) throws IOException {
        // Clears the region because consume() shifts buffer indices.
        charSequenceLength = 0; // purge charSequence
        String returnValue = see(nbchars).toString();
        consume(returnValue.length());
        return returnValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#consume(int)
     */
    @Override
    public final void consume(int nbchars) throws IOException {
        // Removing characters shifts every buffer index, so a region set earlier would point at
        // other text.
        charSequenceLength = 0; // purge sequence
        if (fillBuffer(nbchars)) {
            // removeUntil takes the last index to remove, inclusive, so this drops the first
            // nbchars characters.
            buffer.removeUntil(nbchars - 1);
            // Keeps the cached newline index relative to the new head; a result of zero or below
            // makes computeLineLengthInBuffer search again.
            nextNewLine -= nbchars;
        } else {
            buffer.removeUntil(buffer.length() - 1);
            nextNewLine -= buffer.length();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#readLine()
     */
    @Override
    public final String readLine() throws IOException {
        String returnValue = seeLine().toString();
        consume(returnValue.length());
        return returnValue;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#see(int)
     */
    @Override
    public final CharSequence see(int nbchars) throws IOException {
        assert (nbchars >= 0);
        if (nbchars == 0) {
            return "";
        }
        if (fillBuffer(nbchars)) {
            // readSubText's end index is inclusive.
            return buffer.readSubText(0, nbchars - 1);
        }
        // At end of file whatever is left is returned, which can be shorter than nbchars.
        int len = buffer.length();
        if (len == 0) {
            return "";
        }
        return buffer.readSubText(0, len - 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#seeLine()
     */
    @Override
    public final CharSequence seeLine() throws IOException {
        return seeLine(0);
    }

    /**
     * Returns the line starting at from without consuming it, or an empty
     * string if there is none.
     */
    public final String seeLine(int from) {
        int computed = computeLineLength(from);
        // Zero or -1 from computeLineLength (nothing left, or a failed read) yields an empty
        // string.
        if (computed > 0) {
            return buffer.readSubText(from, from + computed - 1);
        }
        return "";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#isImage(int)
     */
    @Override
    public Image isImage(int pos) throws IOException {
        if (fillBuffer(pos + 1)) {
            return buffer.readImageAt(pos);
        } else {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#isNewBullet(int)
     */
    @Override
    public final boolean isNewBullet(int pos) throws IOException {
        if (fillBuffer(pos + 1)) {
            return buffer.readFlagAt(pos, 2);
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#eof()
     */
    @Override
    public final boolean eof() throws IOException {
        // Characters still buffered keep eof() false after the bridge is exhausted.
        return (buffer.length() == 0) && !bridge.hasMore();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#isNewLine(int)
     */
    @Override
    public final boolean isNewLine(int pos) throws IOException {
        if (fillBuffer(pos + 1)) {
            return buffer.readFlagAt(pos, 4);
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#getName()
     */
    @Override
    public final String getName() {
        return getFile().getName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#getFile()
     */
    @Override
    public final File getFile() {
        return file;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanreren.reader.common.api.ReaderText#isReadableExtension(java.
     * io.File)
     */
    @Override
    public final boolean isReadableExtension(File fileToTest) {
        // The path is lowercased before matching, so getExtensions must list lowercase extensions
        // for files to be accepted.
        return FilenameUtils.isExtension(fileToTest.getPath().toLowerCase(), getExtensions());
    }

    @Override
    public boolean isNewCell(int n) throws IOException {
        if (fillBuffer(n + 1)) {
            return buffer.readFlagAt(n, 8);
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#isNewSection(int)
     */
    @Override
    public final boolean isNewSection(int pos) throws IOException {
        if (fillBuffer(pos + 1)) {
            return buffer.readFlagAt(pos, 1);
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#forEachCharacter(int,
     * int, java.util.function.BiConsumer)
     */
    @Override
    public void forEachCharacter(int start, int end, BiConsumer<CharInfo, CharInfo> then) throws IOException {
        // end is exclusive and every index below it must be available; an empty range or one
        // running past end of file throws IndexOutOfBoundsException.
        if (start < 0 || end <= start || !fillBuffer(end)) {
            throw new IndexOutOfBoundsException();
        }
        CharInfoImpl curInfo = buffer.getCharInfo(start, new CharInfoImpl());
        if (start + 1 >= end) {
            then.accept(curInfo, null);
            return;
        }
        CharInfoImpl nextInfo = new CharInfoImpl();
        // Each call receives (current, next); the last character of [start, end) is reported with
        // next set to null, also when the range holds a single character.
        for (int i = start + 1; i < end; i++) {
            CharInfoImpl tmp = buffer.getCharInfo(i, nextInfo);
            then.accept(curInfo, tmp);
            // The instance just passed as current becomes the target that getCharInfo fills for
            // the following index, so only two CharInfoImpl objects are used for the whole range.
            nextInfo = curInfo;
            curInfo = tmp;
        }
        then.accept(curInfo, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#seeChar(int)
     */
    @Override
    public final char seeChar(int nbchars) {
        assert (nbchars >= 0);
        try {
            if (fillBuffer(nbchars + 1)) {
                return buffer.charAt(nbchars);
            }
        } catch (IOException e) {
            return '\ufffe';
        }
        return '\uffff';
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#extract(int, int)
     */
    @Override
    public final String extract(int start, int end) throws IOException {
        if (fillBuffer(end)) {
            // end is exclusive; past end of file the text is clipped to what is buffered.
            return buffer.readSubText(start, end - 1);
        } else {
            return buffer.readSubText(start, buffer.length() - 1);
        }
    }

    @Override
    public String extractWithForm(int start, int end) throws IOException {
        int from = start;
        while (StringHelper.isBlank(this.seeChar(from))) {
            from++;
        }
        int to = fillBuffer(end) ? end : buffer.length();
        if (to <= from) {
            return ""; 
        }

        // A capacity of 1.5 times the character count leaves room for inserted line breaks, tabs
        // and bullets.
        StringBuilder sb = new StringBuilder(((to - from) * 3) / 2);
        for (int i = from; i < to; i++) {
            int flags = buffer.readAllFlagsAt(i);
            // Separators go only between pieces of text, so the result never starts with a line
            // break or tab. Flags 1 (section) and 4 (line) give a newline, 8 (cell) a tab.
            if (sb.length() > 0) {
                if ((flags & (1 | 4)) != 0) {
                    sb.append('\n');
                } else if ((flags & 8) != 0) {
                    sb.append('\t');
                }
            }
            if (((flags & 2) != 0) && (buffer.length() > 1)) {
                // A bullet mark is added only when the text does not already begin with one.
                if (!StringHelper.isBullet(buffer.charAt(i), buffer.charAt(i + 1))) {
                    sb.append('\u2022').append(' ');
                }
            }
            sb.append(seeChar(i));
        }
        // Trim trailing whitespace
        int lastChar = sb.length() - 1;
        // Stops at index 0, so a lone blank character is kept; an empty builder gives lastChar -1
        // and an empty result.
        while ((lastChar > 0) && StringHelper.isBlank(sb.charAt(lastChar))) {
            lastChar--;
        }
        sb.setLength(lastChar + 1);
        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#startsWith(java.lang.
     * String, int)
     */
    @Override
    public final boolean startsWith(String strToCheck, int from) {
        assert (from >= 0);
        try {
            // Fewer than from + length characters before end of file, or a failed read, gives
            // false.
            if (fillBuffer(from + strToCheck.length())) {
                int head = from;
                for (int strIndex = 0, i = strToCheck.length(); --i >= 0; strIndex++) {
                    // Every character after the first must not carry the end-of-line flag 4, so a
                    // match never crosses into the next line; the first character may start a
                    // line.
                    if ((i < strToCheck.length() - 1) && (buffer.readFlagAt(head, 4))) {
                        return false;
                    }
                    char charStr = buffer.charAt(head++);
                    char charToCheck = strToCheck.charAt(strIndex);
                    // A no-break space (160) and a plain space match each other; all other
                    // characters must be equal.
                    if (!((charStr == 160 && charToCheck == ' ') || (charStr == ' ' && charToCheck == 160))
                            && charStr != charToCheck) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#setRegion(int, int)
     */
    @Override
    public final boolean setRegion(int from, int to) {
        assert (to >= 0);
        assert (from >= 0);
        assert (from < to);
        try {
            if (fillBuffer(to)) {
                // The region is [from, to); on failure its length is 0 but its start still moves
                // to from.
                charSequenceLength = to - from;
                charSequenceStart = from;
                return true;
            }
        } catch (IOException e) {
            charSequenceLength = 0;
            charSequenceStart = from;
            return false;
        }
        charSequenceLength = 0;
        charSequenceStart = from;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#setRegion(int)
     */
    @Override
    public final boolean setRegion(int nbchars) {
        assert (nbchars >= 0);
        // This variant always starts the region at the buffer head.
        charSequenceStart = 0;
        try {
            if (fillBuffer(nbchars)) {
                charSequenceLength = nbchars;
                return true;
            }
        } catch (IOException e) {
            charSequenceLength = 0;
            return false;
        }
        charSequenceLength = 0;
        return false;
    }

    @Override
    public final boolean setRegionToEof(int from) {
        assert (from >= 0);
        try {
            while (bridge.hasMore()) {
                // Asking for one more than is buffered forces a read on every pass until the
                // bridge is exhausted, so the region covers the rest of the document.
                fillBuffer(buffer.length() + 1);
            }
            charSequenceLength = buffer.length() - from;
            charSequenceStart = from;
            return true;
        } catch (IOException e) {
            charSequenceLength = 0;
            charSequenceStart = from;
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanreren.reader.common.api.ReaderText#setRegionToSubtext(int, boolean[])
     */
    @Override
    public boolean setRegionToSubtext(int from, boolean[] viableStopPoints) {
        int subLen = computeSubtextLength(from, viableStopPoints);
        if (subLen > 0) {
            charSequenceStart = from;
            charSequenceLength = subLen;
            return true;
        }
        charSequenceStart = 0;
        charSequenceLength = 0;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#setRegionToLine(int)
     */
    @Override
    public final boolean setRegionToLine(int from) {
        int nbChars = computeLineLength(from);
        if (nbChars > 0) {
            charSequenceStart = from;
            charSequenceLength = nbChars;
            return true;
        }
        charSequenceStart = 0;
        charSequenceLength = 0;
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanreren.reader.common.api.ReaderText#setRegionToLine()
     */
    @Override
    public final boolean setRegionToLine() {
        return setRegionToLine(0);
    }

    /**
     * Compute the length of the line starting at from, reading more input if
     * needed.
     * 
     * @return length of line, or -1 if the read fails
     */
    protected final int computeLineLength(int from) {
        // Ask buffer
        int len = computeLineLengthInBuffer(from);
        // did it find length?
        if (len >= 0) {
            return len;
        }
        // Ask bridge
        try {
            int offset = 1;
            // offset is pre-incremented, so the first pass asks for from + 2 characters and tests
            // the flag at from + 1; the flag at from itself never ends the line. A flag found at
            // from + 3 gives a length of 3.
            while (fillBuffer(from + (++offset))) {
                if (buffer.readFlagAt(from + offset - 1, 4) && (offset > 1)) {
                    assert (buffer.readDistance(from + offset - 1) > 0);
                    return offset - 1;
                }
            }
        } catch (IOException e) {
            return -1;
        }
        // End of file reached without a flag: the line runs to the last buffered character.
        return buffer.length() - from;
    }

    /**
     * Try to find subtext's length in the buffer.
     * 
     * @param from
     *            beginning of the subtext
     * @param stopping
     *            characters at which the subtext may end
     * @return length of subtext. Negative value if couldn't.
     */
    protected final int computeSubtextLengthInBuffer(int from, boolean[] stopping) {
        // When stopping[13] is set, the end-of-line flag 4 bounds the search; otherwise mask 16 is
        // used.
        int mask = stopping[13] ? 4 : 16;
        int offset = buffer.searchTagAndFilter(mask, from + 1, stopping);
        if (offset > 0) {
            return offset - from;
        }
        return -1;
    }

    /**
     * Compute subtext's length, reading more input if needed.
     * 
     * @param from
     *            beginning of the subtext
     * @param stopping
     *            characters at which the subtext may end
     * @return length of subtext. Negative value if couldn't compute.
     */
    protected final int computeSubtextLength(int from, boolean[] stopping) {
        assert (stopping.length > 0);

        // Ask buffer
        int len = computeSubtextLengthInBuffer(from, stopping);
        // Did it find length?
        if (len >= 0) {
            return len;
        }

        // Ask bridge
        try {
            int start = from;
            int offset = Math.max(from + 1, buffer.length());
            // Each pass resumes the search one character before the previously buffered end, so
            // text already scanned is not searched again.
            while (fillBuffer(offset + 1)) {
                len = computeSubtextLengthInBuffer(offset - 1, stopping);
                if (len >= 0) {
                    // Converts the position found from offset - 1 back to a length from the
                    // original start. Example: from 0, offset 100 and len 5 give 104.
                    return offset - 1 + len - start;
                }
                offset = buffer.length();
            }
        } catch (IOException e) {
            return -1;
        }
        return buffer.length() - from;
    }

    /**
     * Try to find line's length in the buffer.
     * 
     * @param from
     *            beginning of the line
     * @return length of line (or -1 if not computable)
     * @see computeLineLength
     */
    protected final int computeLineLengthInBuffer(int from) {
        // nextNewLine is relative to the buffer head and consume() shifts it; once it drops to
        // zero or below it is searched again. The search starts at index 1 so a flag on the head
        // character, which opens the current line, is not taken as its end.
        if (nextNewLine <= 0) {
            nextNewLine = buffer.searchTag(4, 1);
        }
        assert (nextNewLine != 0);
        if (nextNewLine < 0) {
            return -1;
        }
        // No flagged index lies between 1 and nextNewLine, so any from before it ends there.
        // Example: nextNewLine 10 and from 4 give a length of 6.
        if (from < nextNewLine) {
            return nextNewLine - from;
        }
        int offset;
        assert (from >= nextNewLine);
        if ((offset = buffer.searchTag(4, from + 1)) > 0) {
            return offset - from;
        }
        return -1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.CharSequence#length()
     */
    @Override
    public final int length() {
        return charSequenceLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.CharSequence#subSequence(int, int)
     */
    @Override
    public final CharSequence subSequence(int start, int end) {
        assert (start >= 0) : "String index out of range: " + start;
        assert (end <= length()) : "String index out of range: " + end;
        assert ((end - start) >= 0) : "String index out of range: " + (end - start);
        assert (buffer.length() >= charSequenceStart + end) : "Region must be set before calling subSequence";
        return buffer.readSubText(charSequenceStart + start, charSequenceStart + end - 1);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.CharSequence#charAt(int)
     */
    @Override
    public final char charAt(int index) {
        assert (index >= 0) : "String index out of range: " + index;
        assert (index < charSequenceLength) : "String index out of range: " + index;
        assert (charSequenceStart + index >= 0);
        // Indices are relative to charSequenceStart; these checks run only with assertions
        // enabled.
        assert (buffer.length() > charSequenceStart + index) : "Call setRegion before charAt";
        return buffer.charAt(charSequenceStart + index);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Returns the region's text, which is empty after any read or consume.
        return this.subSequence(0, length()).toString();
    }

    @Override
    public int getRegionStartIndex() {
        return charSequenceStart;
    }

}
