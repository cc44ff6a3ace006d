/*
 * Stores each requirement's embedding on its computed record, normalized when the embedder returns
 * one; a null result is stored as null. getDimension reports the embedder's vector size.
 */
package com.lanreren.compute;

import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.nlp.EmbeddingsComputer;
import com.lanreren.nlp.lang.EVector;

public class EmbeddingStep implements ComputeStep {
	private EmbeddingsComputer embedder; 
	
	EmbeddingStep(EmbeddingsComputer embedder) {
		this.embedder = embedder;
	}

	public final void computeEmbedding(Requirement requirement, ReqComputedMutable reqComputed) {
		assert embedder != null;
		EVector embedding = embedder.computeEmbedding(requirement);
		if (embedding != null) {
			embedding.normalize();
		}
		reqComputed.setEmbedding(embedding);
	}

	final int getDimension() {
		return embedder.dimension();
	}
}
