package com.lanreren.reader.common.api;

import jakarta.annotation.Nullable;

import java.io.File;
import java.net.URI;

/**
 * Position in a concrete input object
 */
public interface PositionInterface extends Comparable<PositionInterface> {
	@Override
	public abstract String toString();

	public abstract String getPosInFile();

	public abstract String getSectionID();

	@Override
	public abstract boolean equals(Object o);

	@Override
	public abstract int hashCode();

	public abstract File getFile();

	public abstract int getDistance();

	public abstract String toHtmlLink(String url, String title, String linkText);

	/**
	 * Parameters (query) appended to the uri.
	 *
	 * @return the parameters (empty string if not implemented.)
	 */
	default public String getUriParameters() {
		// With this empty default, getUri yields the bare file URI.
		return "";
	}

	/**
	 * @return the uri, or null if not implementable.
	 */
	@Nullable
	default public String getUri() {
		// This default never returns null and needs a non-null getFile(); positions without a file
		// have to override it.
		return getFile().toURI() + getUriParameters();
	}
}
