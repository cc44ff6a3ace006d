/*
 * Collects non-blank requirements into a cluster identifier, runs the clustering, then files each
 * clustered requirement into a RequirementGroup keyed by its group id. Calls must come in order:
 * addForClustering for every requirement, then assignGroups once. The groups map passed in is
 * filled in place rather than copied.
 */
package com.lanreren.compute;

import com.lanreren.error.AppException;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementGroup;
import com.lanreren.nlp.ClusterIdentifier;
import com.lanreren.nlp.NlpFactory;

import java.util.HashMap;

public final class ClusteringStep implements ComputeStep {

    private ClusterIdentifier clusterer;
	private HashMap<Integer, RequirementGroup> groups;

	ClusteringStep(int K, HashMap<Integer, RequirementGroup> groups) {
		this.groups = groups;
		clusterer = NlpFactory.createClusterIdentifier(K);
	}

	public final void addForClustering(Requirement requirement, ReqComputedMutable reqComputed) {
		if (! requirement.isBlank()) {
			clusterer.addItem(reqComputed);
		}
	}

	public final void assignGroups() throws AppException {
		clusterer.computerClustering();
		clusterer.assignGroups(metadata -> {
            ReqComputedMutable reqComputed = (ReqComputedMutable) metadata;
			Requirement requirement = reqComputed.getRequirement();
			if (requirement.isBlank()) {
				return;
			}
			int groupId = reqComputed.getGroupId();
			RequirementGroup requirementGroup = groups.get(groupId);
			// Groups are created on first use, so only ids that actually occur get an entry in the
			// map.
			if (requirementGroup == null) {
				requirementGroup = new RequirementGroup(groupId);
				groups.put(groupId, requirementGroup);
			}
			requirementGroup.add(requirement, reqComputed);
		});
	}

}
