/*
 * For each requirement that has an embedding, searches a fixed set of candidates given at
 * construction for similar items and stores the matches as its neighbours.
 */
package com.lanreren.analysis;

import com.lanreren.data.outapi.ReqComputed;
import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.llm.EVector;
import com.lanreren.nlp.EmbeddingsComputer;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class NeighboursStep implements ComputationStep {

	private EmbeddingsComputer embeddingsComputer;
	private Collection<? extends ReqComputed> candidates;

	NeighboursStep(EmbeddingsComputer embeddingsComputer, Collection<? extends ReqComputed> currentFileChilds) {
		this.embeddingsComputer = embeddingsComputer;
		this.candidates = currentFileChilds;
	}

	public final void apply(Requirement req, ReqComputedMutable computed) {
		// The embedding is read through req.getComputed(), so the embedding step must run first;
		// with no embedding, the neighbours become an empty list.
		EVector emb = req.getComputed().getEmbedding();
		if (emb == null) {
			computed.setNeighbours(List.of());
			return;
		}
		var matchs = embeddingsComputer.search(emb, candidates, 10, 0.9, null);

		// Each match item is cast to ReqComputedMutable, so a candidate of any other type at
		// runtime causes a ClassCastException.
		computed.setNeighbours(Objects.requireNonNull(matchs.stream()
				.map(sim -> new EmbeddingsComputer.RagMatch(sim.score(), ((ReqComputedMutable) sim.item()).getRequirement()))
				.collect(Collectors.toList())));
	}
}
