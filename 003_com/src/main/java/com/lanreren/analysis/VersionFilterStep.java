/*
 * Marks a requirement as filtered when its version is higher than a maximum version read from the
 * project properties at construction.
 */
package com.lanreren.analysis;

import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.Version;
import com.lanreren.util.project.Project;

final class VersionFilterStep implements ComputationStep {
	
	private Version maxVersion;

	VersionFilterStep(ReqProject project) {
		// The cast requires the project to be a Project at runtime.
		String str = ((Project)project).getPropertyContainer().getString(ProjectProperties.POSITION_FILTER_VERSION_MAX);
		this.maxVersion = OutFactory.getInstance().createVersion(str);
	}

	public final void apply(Requirement req, ReqComputedMutable computed) {
		// An unset maximum turns filtering off, so every requirement is marked as not filtered.
		boolean result = !maxVersion.isUnset() && (req.getVersion().compareTo(maxVersion) > 0);
		computed.setFiltered(result);
	}
}
