/*
 * Describes a character's font by name, style name and size.
 */
package com.lanreren.reader.common.api;

public interface FontInfo {
	public abstract String getFontName();

	public abstract float getFontSize();

	public abstract String getFontStyleName();

	public abstract int getFontSizex2();
}
