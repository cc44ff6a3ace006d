/*
 * Marks a requirement as leaf when its file is flagged as leaf; requirements without a file stay
 * unchanged.
 */
package com.lanreren.analysis;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.RequirementMutable;

final class LeafFlagSetter implements RequirementMutator {

	@Override
	public final void apply(RequirementMutable requirement) {
		ReqFile reqFile;
		if ((reqFile = requirement.getReqFile()) != null && reqFile.isLeaf()) {
			requirement.setLeaf();
		}
	}

}
