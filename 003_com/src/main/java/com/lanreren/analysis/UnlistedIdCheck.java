/*
 * Collects requirement IDs that none of three checks accept, then reports them together as one
 * error. collectUnlisted is called for each requirement, and afterwards reportUnlisted throws
 * ReqException E36 if any IDs were collected.
 */
package com.lanreren.analysis;

import com.lanreren.app.ReqProject;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.IdGenerator;
import com.lanreren.app.IdSyntaxChecker;
import com.lanreren.app.IdValidator;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.shared.RuntimeError;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

final class UnlistedIdCheck implements ComputationStep {

	private ArrayList<String> unlistedIds = new ArrayList<>();
	private IdValidator primaryFilter;
	private IdSyntaxChecker secondaryFilter;
	private IdGenerator  staticFilter;
	
	UnlistedIdCheck(ReqProject project) {
		primaryFilter = new IdValidator(project);
		secondaryFilter = new IdSyntaxChecker();
		staticFilter = new IdGenerator();
	}
	
	public final void collectUnlisted(Requirement req) {
		var reqid = req.getID();
		// An ID counts as listed when the project validator, the syntax checker or the static
		// IdGenerator.isValidId accepts it.
		if(!primaryFilter.matches(reqid) && !secondaryFilter.matches(reqid) && !IdGenerator.isValidId(reqid)) { 
			this.unlistedIds.add(reqid);
		}
	}
	
	public final void reportUnlisted() throws ReqException {
		// With more than 15 IDs, only the first 15 are joined and then followed by "..."; for
		// example, 20 IDs show the first 15 and then the ellipsis.
		if(unlistedIds.size() > 15) // Do not print whole list if it's too long
			throw new ReqException(RuntimeError.E36, primaryFilter.getRequirementId(),
					StringUtils.join(unlistedIds, "', '", 0, 15)+"...");
		// Nothing is thrown when every ID was accepted.
		if (unlistedIds.size() > 0)
			throw new ReqException(RuntimeError.E36, primaryFilter.getRequirementId(),
					StringUtils.join(unlistedIds, "', '"));
	}
}
