/*
 * Marks a requirement filtered when a maximum version is configured and its version compares above
 * it. The maximum is read once at construction, through a cast of the project to Project.
 */
package com.lanreren.compute;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.Version;
import com.lanreren.util.project.Project;

final class VersionFilterStep implements ComputeStep {
	private Version maxVersion;
	
	VersionFilterStep(ReqProject project) {
		String maxV = ((Project) project).getPropertyContainer().getString(StandardProperties.positionFilterVersionMax);
		maxVersion = OutFactory.getInstance().createVersion(maxV);
	}
	
	public final void filterByVersion(Requirement requirement, ReqComputedMutable reqComputed) {
		// With the maximum unset the flag is always written as false, clearing any earlier
		// filtering.
		boolean filtered = ! this.maxVersion.isUnset() && requirement.getVersion().compareTo(this.maxVersion) > 0;
		reqComputed.setFiltered(filtered);
	}

}
