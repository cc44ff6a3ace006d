/*
 * Writes one requirement's detail section into a ReportDocument, each part under its own heading
 * in a fixed order: text, attributes, statements, coverages, linked and child requirements, then
 * checking errors. Labels mostly come from ReportMessages, and empty parts show the NONE message
 * as a note or a cell. Tables and lists are created by the document, filled, then added back.
 * collectChildren gathers enclosing requirements recursively for the child line.
 */
package com.lanreren.report;

import com.lanreren.app.ReqProject;
import com.lanreren.app.ReportFormatter;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.PositionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Writer of the requirement report.
 */
public final class RequirementReportWriter {

	/**
	 * Add the current requirement to the report.
	 *
	 * @param aProject
	 *            The settings
	 *
	 * @param aRequirement
	 *            The requirement to add
	 *
	 * @param aDoc
	 *            The document on which to write
	 */
	public final void writeRequirement(ReqProject aProject, Requirement aRequirement, ReportDocument aDoc) {
		// Looked up once and reused for every empty value below.
		final String NONE = ReportMessages.lookup("commonreport.value.NONE");

		// Status line
		aDoc.addRequirement(aRequirement);

		// Text
		aDoc.addHeading(ReportMessages.lookup("commonreport.field.TEXT"));
		if (aRequirement.getText() != null) {
			aDoc.addText(aRequirement.getText());
		} else {
			aDoc.addNote("No text");
		}

		// Attributes
		aDoc.addHeading("ATTRIBUTES");

		Table attrT = aDoc.newTable("attributes", "Item", "Value");

		attrT.addRow(ReportMessages.lookup("commonreport.field.STATUS"), aRequirement.getErrorStatus().name());
		// With a version the cell reads like "2 / abc", joining the version and the computed
		// footprint; without a version the footprint is not shown at all.
		attrT.addRow(//
				ReportMessages.lookup("commonreport.field.VERSION") + " / "
						+ ReportMessages.lookup("commonreport.field.FOOTPRINT"),
				aRequirement.getVersion() == null ? NONE
						: aRequirement.getVersion() + " / " + aRequirement.getComputed().getFootPrint());

		attrT.addRow(ReportMessages.lookup("commonreport.field.LANGUAGE"),
				aRequirement.getComputed().getLanguageObject() == null ? NONE
						: aRequirement.getComputed().getLanguageObject().toString());

		attrT.addRow(ReportMessages.lookup("commonreport.field.LEAF"),
				aRequirement.isLeaf() ? ReportMessages.lookup("commonreport.value.YES")
						: ReportMessages.lookup("commonreport.value.NO"));

		// One row for each statistic tag in the project, added through addAttribute so formats
		// that style attributes can do so.
		for (PropertyDefinition2 attr : aProject.getStatTags()) {
			attrT.addAttribute(attr.getLabel(), ReportFormatter.getRequirementTag(attr, aRequirement));
		}

		aDoc.addTable(attrT);

		// Statement(s)
		aDoc.addHeading("STATEMENT(S)");

		if (!aRequirement.hasStatement()) {
			aDoc.addNote(NONE);
		} else {

			Table stmtT = aDoc.newTable("statements", "File", "Position");
			for (PositionInterface aStatement : aRequirement.getStatements()) {
				PositionInterface pos = aStatement;
				// Null statements are skipped; the position cell is a reference to the URI, with
				// the position in the file as its text.
				if (pos != null) {
					stmtT.addRow(pos.getFile().getName(), aDoc.newReference(pos.getUri(), pos.getPosInFile()));
				}
			}
			aDoc.addTable(stmtT);
		}

		// Coverage(s)
		aDoc.addHeading("COVERAGE(S)");

		if (!aRequirement.hasCoverage()) {
			aDoc.addNote(NONE);
		} else {
			// Five fixed columns, then one per cover tag. Each row below appends its values in the
			// same order, so both loops over getCoverTags must stay aligned.
			List<String> headerL = new ArrayList<>();
			headerL.add("File");
			headerL.add("Position");
			headerL.add("Status");
			headerL.add("Version");
			headerL.add("Child");

			for (PropertyDefinition2 cTag : aProject.getCoverTags()) {
				headerL.add(cTag.getLabel());
			}

			Table coverT = aDoc.newTable("coverages", headerL.toArray());
			for (Coverage aCoverage : aRequirement.getCoverages()) {
				Coverage cov = aCoverage;
				if (cov != null) {
					List<Object> lineL = new ArrayList<>();
					lineL.add(cov.getFile().getName());
					PositionInterface pos = cov.getPosition();
					lineL.add(aDoc.newReference(pos.getUri(), pos.getPosInFile()));
					lineL.add(cov.getStatusText());
					lineL.add(cov.getVersion().toString());
					// The Child column shows the ID of the requirement enclosing this coverage, or
					// NONE.
					lineL.add(cov.getEnclosingRequirement() == null ? NONE
							: (cov.getEnclosingRequirement().getID()));

					for (PropertyDefinition2 cTag : aProject.getCoverTags()) {
						lineL.add(ReportFormatter.getCoverageTag(cTag, cov));
					}

					coverT.addRow(lineL.toArray());
				}
			}
			aDoc.addTable(coverT);
		}

		// Link(s)
		aDoc.addHeading("LINKED REQUIREMENT(S)");
		ItemList list = aDoc.newList();

		// The link and child lines share one list, and each requirement link is followed by a
		// space.
		Paragraph linkLine = aDoc.newLabeledParagraph("Link(s): ");
		if (aRequirement.getLinked().size() > 0) {
			for (Requirement rt : aRequirement.getLinked()) {
				linkLine.appendLink(rt).appendText(" ");
			}
		} else {
			linkLine.appendNote(NONE);
		}
		list.addItem(linkLine);

		Paragraph childLine = aDoc.newLabeledParagraph("Child(s): ");
		ArrayList<Requirement> children = new ArrayList<Requirement>();
		// Collects all children found through the recursive walk, not only those of direct
		// coverages.
		collectChildren(aRequirement, children);
		if (children.size() > 0) {
			for (Requirement rt : children) {
				childLine.appendLink(rt).appendText(" ");
			}
		} else {
			childLine.appendNote(NONE);
		}
		list.addItem(childLine);

		aDoc.addList(list);

		// Check(s)
		aDoc.addHeading("CHECKING ERROR(S)");

		if (aRequirement.getComputed().getErrors().size() > 0) {

			Table errT = aDoc.newTable("errors", "Origin", "Message");
			for (ControlError cErr : aRequirement.getComputed().getErrors()) {
				// The origin column shows the category of the rule that raised the error.
				errT.addRow(cErr.getRule().getCategory(), cErr.getMessage());
			}
			aDoc.addTable(errT);
		} else {
			aDoc.addNote(NONE);
		}

	}

	/**
	 * Depth-first walk: for each coverage, the enclosing requirement is added once and then
	 * explored in turn. The contains check stops revisits, so cycles end and duplicates are
	 * dropped. For example, A covered inside B and B covered inside C gives [B, C].
	 */
	private void collectChildren(Requirement aRequirement, ArrayList<Requirement> aErr) {
		for (Coverage ci : aRequirement.getCoverages()) {
			Coverage c = ci;
			Requirement parent = c.getEnclosingRequirement();
			if ((parent != null) && (!aErr.contains(parent))) {
				aErr.add(parent);
				collectChildren(parent, aErr);
			}
		}
	}

}
