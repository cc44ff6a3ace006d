package com.lanreren.reader.common.api;

import java.io.File;

/**
 * API for position objects where we can drop links
 *
 */
public interface PositionInterface extends Comparable<PositionInterface> {
	/**
	 * Positions are compared and hashed, so equals, hashCode and compareTo must agree: equal
	 * positions return equal hash codes.
	 */
	@Override
	String toString();
	
	/*
	 * Get file position in form chapter.page
	 */
	public String getPosInFile();
	
	/**
	 * Get section ID
	 * @return Section ID
	 */
	public String getSectionID();
	
	/**
	 * @param obj Other position
	 */
	@Override
	public boolean equals(Object obj);

	@Override
	public int hashCode();

	/**
	 * Get associated file where area is
	 * @return File object
	 */
	public File getFile();

	/** Return distance between individual positions.
	 */
	public int getDistance();
	
	public String toHtmlLink(String linkName, String cssLocator, String target);

	public default String getUriParameters() {
		return "";
	}
	
	public default String getUri() {
		// With the default empty getUriParameters this is the bare file URI; implementations add
		// to it only by overriding getUriParameters.
		return getFile().toURI() + getUriParameters();
	}
	
}
