package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.position.LinePosition;
import com.lanreren.reader.common.implement.reader.CircularBufferImpl;

/**
 * Class used in InputFactory to read content that can only contain a String in memory.
 * The file object still exists but it cannot be used to build input objects.
 * 
 */
public class StringReader extends TextReaderDefault {

	private static final int MAX_UNIT_LENGTH=128000;
	
	/**
	 * Builds a reader that already holds s, tied to line position 0. It has no file.
	 */
	public StringReader(String s){
		super(new StringReaderConnector(new LinePosition(0)),MAX_UNIT_LENGTH);
		this.buffer=new CircularBufferImpl(MAX_UNIT_LENGTH, new LinePosition(0));
		append(s, (bridge).getInitialPosition());
	}
	
	public StringReader(PositionInterface initialPosition) {
		// initialPosition must be an AbstractPosition, or the cast throws. The reader holds no
		// text until append is called.
		super(new StringReaderConnector((AbstractPosition)initialPosition),MAX_UNIT_LENGTH);
		this.buffer=new CircularBufferImpl(MAX_UNIT_LENGTH, new LinePosition(0));
		if(initialPosition!=null){
			this.file=initialPosition.getFile();
		}
	}

	/**
	 * Texts are queued in the connector and only reach the buffer when the reader fills it.
	 */
	public void append(String s, PositionInterface pos) {
		((StringReaderConnector)bridge).appendString(s, pos);
	}
	
}
