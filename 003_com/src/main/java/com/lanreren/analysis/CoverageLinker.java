/*
 * Walks each requirement's coverages, marks every enclosing requirement as a scope with level -1,
 * and records the enclosing requirement's file as a child file of the covering requirement's file.
 * When the project option to show missing-statement errors is off, a requirement without
 * statements is given level -3 and none of its coverages are linked. A link within one file is
 * logged only once per instance.
 */
package com.lanreren.analysis;

import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class CoverageLinker implements ComputationStep {

	private static Logger log = LoggerFactory.getLogger(CoverageLinker.class);

	private boolean skipNoStatementCheck;
	/**
	 * Cleared after the first same-file link has been logged; isSameFileWarningPending reports
	 * whether none has been seen yet.
	 */
	private boolean sameFileWarningPending = true;

	CoverageLinker(ReqProject reqProject) {
		skipNoStatementCheck = !reqProject.getBoolean(ProjectProperties.OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR);
	}

	@SuppressWarnings("null")
	public final void visit(Requirement req) {

		for (Coverage c : req.getCoverages()) {
			// This check sits inside the coverage loop, so a requirement without coverages keeps
			// its level even when it has no statements.
			if (skipNoStatementCheck && req.getStatements().isEmpty()) {
				// skip if requirement has no statement
				((ReqComputedMutable) req.getComputed()).setLevel(-3);
				continue;
			}
			// add reverse coverage references
			Requirement scope = c.getEnclosingRequirement();
			if (scope != null) {
				// mark the enclosing requirement as scope
				((ReqComputedMutable) scope.getComputed()).setLevel(-1);
				// Determine file dependencies
				ReqFile file1 = req.getReqFile();
				ReqFile file2 = scope.getReqFile();
				if (file1 != null && file2 != null) {
					// A file linked to itself is still recorded before the log notice.
					file1.computed().addChildFile(file2.computed());
					if (file1.equals(file2) && sameFileWarningPending) {
						log.info("Requirement {} and {} are part of the same file {}", req.getID(), scope.getID(), file1.getName());
						sameFileWarningPending = false;
					}
				}
			}
		}
	}

	final boolean isSameFileWarningPending() {
		return sameFileWarningPending;
	}
}
