/*
 * Turns a requirement's semantic text into a vector with one model instance that all instances of
 * this class share, and ranks items by cosine similarity to a query vector. Only ReqComputed and
 * RequirementGroup items carry embeddings here; search skips any other item.
 */
package com.lanreren.nlp;

import com.lanreren.data.outapi.ReqComputed;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementGroup;
import com.lanreren.nlp.lang.EVector;

import dev.langchain4j.model.embedding.EmbeddingModel;
import dev.langchain4j.model.embedding.onnx.allminilml6v2.AllMiniLmL6V2EmbeddingModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Sentence embeddings of requirements with the all-MiniLM-L6-v2 model that its Maven package
 * ships (ONNX, run in process). The model is loaded on the first embedding only.
 */
final class MiniLmEmbeddings implements EmbeddingsComputer {

  /** size of the model's vectors */
  static final int DIMENSION = 384;

  private static EmbeddingModel model;

  /**
   * Synchronized, so that concurrent first calls build only one model.
   */
  private static synchronized EmbeddingModel model() {
    if (model == null) {
      model = new AllMiniLmL6V2EmbeddingModel();
    }
    return model;
  }

  @Override
  public EVector computeEmbedding(final Requirement requirement) {
    final String text = requirement.getSemanticText();
    if (text == null || text.isBlank()) {
      // A blank text has no embedding; search skips items with a null embedding.
      return null;
    }
    return new EVector(model().embed(text).content().vector());
  }

  @Override
  public int dimension() {
    return DIMENSION;
  }

  private static EVector embeddingOf(final Object item) {
    if (item instanceof ReqComputed) {
      return ((ReqComputed) item).getEmbedding();
    } else if (item instanceof RequirementGroup) {
      return ((RequirementGroup) item).getEmbedding();
    }
    return null;
  }

  @Override
  public <T> List<RagMatch<T>> search(final EVector query, final Collection<? extends T> items, final int topK,
      final double minScore) {
    final List<RagMatch<T>> found = new ArrayList<>();
    if (query == null) {
      return found;
    }
    // The set drops equal duplicates while keeping their order, so each item is scored once.
    for (T item : new LinkedHashSet<T>(items)) {
      final EVector e = embeddingOf(item);
      if (e == null) {
        continue;
      }
      final double score = EVector.cosineSimilarity(query, e);
      if (score >= minScore) {
        found.add(new RagMatch<>(score, item));
      }
    }
    // Best first; the sort is stable, so equal scores keep the input order.
    found.sort(Comparator.comparingDouble((RagMatch<T> m) -> m.score()).reversed());
    // A copy of the first topK matches, so the result does not depend on the full list.
    return found.size() > topK ? new ArrayList<>(found.subList(0, topK)) : found;
  }
}
