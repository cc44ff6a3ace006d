/*
 * Builds a print text from the requirement's title, its plain text and, when complex text exists,
 * that text's images, then saves it as the footprint. Without complex text the images stay null.
 */
package com.lanreren.compute;

import com.lanreren.app.RequirementPrint;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.StringExt;

import java.util.List;

final class FootPrintStep implements ComputeStep {
	public static void computeFootPrint(Requirement requirement, ReqComputedMutable reqComputed) {
		List images = null;
		StringExt text = requirement.getComplexText();
		if (text != null) {
			images = text.getImages();
		}
		RequirementPrint print = new RequirementPrint( 
				requirement.getTitle(), requirement.getText(), images);
		reqComputed.setFootPrint(print.getPrintText());
	}
}
