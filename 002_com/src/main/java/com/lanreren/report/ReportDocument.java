/*
 * Contract of an output format: callers create paragraphs, tables, lists and references through
 * its factory methods, fill them, then hand them back through the matching add methods. The
 * default methods build notes, labeled paragraphs and requirement descriptions from these
 * primitives, so an implementation only has to provide the abstract ones.
 */
package com.lanreren.report;

import com.lanreren.data.outapi.Requirement;

/**
 * Contract of a document.
 *
 */
public interface ReportDocument {

	void addRequirement(Requirement aRequirement);

	void addHeading(String aHeading);

	default void addNote(String aText) {
		// A fresh paragraph holding only the note is created and added at once.
		addParagraph(newParagraph().appendNote(aText));
	}

	Paragraph newParagraph();

	Reference newReference(String aHref, String aText);

	default Paragraph newLabeledParagraph(String aLabel) {
		return newParagraph().appendText(aLabel);
	}

	void addText(String aText);

	Table newTable(String aCaption, Object... aColumnHeader);

	void addTable(Table aTable);

	void addList(ItemList aList);

	void addParagraph(Paragraph aParagraph);

	ItemList newList();

	default String describe(Requirement aRequirement) {
		return requirementLabel(aRequirement);
	}

	/**
	 * To use as text for a link to a requirement.
	 * 
	 * @param aRequirement
	 *            The referenced requirement
	 * @return "ID title"
	 */
	static String requirementLabel(Requirement aRequirement) {
		// A null or empty title gives just the ID; for example, ID REQ_1 with title Login gives
		// "REQ_1 Login", and with no title gives "REQ_1".
		if (aRequirement.getTitle() == null || aRequirement.getTitle().isEmpty()) {
			return aRequirement.getID();
		}
		return new StringBuilder //
		(aRequirement.getID()).append(' ').append(aRequirement.getTitle()).toString();
	}
}
