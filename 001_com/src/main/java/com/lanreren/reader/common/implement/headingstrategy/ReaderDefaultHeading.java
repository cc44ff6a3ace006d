/*
 * Adds heading detection to the default text reader in two passes. open first feeds the lines of a
 * buffer preview to each available HeadingStrategy and keeps the highest scorer above 4. After
 * that, each fillBuffer call parses the line starting at lastNewLineDist. A heading line is marked
 * as a new section carrying its chapter position, and later lines are stamped with the last
 * chapter number and title. pass2, lastNewLineDist and the last-chapter fields carry this state
 * between calls; open and closeFile reset it.
 */
package com.lanreren.reader.common.implement.headingstrategy;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.implement.position.ChapterPosition;
import com.lanreren.reader.common.implement.reader.CharInfoImpl;
import com.lanreren.reader.common.pluginapi.TextReaderDefault;
import com.lanreren.reader.common.pluginapi.TextReaderDefaultConnector;

import java.io.File;
import java.io.IOException;
import java.nio.BufferOverflowException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReaderDefaultHeading class creates textReader that uses default implementation of a TextReader
 * with reading headings.
 */
public class ReaderDefaultHeading extends TextReaderDefault {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReaderDefaultHeading.class);

    private HeadingStrategy headings = null;

    /**
     * Is true, when number scheme has been analyzed and is set. Is false while that has not been done.
     */
    private boolean pass2 = false;

    /**
     * Distance of the line start that the next fill will parse, turned into a buffer index with
     * convertDist2Index.
     */
    protected int lastNewLineDist;

    protected HeadingNumber lastChapterNum;

    protected String lastChapterTitle;

    private static final int PREVIEW_SIZE = 32 * 1024 - 1;

    public ReaderDefaultHeading(TextReaderDefaultConnector bridge, int blocksize) {
        super(bridge, blocksize);
    }

    @Override
    protected boolean fillBuffer(int startIndex) throws IOException {
        // Heading work runs only after open chose a strategy and when the fill reached past the
        // pending line start. It handles that single line, then moves lastNewLineDist to the
        // line's end.
        boolean out = super.fillBuffer(startIndex);
        int nowBufferLen = buffer.length();
        if (pass2 && headings != null && nowBufferLen > 0) {
            int startDist = buffer.convertIndex2Dist(startIndex);
            if (startDist > lastNewLineDist) { // Buffer added text after previous new lines
                int beg = buffer.convertDist2Index(lastNewLineDist);
                CharInfo ci = buffer.getCharFactory().createCharInfo();
                assert (beg >= 0) : "beginning of the line must be in the buffer";
                // The line begins either after the current buffer contents
                // or at a new line character inside the buffer.
                assert (beg >= buffer.length() || (buffer.getCharInfo(beg, ci).isNewLine()));
                if (beg >= buffer.length()) {
                    // Calls to super.fillBuffer here and below do not re-enter this heading logic;
                    // a failed fill leaves the line pending.
                    boolean success = super.fillBuffer(beg);
                    if (!success) {
                        return out;
                    }
                }

                int end = beg + 1;
                // The line grows one character at a time, so end stops at the next new line or
                // where the source could supply no more.
                while (super.fillBuffer(end + 1)) {
                    if (buffer.getCharInfo(end, ci).isNewLine()) {
                        break;
                    }
                    ++end;
                }
                lastNewLineDist = buffer.convertIndex2Dist(end); // end is at new line
                String line = buffer.readSubText(beg, end - 1);
                if (line.isEmpty()) {
                    return out;
                }
                CharInfoImpl[] style = buffer.getCharInfo(beg, 5);
                StringBuilder styleSeq = new StringBuilder();
                ChapterPosition chapter = headings.parseHeading(line, style, styleSeq);
                // The strategy may fill a style name even when it finds no chapter, so the style
                // is applied regardless of the result.
                if (styleSeq.length() > 0) {
                    buffer.updateStyleName(beg, styleSeq);
                }
                if (chapter != null) {
                    lastChapterNum = chapter.getChapter();
                    lastChapterTitle = chapter.getTitle();
                    buffer.writeNewSectionAt(beg);
                    for (int i = beg; i < beg + line.length(); ++i) {
                        buffer.writePositionAt(i, chapter);
                    }
                    buffer.setPosition(chapter.prototype());
                } else if (lastChapterNum != null) {
                    for (int i = beg; i < end; ++i) {
                        ChapterPosition pos = (ChapterPosition)buffer.readPositionAt(i);
                        pos.setChapter(lastChapterNum);
                        pos.setTitle(lastChapterTitle);
                        buffer.writePositionAt(i, pos);
                    }
                }
            }
        }
        return out;
    }

    @Override
    public void open(File fileName) throws IOException, UnsupportedOperationException {
        super.open(fileName);
        lastNewLineDist = 0;
        lastChapterNum = null;
        lastChapterTitle = null;
        // pass2 stays false while analyzeHeadings runs, so the fills it triggers through this
        // override skip heading parsing. An exception leaves it false.
        pass2 = false;
        try {
            analyzeHeadings();
        } catch (BufferOverflowException e) {
            String msg = "Buffer overflow";
            LOGGER.error(msg);
            throw new IOException(msg);
        }
        pass2 = true;
    }

    private void analyzeHeadings() throws IOException {
        headings = null;
        // Read new data to the last part of the buffer
        fillBuffer(buffer.capacity() - PREVIEW_SIZE - 1);

        int rating = 0;
        StringBuilder dline = new StringBuilder(1024);
        // Each strategy is reset, fed every line of the buffer from the start, scored, and
        // finished whether or not it wins. It is kept only with a score above 4 that beats the
        // best so far. Scores 3, 7, 7 select the second strategy; scores all at or below 4 leave
        // headings null.
        for (int strat = 0; strat < HeadingStrategy.getStrategies().length; ++strat) {
            HeadingStrategy strategy = HeadingStrategy.getStrategies()[strat];
            int dist = 0;
            strategy.reset();
            while (dist < buffer.capacity()) {
                int bytesread = computeLineLengthInBuffer(dist);
                if (bytesread < 0) {
                    break; // no further line in the buffer
                }
                dline.setLength(0);
                buffer.readSubText(dist, dist + bytesread - 1, dline);
                strategy.analyzeLine(dline, buffer.getCharInfo(dist, 5));
                dist += bytesread;
            }
            int r = strategy.getScore();
            LOGGER.trace("Heading strategy score {} for {}", r, strategy.getName());
            if (r > 4 && r > rating) {
                rating = r;
                headings = strategy;
            }
            strategy.finish();
        }

        if (headings != null) {
            LOGGER.trace("Selected heading numbering strategy: {}", headings.getName());
        } else {
            LOGGER.trace("Selected heading numbering strategy: failed, no numbering");
        }
    }

    public String getHeadingStrategyName() {
        return headings != null ? headings.getName() : "no heading";
    }

    @Override
    public void closeFile() throws IOException {
        headings = null;
        lastNewLineDist = 0;
        lastChapterNum = null;
        lastChapterTitle = null;
        pass2 = false;
        super.closeFile();
    }

    /**
     * Reads the line at currentOffset into buf and returns the offset just past it, or -1 when no
     * positive line length is found there.
     */
    protected final int seeLine(int currentOffset, StringBuilder buf) throws IOException {
        int n = computeLineLength(currentOffset);
        if (n > 0) {
            buffer.readSubText(currentOffset, currentOffset + n - 1, buf);
            return (currentOffset + n);
        } else {
            return -1; // Could not read the next beginning of line
        }
    }

    @Override
    public Reader prototype() {
        // The copy is built from bridge.prototype() with the same capacity but none of this
        // reader's heading state, so its own open analyzes again.
        return new ReaderDefaultHeading(bridge.prototype(), buffer.capacity());
    }

}
