package com.lanreren.reader.common.implement.headingstrategy;

import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.implement.position.ChapterPosition;
import com.lanreren.reader.common.implement.reader.CharInfoImpl;
import com.lanreren.reader.common.implement.reader.ReaderDefault;
import com.lanreren.reader.common.pluginapi.ReaderTextDefaultConnector;

import java.io.File;
import java.io.IOException;
import java.nio.BufferOverflowException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ReaderDefault} which supports also obtaining section and heading number.
 *
 */
public class ReaderDefaultHeading extends ReaderDefault {
	private static final Logger logger = LoggerFactory.getLogger(ReaderDefaultHeading.class);
	
	/** Active heading strategy */
	private c strategy;
	/**
	 * This stays false while open scores strategies, so those fillBuffer calls skip heading
	 * decoding.
	 */
	private boolean headingsReady;
	/** Last newline distance for heading lookup */
	protected int lastNewLineDist;
	/** Last seen chapter number */
	protected HeadingNumber lastChapterNum;
	/** Last seen chapter title */
	protected String lastChapterTitle;

	public ReaderDefaultHeading(ReaderTextDefaultConnector bridge_, int bufLen) {
		super(bridge_, bufLen);
	}
	

	@Override
	protected boolean fillBuffer(int startOffs) throws IOException {
		boolean ret = super.fillBuffer(startOffs);
		final int len = buffer.length();
		// Heading detection is active only when a strategy has been selected
		if (!headingsReady || strategy == null || len <= 0) {
			;
		}
		// Try to decode heading info from the buffer.
		else {
			int dist;
			// We have already parsed up to this distance
			if ((dist = buffer.convertIndex2Dist(startOffs)) <= lastNewLineDist) {
				return ret;
			}
			int tmpStart = buffer.convertDist2Index(lastNewLineDist);
			CharInfo cursor = buffer.getCharFactory().createCharInfo();
			assert tmpStart >= 0 : "beginning of the line must be in the buffer"; 
			assert tmpStart >= buffer.length() || buffer.getCharInfo(tmpStart, cursor).isNewLine();

			// At this point the beginning of the line is in the buffer.
			if (tmpStart >= this.buffer.length()) {
				// super.fillBuffer is used so the load does not re-enter heading detection in this
				// override.
				if (!super.fillBuffer(tmpStart)) {						
					// We are already at the end of file and the rest is not a line so we are done.
					return ret;
				}
			}
			// Traverse until the end of the line
			int cursorIdx = tmpStart + 1;
			// The next character is loaded before each newline check; the loop stops at a newline
			// or at end of input.
			while(super.fillBuffer(cursorIdx + 1) && !buffer.getCharInfo(cursorIdx, cursor).isNewLine()) {
				cursorIdx++;
			}
			// Also avoid overlapping scans so remember where we ended up.
			lastNewLineDist = buffer.convertIndex2Dist(cursorIdx);

			String line;
			// Not read line or empty line for heading.
			if ((line = buffer.readSubText(tmpStart, cursorIdx - 1)).isEmpty()) {
				return ret;
			}

			// Peak into the first X element of the line
			CharInfoImpl[] fragmentInfo = buffer.getCharInfo(tmpStart, 5);

			// For a given line store the information about style to the buffer
			StringBuilder styleName = new StringBuilder();

			ChapterPosition chap = strategy
					.a(line, fragmentInfo, styleName);

			if (styleName.length() > 0) {
				buffer.updateStyleName(tmpStart, styleName);
			}

			// Set positions according to the header info
			if (chap != null) {
				lastChapterNum = chap.getChapter();
				lastChapterTitle = chap.getTitle();
				// The line head opens a section, every character of the line carries chap, and a
				// prototype of chap becomes the position for the text that follows.
				buffer.writeNewSectionAt(tmpStart);

				for (int i = tmpStart; i < tmpStart + line.length(); i++) {
					buffer.writePositionAt(i, chap);
				}
				buffer.setPosition(chap.prototype());
			}
			// There is no heading, but a chapter is defined somewhere before
			else if (lastChapterNum != null) {
				ChapterPosition pos;
				for (int i = tmpStart; i < cursorIdx; i++) {
					pos = (ChapterPosition) buffer.readPositionAt(i);
					pos.setChapter(lastChapterNum);
					pos.setTitle(lastChapterTitle);
					buffer.writePositionAt(i, pos);
				}
			}
		}
		return ret;
	}

