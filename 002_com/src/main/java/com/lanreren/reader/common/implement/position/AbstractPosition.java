package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;

import java.io.File;

/**
 * Position definition in a document.
 * Position can be compared, and equal.
 *
 */
public abstract class AbstractPosition implements PositionInterface, Cloneable {

	/**
     * Hash code of this object.
     */
    @Override
    public int hashCode() {
        // The hash uses the same two fields equals compares, so equal positions hash alike. Both
        // fields have setters, so changing a position while it sits in a hash set or map key loses
        // it.
        final int prime = 31;
        int result = 1;
        result = prime * result + distance;
        result = prime * result + (this.file == null ? 0 : this.file.hashCode());
        return result;
    }
    
    /**
     * Check the equality of two positions.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match: a CellPosition and a LinePosition with the same file and distance are
        // never equal, and subclasses rely on this check before casting.
        if (getClass() != obj.getClass())
            return false;
        AbstractPosition other = (AbstractPosition) obj;
        if (this.distance != other.distance)
            return false;
        if (this.file == null) {
            if (other.file != null)
                return false;
        } else if (!this.file.equals(other.file))
            return false;
        return true;
    }

	/**
	 * position's file.
	 */
	protected File file;

	/**
	 * Distance to the previous position.
	 */
	protected int distance;
	
	/**
	 * Default constructor.
	 * @param file
	 * @param distance
	 */
	@SuppressWarnings("ucd")
	protected AbstractPosition(final File file, final int distance) {
		// The file may be null; the ChapterPosition and LinePosition constructors pass null.
		this.file = file;
		this.distance = distance;
	}

    /**
     * Sets the file.
     * @param file
     */
	@SuppressWarnings("ucd")
    public final void setFile(final File file) {
        this.file = file;
    }

	/**
	 * Returns the file of the position.
	 */
	@Override
	public final File getFile() {
		return this.file;
	}
	
	/**
	 * Get distance to the previous position.
	 */
	@Override
	public final int getDistance() {
		return this.distance;
	}
	
	/**
	 * Sets the distance to the previous position of this position.
	 * @param distance
	 */
	public final void setDistance(final int distance) {
		this.distance = distance;
	}
	
	/**
	 * Create another instance of this position.
	 */
	public abstract AbstractPosition prototype();

	@Override
	public abstract String toHtmlLink(String title, String extension, String customTypeName);
}
