package com.lanreren.reader.common.api;

import java.io.File;
import java.net.URI;

import org.jspecify.annotations.Nullable;

/**
 * An Interface implemented by Position classes.
 */
public interface PositionInterface extends Comparable<PositionInterface> {

	@Override
	public abstract String toString();

	/**
	 * @return short info on the position inside the file
	 */
	public abstract String getPosInFile();

	public abstract String getSectionID();

	@Override
	public abstract boolean equals(Object obj);

	@Override
	public abstract int hashCode();

	public File getFile();

	public int getDistance();

	public String toHtmlLink(String beforeLink, String afterLink, String name);

	/**
	 * Empty string by default
	 *
	 * @return a string appended to the file URI to reference an internal part of target document
	 */
	public default String getUriParameters() {
		return "";
	}

	/**
	 * Starting with file system URI and appending information helping to find the position in file itself.
	 *
	 * @return the file URI followed by {@link #getUriParameters()}
	 */
	public default @Nullable String getUri() {
		// Appends getUriParameters to the file URI; with the default empty parameters the result
		// is just the file URI.
		return getFile().toURI() + getUriParameters();
	}

}
