package com.lanreren.nlp;

import com.lanreren.data.outapi.Requirement;
import com.lanreren.nlp.lang.EVector;

import java.util.Collection;
import java.util.List;

/**
 * Computes sentence embeddings of requirements and searches their nearest neighbours.
 */
public interface EmbeddingsComputer {

  /** A search result: an item and its similarity to the query. */
  record RagMatch<T>(double score, T item) {
  }

  EVector computeEmbedding(Requirement requirement);

  int dimension();

  /**
   * @param items requirements' computed data or requirement groups
   * @return the items whose similarity is at least minScore, best first, at most topK
   */
  <T> List<RagMatch<T>> search(EVector query, Collection<? extends T> items, int topK, double minScore);
}
