package com.lanreren.report;

/**
 * Structure of a table.
 *
 */
public interface Table {

	/**
	 * Add a regular line in table.
	 * 
	 * @param aRow
	 *            ordered list of line element
	 * @return This object
	 */
	Table addRow(Object... aRow);

	/**
	 * Add a line representing an attribute, if the table is designed to manage
	 * this kind of information. Otherwise a row is good enough.
	 * 
	 * @param aRow
	 *            ordered list of line element
	 * @return This object
	 */
	Table addAttribute(Object... aRow);
}
