/*
 * A single-method hook through which a step modifies one requirement in place.
 */
package com.lanreren.analysis;

import com.lanreren.data.outapi.RequirementMutable;

interface RequirementMutator {
	void apply(RequirementMutable requirement);
}