	@Override
	public void open(File file) throws IOException,
			UnsupportedOperationException {
		super.open(file);
		// The state is reset after super.open, so a reopened reader carries nothing from the
		// previous file.
		lastNewLineDist = 0;
		lastChapterNum = null;
		lastChapterTitle = null;
		headingsReady = false;
		try {
			// Try to find chapter numbers correctly using rated chapter
			// numbering scheme.
			strategy = null;
			fillBuffer(buffer.capacity() - 32767 - 1);
			// Pick optimal strategy
			int maxQuality = 0;
			int newQuality;
			StringBuilder attributes = new StringBuilder(1 << 10);
			int pos;
			int len;

			for (int i = 0; i < c
					.a().length; i++) {
				c act;

				pos = 0;
				act = c
						.a()[i];
				// Every strategy gets c() before its scan and d() afterwards, including the ones
				// that are not chosen.
				act.c();
				// Lines are scored from position 0; a negative line length ends the scan.
				while (pos < buffer.capacity()
						&& (len = computeLineLengthInBuffer(pos)) >= 0)
				{
					// We assume that the heading always starts at the beginning!
					attributes.setLength(0);
					buffer.readSubText(pos, pos + len - 1, attributes);
					act.a(attributes, buffer
							.getCharInfo(pos, 5));
					pos += len;
				}
				newQuality = act.e();
				logger.trace("Heading strategy score {} for {}", newQuality, act.b());

				// Strict comparison keeps the earliest strategy on a tie. A score of 4 or less is
				// never chosen, which leaves strategy null and heading detection off.
				if (newQuality > maxQuality && newQuality > 4) {
					maxQuality = newQuality;
					strategy = act;
				}
				act.d();
			}
			if (strategy != null) {
				logger.trace("Selected heading numbering strategy: {}", strategy.b());
			} else {
				logger.trace("Selected heading numbering strategy: failed, no numbering");
			}
		} catch (BufferOverflowException e) {
			String msg;
			msg = "Buffer overflow";
			logger.error(msg);
			throw new IOException(msg);
		}

		headingsReady = true;
	}		

	/**
	 * @return Code of the demanded heading strategy
	 */
	public String getHeadingStrategyName() {
		if (strategy != null) {
			return strategy.b();
		} else {
			return "no heading";
		}
	}

	@Override
	public void closeFile() throws IOException {
		strategy = null;
		lastNewLineDist = 0;
		lastChapterNum = null;
		lastChapterTitle = null;
		headingsReady = false;
		super.closeFile();
	}


	/**
	 * See to a line in the buffer. If needed, we load the character sequence.
	 * 
	 * @param idxStart Start index in string where we want to process.
	 * @param line Line string
	 * @return Index where the line ended - it is cursor last location.
	 * @throws IOException
	 */
	protected final int seeLine(final int idxStart, final StringBuilder line) throws IOException {
		int delta;

		// A length of 0 or less returns -1 and leaves line untouched; otherwise the result is the
		// index just past the line.
		if ((delta = computeLineLength(idxStart)) > 0) {
			buffer.readSubText(idxStart, idxStart + delta - 1, line);
			return idxStart + delta;
		} else {
			return -1;
		}
	}	

	@Override
	public Reader prototype() {
		// The new reader has the same buffer capacity; its strategy and heading state stay empty
		// until open.
		return new ReaderDefaultHeading(bridge.prototype(), buffer.capacity());
	}
}
