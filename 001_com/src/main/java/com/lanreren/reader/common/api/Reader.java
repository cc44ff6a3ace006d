package com.lanreren.reader.common.api;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

/**
 * The interface for all reader plugins.
 * A reader plugin takes care of reading files of a specific format.
 */
public interface Reader {
	/**
	 * Close the file.
	 *
	 * @throws IOException if an I/O error occurs
	 */
	public abstract void closeFile() throws IOException;

	/**
	 * Open a file for reading (by the reader)
	 *
	 * @param inputFile the file to open
	 * @throws IOException                   If an I/O error occurs
	 * @throws UnsupportedOperationException if the file cannot be read by the current plugin
	 */
	public abstract void open(File inputFile) throws IOException, UnsupportedOperationException;

	/**
	 * Create a reader, ready to be opened.
	 *
	 * @return an unopened reader (eg. of the same type and with the same options).
	 */
	public abstract Reader prototype();

	/**
	 * Entries come without the leading dot. isReadableExtension lower-cases only the path, so an
	 * upper-case entry never matches there.
	 */
	public abstract String[] getExtensions();

	/**
	 * Can read a given file or not?.
	 *
	 * @param file
	 * @return true iff it knows how to read the file.
	 * <p>
	 * The default implementation checks on the file extension, but that can be overriden.
	 */
	default public boolean isReadableExtension(File file) {
		return FilenameUtils.isExtension(file.getPath().toLowerCase(), getExtensions());
	}

	/**
	 * the name of the file being read
	 *
	 * @return a string
	 */
	default public String getName() {
		// Throws NullPointerException when getFile() returns null.
		return getFile().getName();
	}

	/**
	 * the file being read
	 *
	 * @return a file
	 */
	abstract public File getFile();

	/**
	 * Runs some kind of checks on the file. Throws an exception if some check fails.
	 *
	 * @param inputFile the file to be checked
	 * @throws IOException                   if an I/O error occurs
	 * @throws UnsupportedOperationException if the reader does not support the operation
	 */
	default public void checks(File inputFile) throws IOException, UnsupportedOperationException {
		// Only object readers get the open/close probe; any other reader passes without touching
		// the file.
		if (!(this instanceof ReaderObject))
			return;
		// minimal reading test
		open(inputFile.getAbsoluteFile());
		closeFile();
	}
}
