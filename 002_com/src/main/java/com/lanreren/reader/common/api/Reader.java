package com.lanreren.reader.common.api;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

/**
 * Forward reader of text from a file skeleton.
 * 
 */
public interface Reader {
	
	public void open(File file) throws IOException, UnsupportedOperationException;
	
	public void closeFile() throws IOException;

	/**
	 * Prototype for new file access with basic open.
	 * @return empty reader for the same format.
	 */
	public Reader prototype();

	public String[] getExtensions();

	/**
	 * Specify whether we can proceed with this file
	 * 
	 * @param file File to check for file extension
	 * @return true if readable, false if not
	 */
	public default boolean isReadableExtension(File file) {
		// The path is lowercased before matching, so getExtensions must list lower-case extensions
		// without the dot; "A.TXT" then matches "txt".
		return FilenameUtils.isExtension(file.getPath().toLowerCase(), getExtensions());
	}	
	
	public default String getName() {
		return getFile().getName();
	}

	public File getFile();
	
	/**
	 * Check that an object reader can open and close the file.
	 * @param file File to check
	 * @throws IOException Failure to open 
	 * @throws UnsupportedOperationException File not supported
	 */
	default void checks(File file) throws IOException, UnsupportedOperationException {
		// Only ReaderObject implementations get a trial open; any other reader returns without
		// touching the file.
		if (!(this instanceof ReaderObject)) {
			return;
		}
		ReaderObject reader = (ReaderObject) this;
		// If open throws, closeFile is not reached and the exception goes to the caller.
		reader.open(file.getAbsoluteFile());
		reader.closeFile();
	}
}
