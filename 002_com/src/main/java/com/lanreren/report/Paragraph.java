package com.lanreren.report;

import com.lanreren.data.outapi.Requirement;

/**
 * A represent some text on one or several lines.
 *
 */
public interface Paragraph {

	/**
	 * Appends plain text; the append methods return this paragraph so calls can be chained.
	 */
	Paragraph appendText(String aText);

	Paragraph appendLink(Requirement aRequirement);

	/**
	 * Append text styled as a note.
	 * 
	 * @param aText
	 *            The text to append
	 * @return This object.
	 */
	Paragraph appendNote(String aText);

}
