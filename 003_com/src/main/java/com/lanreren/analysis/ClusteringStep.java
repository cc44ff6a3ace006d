/*
 * Collects the computed data of non-blank requirements, clusters them once all have been added,
 * and files each clustered requirement into a RequirementGroup keyed by its assigned group id in
 * the map passed to the constructor. apply must run for every requirement before finish.
 */
package com.lanreren.analysis;

import com.lanreren.app.error.ReqException;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementGroup;
import com.lanreren.nlp.ClusterIdentifier;
import com.lanreren.nlp.NlpFactory;
import com.lanreren.nlp.lang.SemanticMetadataMutable;

import java.util.HashMap;

public final class ClusteringStep implements ComputationStep {

	private HashMap<Integer, RequirementGroup> groups;

	private ClusterIdentifier clusterIdentifier;

	/**
	 * Perform the clustering step: non-blank requirements are clustered and
	 * collected into requirement groups.
	 */
	ClusteringStep(final int groupTarget, HashMap<Integer, RequirementGroup> groups) {
		this.groups = groups;
		// groupTarget only configures the cluster identifier created here.
		clusterIdentifier = NlpFactory.createClusterIdentifier(groupTarget);
	}

	public final void apply(Requirement req, ReqComputedMutable computed) {
		// Blank requirements never enter the clustering and therefore never end up in any group.
		if (!req.isBlank())
			// Add elements for clustering
			clusterIdentifier.addItem(computed);
	}

	public final void finish() throws ReqException {
		clusterIdentifier.computerClustering();

		// == create the table of groups ==
		clusterIdentifier.assignGroups((SemanticMetadataMutable item) -> {
			ReqComputedMutable computed;
			Requirement req = (computed = (ReqComputedMutable) item).getRequirement();
			if (!req.isBlank()) {
				int group_id = computed.getGroupId();
				RequirementGroup group;
				if ((group = groups.get(group_id)) == null) {
					group = new RequirementGroup(group_id);
					groups.put(group_id, group);
				}
				group.add(req, computed);
			}
		});

	}
}
