package com.lanreren.compute;

import com.lanreren.data.outapi.RequirementMutable;

/**
 * Interface common to the processing steps applied to each requirement.
 */
interface Step {
	/**
	 * Apply the current step to one requirement.
	 * 
	 * @param mutableText The requirement on which the step will be applied.
	 */
	void apply(RequirementMutable mutableText);
}
