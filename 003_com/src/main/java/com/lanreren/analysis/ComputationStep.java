/*
 * Shared interface for the analysis steps, holding one logger and a static debug dump. logCycle
 * writes nothing unless debug logging is on; otherwise it logs the step name, the multilevel
 * option, the computed level of each requirement, and for each file its level and the origin file
 * of each child.
 */
package com.lanreren.analysis;

import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.RequirementMutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

interface ComputationStep {


	Logger LOG = LoggerFactory.getLogger(ComputationStep.class);

	static void logCycle(ReqProject project, OutputMutable output, String name) {
		// The guard keeps the per-requirement String.format calls from running when debug output
		// is off.
		if (LOG.isDebugEnabled()) {
			LOG.debug("  **** CYCLE COMPUTATION {} ****", name);
			LOG.debug("    OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR = {}",
					project.getBoolean(ProjectProperties.OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR));
			LOG.debug("    REQUIREMENTS LEVEL DUMP:");
			output.forEachRequirementMutable((RequirementMutable reqInfo) -> LOG.debug(
					String.format("    %s = level %d", reqInfo.getID(), reqInfo.getComputed().getLevel())));
			LOG.debug("    FILE DUMP:");
			for (var file : output.getMutableFiles()) {
				LOG.debug("    FILE {} level [{}]", file.getName(), file.computed().getLevel());
				for (var child : file.computed().getChilds())
					LOG.debug("      Child: {}", child.getOriginFile().getName());
			}
		}
	}
}
