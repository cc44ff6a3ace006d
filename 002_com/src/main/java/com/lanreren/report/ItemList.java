package com.lanreren.report;

/**
 * A list of items that can be bullet or numbered & bullet style.
 *
 */
public interface ItemList {

	/**
	 * Add an item to the list.
	 * 
	 * @param aLine
	 *            The description of the item
	 * @return This object
	 */
	ItemList addItem(Paragraph aLine);
}
