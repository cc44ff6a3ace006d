/*
 * Flags a requirement as leaf when its attached requirement file exists and reports being a leaf.
 */
package com.lanreren.compute;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.RequirementMutable;

final class LeafMarker implements Step {

	@Override
	public final void apply(final RequirementMutable mutableText) {
		ReqFile reqFile;
		if ((reqFile = mutableText.getReqFile()) != null && reqFile.isLeaf())
			mutableText.setLeaf();
	}
}
