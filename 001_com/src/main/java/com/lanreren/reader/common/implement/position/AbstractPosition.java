package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;

import java.io.File;

/**
 * An abstract class for handling a position in a file, independent from the
 * particular position implementation.
 *
 * @see PositionInterface
 */
public abstract class AbstractPosition implements PositionInterface, Cloneable {
	/**
	 * The file of this position.
	 */
	protected File file;
	/**
	 * The distance to some event.
	 */
	protected int distance;

    /**
     * Hash covers distance and file, the same fields equals compares. setFile and setDistance
     * change both, so don't mutate a position while it is a key in a hash set or map.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + distance;
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

  @Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match: positions of different subclasses are never equal, even with the same
		// file and distance. The subclass equals methods rely on this check.
		if (getClass() != obj.getClass())
			return false;
		AbstractPosition other = (AbstractPosition) obj;
		if (distance != other.distance)
			return false;
		// A null file equals only another null file.
		if (file == null) {
			if (other.file != null)
				return false;
		} else if (!file.equals(other.file))
			return false;
		return true;
	}

	/**
	 * Creates a new object of this class
	 * 
	 * @param file     the file to remember
	 * @param distance the distance to some event
	 */
	protected AbstractPosition(final File file, final int distance) {
		this.file = file;
		this.distance = distance;
	}

	/**
	 * Sets the file of the position
	 * 
	 * @param file the file
	 */
	public final void setFile(final File file) {
		this.file = file;
	}

	/**
	 * Returns the file
	 * 
	 * @return the file of the position
	 */
	@Override
	public final File getFile() {
		return file;
	}


	/**
	 * Returns the distance to a referenced position.
	 */
	@Override
	public final int getDistance() {
		return distance;
	}

	/**
	 * Sets the distance to a referenced position.
	 */
	public final void setDistance(final int distance) {
		this.distance = distance;
	}

	/**
	 * @return a basic html link with a cross-reference title.
	 */
	@Override
	public abstract String toHtmlLink(final String label, final String additionalAttr, String refTitle);
	
	/**
	 * @return the position without file specific parts. (Page, Line...)
	 */
	public abstract AbstractPosition prototype();
}
