/*
 * Wraps an EmbeddingsComputer to store a normalized embedding vector in each requirement's
 * computed data, and exposes the computer's vector dimension.
 */
package com.lanreren.analysis;

import com.lanreren.data.outapi.ReqComputedMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.llm.EVector;
import com.lanreren.nlp.EmbeddingsComputer;

public class EmbeddingStep implements ComputationStep {
	
	private EmbeddingsComputer embeddingsComputer;

	EmbeddingStep(EmbeddingsComputer embeddingsComputer) {
		this.embeddingsComputer = embeddingsComputer;
	}

	public final void apply(Requirement req, ReqComputedMutable computed) {
		assert (embeddingsComputer != null);
		EVector vector = null;
		if(req != null)
			vector = embeddingsComputer.computeEmbedding(req);
		if(vector != null)
			vector.normalize();
		// A null requirement or a null embedding still writes null here, which clears any
		// embedding stored earlier.
		computed.setEmbedding(vector);
	}

	final int dimension() {
		return embeddingsComputer.dimension();
	}
}
