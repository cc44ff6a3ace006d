/*
 * Shared type for the compute steps, with a debug helper that logs, for a named stage, the
 * multilevel option, every requirement's level, and each file's level with its child files.
 */
package com.lanreren.compute;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.FileComputed;
import com.lanreren.data.outapi.OutputMutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

interface ComputeStep {
	Logger LOG = LoggerFactory.getLogger(ComputeStep.class);
	
    static void dumpCycleComputation(ReqProject context, OutputMutable output, String step) {
        // Everything below runs only with debug logging enabled, so calling the helper costs
        // little otherwise.
        if (LOG.isDebugEnabled()) {
        	LOG.debug("  **** CYCLE COMPUTATION {} ****", step);
        	LOG.debug("    OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR = {}", context.getBoolean(StandardProperties.optionMultilevelShowNoStatError));
        	LOG.debug("    REQUIREMENTS LEVEL DUMP:");
        	// String.format is evaluated eagerly here, unlike the placeholder messages, but only
        	// inside the debug guard.
        	output.forEachRequirementMutable(
        			req-> LOG.debug(String.format("    %s = level %d", req.getID(), req.getComputed().getLevel() ))
        			);
        	LOG.debug("    FILE DUMP:");
        	for (ReqFileMutable file : output.getMutableFiles()) {
        		LOG.debug("    FILE {} level [{}]", file.getName(), file.computed().getLevel());
        		for (FileComputed fileP : file.computed().getChilds()) {
            		LOG.debug("      Child: {}", fileP.getOriginFile().getName());
        		}
        	}
        }
    }

}
