package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.implement.position.AbstractPosition;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

/**
 * <p>TextReaderDefaultConnector is to be used when the implementation directly writes
 * inside the buffer rather than parsing several times the text after each addition.
 * </p>
 * <p> Use {@link TextReaderDefault} as a generic template class for implementing
 * a reader. This gives you a lot of methods for free</p>
 * 
 * @see TextReaderDefault
 *
 */
public interface TextReaderDefaultConnector {

	// maximum size for an item input by readSomething
	static final int MAX_UNIT_LENGTH = 128000;

	/**
	 * Is called by {@link TextReaderDefault} each time it requires more content.
	 * It passes its internal buffer as a parameter. Then the implementation
	 * is in charge of appending so far unread content inside that buffer.
	 * 
	 * @param buffer
	 * 		The internal buffer of {@link TextReaderDefault}
	 * @throws IOException when unable to read
	 */
	void readSomething(CircularBuffer buffer) throws IOException;

	/**
	 * Indicate whether the reading process is finished.
	 * {@link TextReaderDefault} calls this method when it needs more content
	 * than its internal buffer holds.
	 * @return false if no more content can be returned
	 * @throws IOException in case the "has more content" is in a file, a network, ...
	 */
	boolean hasMore() throws IOException;

	/**
	 * Close any file that was opened by TextReaderDefaultConnector during open.
	 * This is called by TextReaderDefault when it closes the document that was open.
	 * May throw an IOException if file cannot be closed for any reason.
	 * 
	 * @param file
	 * @throws IOException
	 */
	void closeFile(File file) throws IOException;

	/**
	 * <p> Return the extensions (out of known extensions) that the connector knows to read</p>
	 * <p> The returned value should not be hardcoded inside the implementation but
	 * rather a member provided at the constuction time of the connector</p>
	 * @return a list of extensions somethink like new String[] {"doc","docx"}
	 */
	String[] getExtensions();

	/**
	 * Creates another connector to read a similar document than the current
	 * connector.
	 * 
	 * @return the new connector
	 */
	TextReaderDefaultConnector prototype();

	/**
	 * Open a file and starts reading it.
	 * 
	 * @param file
	 * @throws IOException
	 *             if the file cannnot be opened
	 * @throws UnsupportedOperationException
	 *             if the file extension is not in the list
	 */
	void open(File file) throws IOException, UnsupportedOperationException;

	/**
	 * Returns a position placed somewhere at the beginning of the document
	 * although this is a dummy one. Document location cannot be known
	 * unless we read the document.
	 * @return the initial position
	 */
	AbstractPosition  getInitialPosition();
	
	/**
	 * Returns true if the file can be read by this connector.
	 * the list of recognized extensions is defined by getExtensions()
	 * @param file
	 * @return
	 */
	default boolean isReadableExtension(File file) {
		// The path is lower-cased before matching, so the check ignores case only when
		// getExtensions returns lower-case entries. Nothing is opened and the file does not need
		// to exist.
		return FilenameUtils.isExtension(file.getPath().toLowerCase(),
				getExtensions());
	}

}
