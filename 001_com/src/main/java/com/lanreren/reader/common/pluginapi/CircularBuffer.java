package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.reader.FontInfoFactory;

import java.awt.Image;

/**
 * This interface is used only for connectors that have separated the buffer.
 * The separated buffer gives the implementation with some low level capabilities
 * 
 * It also has a generic {@link FontInfoFactory} that the Connector can use.
 * 
 */
public interface CircularBuffer {

	/**
	 * The flags are distinct bits, so several can be combined with |: ONEWLINE|ONEWBULLET gives
	 * 0x06. OSTANDARD sets none of them.
	 */
	static final int OSTANDARD=0x00;	//default value for append flags
	static final int ONEWSECTION=0x01;	//start at begin of line and a new section
	static final int ONEWBULLET=0x02;	//set a bullet in front of the new line
	static final int ONEWLINE=0x04; 	//start at new line (not necessarily at beginning)
	static final int ONEWCELL=0x08; 	//we are in a new cell
	
	FontInfoFactory getFontFactory();
	/**
	 * The three booleans select the same flags as the int overloads: newSection is ONEWSECTION,
	 * newBullet is ONEWBULLET and newLine is ONEWLINE.
	 */
	void append(Character ch, boolean newSection, boolean newBullet, boolean newLine);
	void append(Character ch, int appendFlags);
	void append(Image i, int appendFlags);
	void append(String str, boolean newSection, boolean newBullet, boolean newLine);
	void append(String str, int appendFlags);
	void append(String str, int appendFlags, FontInfo font);
	void setPosition(AbstractPosition abstrp);
	AbstractPosition getPosition();
}
