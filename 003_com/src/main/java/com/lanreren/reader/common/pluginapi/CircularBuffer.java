package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.reader.FontInfoFactory;

import java.awt.Image;

import org.jspecify.annotations.Nullable;

/**
 * Flag values are distinct powers of two so they can be OR-ed into one int flags argument. The
 * value 32 is not assigned here.
 */
public interface CircularBuffer {
	
	/**
	 * Use this flag when adding a sub-section to a file.
	 */
	static final int ONEWSECTION = 1;
	/**
	 * Use this flag when adding a bullet to a list.
	 */
	static final int ONEWBULLET = 2;
	/**
	 * Use this flag when adding a line.
	 */
	static final int ONEWLINE = 4;
	/**
	 * Use this flag when adding an element to a line
	 */
	static final int ONEWCELL = 8;
	/**
	 * Use this flag when adding an element to the same line cell
	 */
	static final int OSAMECELL = 16;
	/**
	 * When adding the next sub-section of a grouped cell, use this flag
	 */
	static final int OMERGEDCELL = 64;
	
	/**
	 * Zero: no flag bit set.
	 */
	static final int OSTANDARD = 0x00;
	
	FontInfoFactory getFontFactory();
	
	void append(Character c, boolean isNewLine, boolean isNewBullet, boolean isNewSection);
	/**
	 * flags is a bitwise OR of the O* constants above, for example ONEWLINE | ONEWCELL = 12.
	 */
	void append(Character c, int flags);
	void append(String s, boolean isNewLine, boolean isNewBullet, boolean isNewSection);
	void append(String s, int flags);
	void append(String s, int flags, FontInfo fi);
	void append(Image img, int flags);
	void append(Image img, int flags, @Nullable FontInfo fontInfo);
	void setPosition(AbstractPosition position);
	AbstractPosition getPosition();

}
