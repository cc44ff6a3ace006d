/*
 * Marks a requirement's errors as excluded when a stored exclusion entry has the same requirement
 * ID, the same footprint and the same rule category, and flags which entries were used.
 */
package com.lanreren.analysis;

import com.lanreren.app.serial.RequirementInfo;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.util.project.ObjectContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.NonNull;

final class ExclusionStep {
	
	private final Map<String, List<RequirementInfo>> entriesById = new HashMap<>();
	
	ExclusionStep(ObjectContainer<@NonNull RequirementInfo> container) {
		// Load entries into Map of entries by requirement ID
		for (RequirementInfo info : container) {
			// Every entry starts disabled, and apply enables only the entries that match, so once
			// all requirements have run the flag shows which entries are in use.
			info.getFlags().setEnabled(false);
			entriesById.computeIfAbsent(info.getRequirementId(), k -> new ArrayList<RequirementInfo>()).add(info);
		}
	}

	public final void apply(Requirement req, ReqComputedMutable computed) {
		// initially we think all errors are not excluded.
		for(var error: computed.getErrors())
				error.setExcluded(false); 
		// Errors are reset before this lookup, so a requirement with no entries loses any
		// exclusion set by an earlier call.
		List<RequirementInfo> entries = entriesById.get(req.getID());
		if (entries == null)
			return;
		for (var requirementInfo : entries) {
			// If the requirement text changes, its footprint changes too, so the entry no longer
			// matches and the errors show again.
			if (requirementInfo.getFootPrint().equals(computed.getFootPrint())) {
				for (var error : computed.getErrors()) {
					if(requirementInfo.getCategory().equals(error.getRule().getCategory())) {
						error.setExcluded(true);
						requirementInfo.getFlags().setEnabled(true);				
					}
				}
			}
		}
	}
}
