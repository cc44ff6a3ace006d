/*
 * For each coverage, marks the enclosing requirement with level -1 and records that requirement's
 * file as a child of the covering requirement's file. Requirements without statements are marked
 * -3 when the multilevel no-stat option is off. Only the first link between two requirements of
 * the same file is logged.
 */
package com.lanreren.compute;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class FileLinker implements ComputeStep {
	private static Logger log = LoggerFactory.getLogger(FileLinker.class);
	private boolean noSameFileFound = true;
	private boolean skipEmpty;
	
	FileLinker(ReqProject project) {
		skipEmpty = !project.getBoolean(StandardProperties.optionMultilevelShowNoStatError);
	}
	
	public final void linkFiles(Requirement requirement) {
		for (Coverage coverage : requirement.getCoverages()) {
			// The check sits inside the loop, so a requirement with no coverages is never marked
			// -3, even when it has no statements.
			if (skipEmpty && requirement.getStatements().isEmpty()) {
				// requirement without statement
				((ReqComputedMutable )requirement.getComputed()).setLevel(-3);
				continue;
			}
			Requirement coveredRequirement = coverage.getEnclosingRequirement();
			if (coveredRequirement == null) {
				continue;
			}
			((ReqComputedMutable )coveredRequirement.getComputed()).setLevel(-1);
			if (requirement.getReqFile() != null && coveredRequirement.getReqFile() != null) {
				requirement.getReqFile().computed().addChildFile(coveredRequirement.getReqFile().computed());
				if (requirement.getReqFile().equals(coveredRequirement.getReqFile()) && noSameFileFound) {
					log.info("Requirement {} and {} are part of the same file {}",
							requirement.getID(), coveredRequirement.getID(), requirement.getReqFile().getName());
					noSameFileFound = false;
				}
			}
		}		
	}

	final boolean isNoSameFileFound() {
		return noSameFileFound;
	}
}
