package com.lanreren.reader.common.api;

/**
 * The ReaderPerPage interface
 * <p>
 * A reader implementing this interface can be instructed to read only a certain page range<br>
 * within the file.
 */
public interface ReaderPerPageInterface {
	/**
	 * Not a Reader subtype; a reader offers page ranges by also implementing this.
	 */
	public abstract void setRange(int minPage, int maxPage);
}
