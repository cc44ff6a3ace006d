/*
 * For each grouped requirement, searches by embedding among the requirements of its own group, of
 * the groups from getNeighbours(2), and of group -7 when present. It passes 10 and 0.8 to the
 * embedder's search and stores the results as RagMatch entries. Requirements without a group get
 * no neighbours set.
 */
package com.lanreren.compute;

import com.lanreren.data.outapi.ReqComputed;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementGroup;
import com.lanreren.nlp.EmbeddingsComputer;
import com.lanreren.nlp.EmbeddingsComputer.RagMatch;
import com.lanreren.nlp.lang.EVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public final class NeighboursStep implements ComputeStep {
	private EmbeddingsComputer embedder;
	private HashMap<Integer, RequirementGroup> groups;

	NeighboursStep(EmbeddingsComputer embedder, HashMap<Integer, RequirementGroup> groups) {
		this.embedder = embedder;
		this.groups = groups;
	}

	public final void computeNeighbours(Requirement requirement, ReqComputedMutable reqComputed) {
		EVector embedding = requirement.getComputed().getEmbedding();
		// Nothing is written for a requirement without a group, so any earlier neighbour list on
		// its record stays as it was.
		final RequirementGroup group = requirement.getComputed().getGroup();
		if (group == null) {
			return;
		}
		List<ReqComputed> scoringSet = new ArrayList<>();
		// select candidates
		group.getRequirements().stream().map(Requirement::getComputed).forEach(scoringSet::add);
		List<RequirementGroup> neighbours = group.getNeighbours(2);
		for (RequirementGroup neighbour : neighbours) {
			neighbour.getRequirements().stream().map(Requirement::getComputed).forEach(scoringSet::add);
		}
		// also consider the requirements of group -7
		RequirementGroup filteredGroup = groups.get(-7);
		if (filteredGroup != null) {
			filteredGroup.getRequirements().stream().map(Requirement::getComputed).forEach(scoringSet::add);
		}
		// do compute
		var searchResults = this.embedder.search(embedding, scoringSet, 10, 0.8);
		// save results
		List<RagMatch> neighbourIDs = searchResults.stream()
				.map(r -> new RagMatch(r.score(), ((ReqComputedMutable) r.item()).getRequirement()))
				.collect(Collectors.toList());
		reqComputed.setNeighbours(neighbourIDs);
	}

}
