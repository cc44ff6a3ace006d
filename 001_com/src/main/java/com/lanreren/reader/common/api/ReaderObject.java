package com.lanreren.reader.common.api;

import java.io.IOException;

/**
 * The interface for a reader-plugin which reads objects from an input file.
 */
public interface ReaderObject extends Reader {
	/**
	 * Check for end of file
	 *
	 * @return true if it is currently end of file
	 */
	public abstract boolean eof();

	/**
	 * Creates a position corresponding to the position of the ReaderObject.
	 *
	 * @return the position at the moment
	 * @throws IOException if an I/O error occurs
	 */
	public abstract PositionInterface getPosition() throws IOException;

	/**
	 * Read an object-like structure from the input source.
	 * <p>
	 * Null correspond to missing cells
	 * <p>
	 * Error cases must use exceptions.
	 *
	 * @return an array of objects, or null if no objects can be read.
	 * @throws IOException if an I/O error occurs
	 */
	public abstract Object[] read() throws IOException;

	public String[] getColumnNames();
}
