package com.lanreren.reader.common.api;

import java.io.IOException;

/**
 * Reader for object reading (e.g. for excel files).
 * This is the raw object which does not recognize the reader for formatted text. 
 *
 */
public interface ReaderObject extends Reader {
	/**
	 * Returns true, if the reader reached end of file and read() must not be used.
	 * 
	 * @return True means end of the file is reached and further reading cannot be attempted
	 */
	public boolean eof();

	/**
	 * Determine exact location of the reader, possibly even with position within the given string (line).
	 * @return Null or exact position.
	 * @throws IOException 
	 */
	public PositionInterface getPosition() throws IOException;

	/**
	 * Return string array of values.
	 * @return Array of values from the line, can be empty.
	 */
	public String[] read() throws IOException;

	public String[] getColumnNames();
}
