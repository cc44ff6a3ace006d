/*
 * Renders one requirement into a ReportBuilder as a fixed sequence of headed sections: ID, body
 * text, an attributes table, statement positions, a coverage table, linked and nested
 * requirements, and checking errors. Empty sections get a note holding the localized NONE value
 * instead of a table. Extra attribute and coverage columns come from the project's stat and cover
 * tag definitions, and nested requirements are gathered by a capped recursive walk over coverages.
 */
package com.lanreren.report;

import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.PositionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Write a Requirement into a report builder.
 */
public final class RequirementReportWriter {

	/**
	 * Write the requirement into the given document.
	 * 
	 * @param settings Report context (metadata, ...).
	 * @param req      Requirement to be written into the report.
	 * @param out      Document builder.
	 */
	public final void writeRequirement(ReqProject settings, Requirement req, ReportBuilder out){
		// Localized placeholder written wherever a field or a whole section is empty.
		final String NONE = Messages.get("commonreport.value.NONE");
		// --- ID ---
		out.addRequirementId(req);
		// --- Body text ---
		out.addHeading(Messages.get("commonreport.field.TEXT"));
		if(req.getText() != null)
			out.addText(req.getText());
		else
			out.addNote("No text");
		
		// --- Attributes  ---
		out.addHeading("ATTRIBUTES");
		ReportTable tableAtt = out.createTable("attributes", "Item","Value");
		tableAtt.addRow(Messages.get("commonreport.field.STATUS"), req.getErrorStatus().name() );
		// Version and footprint share one row; when the version is null the footprint is dropped
		// too and only NONE shows.
		tableAtt.addRow(Messages.get("commonreport.field.VERSION")+ " / " + Messages.get("commonreport.field.FOOTPRINT"), 
				req.getVersion() == null? NONE : req.getVersion() + " / " + req.getComputed().getFootPrint());
		tableAtt.addRow(Messages.get("commonreport.field.LANGUAGE"), 
				req.getComputed().getLanguageStr() == null ? NONE : req.getComputed().getLanguageStr().toString() );
		tableAtt.addRow(Messages.get("commonreport.field.LEAF"), req.isLeaf() ? Messages.get("commonreport.value.YES") : Messages.get("commonreport.value.NO"));
		
		// The group row appears only with the AI semantic option on, and a requirement without a
		// group gets an empty cell.
		if(settings.getBoolean2( StandardProperties.optionEnableAiSem)){
			String group = "";
			if(req.getComputed().getGroup() != null)
				group = req.getComputed().getGroup().getName();
			tableAtt.addRow(Messages.get("commonreport.field.GROUPNAME"), group);
		}
		
		// One extra row per stat tag, labelled by the tag definition and valued through
		// ReportFormatter.
		for(PropertyDefinition2 tag2 : settings.getStatTags()){
			tableAtt.addTagRow(tag2.getLabel(), ReportFormatter.getRequirementTag(tag2, req));
		}
		out.addTable(tableAtt);
		// --- Statement ---
		out.addHeading("STATEMENT(S)");
		if(!req.hasStatement()){
			out.addNote(NONE);
		}else{
			ReportTable tableSt = out.createTable("statements", "File", "Position");
			for (PositionInterface pos : req.getStatements()) {
				// Null positions are skipped rather than written as empty rows.
				if (pos != null){
					tableSt.addRow(pos.getFile().getName(), out.formatPosition(pos.getUri(), pos.getPosInFile()));
				}
			}
			out.addTable(tableSt);
		}
		// --- Coverage ---
		out.addHeading("COVERAGE(S)");
		if(!req.hasCoverage()){
			out.addNote(NONE);
		}else{
			// The header is five fixed columns plus one per cover tag, and each row below must add
			// its values in the same order; two cover tags give seven columns.
			List<String> names = new ArrayList<String>();
			names.add("File"); names.add("Position"); names.add("Status"); names.add("Version"); names.add("Child");
			for(PropertyDefinition2 tag2 : settings.getCoverTags()){
				names.add(tag2.getLabel());
			}
			
			ReportTable tableCov = out.createTable("coverages", names.toArray());
			for (Coverage cover : req.getCoverages()) {
				// Null coverages are skipped, so the row count can be lower than the coverage
				// count.
				if(cover == null)
					continue;
				List<String> values = new ArrayList<String>();
				values.add(cover.getFile().getName());
				PositionInterface pos = cover.getPosition();
				values.add(out.formatPosition(pos.getUri(), pos.getPosInFile()));
				values.add(cover.getStatusText());
				values.add(cover.getVersion().toString());
				// Child column shows the ID of the requirement enclosing this coverage, or NONE.
				values.add(cover.getEnclosingRequirement() == null ? NONE : cover.getEnclosingRequirement().getID());
				// adds tag columns
				
				for(PropertyDefinition2 tag2 : settings.getCoverTags()){
					values.add(ReportFormatter.getCoverageTag(tag2, cover));
				}
				
				tableCov.addRow(values.toArray());
			}
			out.addTable(tableCov);
		}
		// --- Linked ---
		out.addHeading("LINKED REQUIREMENT(S)");
		ListBuilder linkage = out.createList();
			InlineBuilder idsL = out.createInline("Link(s): ");
			// Each linked ID is followed by a space; with no links the inline holds a NONE note.
			if (req.getLinked().size() > 0) {
				for (Requirement r : req.getLinked()) {
					idsL.appendRequirement(r).append(" ");
				}
			} else {
				idsL.appendNote(NONE);
			}
			linkage.addItem(idsL);
			InlineBuilder idsC = out.createInline("Child(s): ");
			// build the list of nested requirements
			ArrayList<Requirement> list = new ArrayList<>();
			collectEnclosingRequirements(req, list);
			if (list.size() > 0) {
				for (Requirement r : list)
				{
					idsC.appendRequirement(r).append(" ");
				}
			} else {
				idsC.appendNote(NONE);
			}
			linkage.addItem(idsC);
		out.addList(linkage);
		// --- Problems ---
		out.addHeading("CHECKING ERROR(S)");
		// One row per checking error, giving its rule's category as origin and its message.
		if (req.getComputed().getErrors().size() > 0){
			ReportTable errTable = out.createTable("errors", "Origin", "Message");
			for (ControlError ri : req.getComputed().getErrors()) {
				errTable.addRow(ri.getRule().getCategory(), ri.getMessage());
			}
			out.addTable(errTable);
		} else {
			out.addNote(NONE);
		}
	}

	/**
	 * Collect, depth first, the requirements that enclose the coverages of
	 * "req", then those enclosing their coverages, and so on.
	 * @param req
	 * @param list
	 */
	private void collectEnclosingRequirements(Requirement req, ArrayList<Requirement> list){
		// Stop once more than 50 nested requirements were collected.
		
		if(list.size() > 50){
			// The cap is checked only on entry, so the loop in a call can still add more siblings
			// after the list passes 50.
			return;
		}
		// Each enclosing requirement is added before recursing, so contains stops cycles: if A's
		// coverage sits in B and B's in A, starting from A yields [B, A], and the starting
		// requirement can appear in its own child list.
		for (Coverage cover : req.getCoverages()) {
			Requirement p = cover.getEnclosingRequirement();
			// add if the enclosing requirement is new and was not already encountered. 
			if (p != null && !list.contains(p)) {
				list.add(p); // recursive enclosing through req
				collectEnclosingRequirements(p, list);
			}
		}
	}
}
