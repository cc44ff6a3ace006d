package com.lanreren.nlp;

import com.lanreren.nlp.lang.LanguageEnum;

/**
 * Creates the language tools of the program.
 */
public final class NlpFactory {

  private NlpFactory() {
  }

  public static LanguageIdentifier createLanguageIdentifier() {
    return new LanguageIdentifier();
  }

  public static SentenceIdentifier createSentenceIdentifier() {
    return new SentenceIdentifier();
  }

  public static RequirementIdentifier createRequirementIdentifier(final LanguageEnum language) {
    return new RequirementIdentifier(language);
  }

  /** The embeddings computer; its model loads on first use only. */
  public static EmbeddingsComputer createRagComputer() {
    return new MiniLmEmbeddings();
  }

  public static ClusterIdentifier createClusterIdentifier(final int dimension) {
    return new ClusterIdentifier(dimension);
  }

  /**
   * @return the stand-in of the generative model (see {@link #isSufficientForGenerative()})
   */
  public static Llm createLlm() {
    return new KeywordLlm();
  }

  /** @return true when the embedding model ships with the program */
  public static boolean isSufficientForSemantic() {
    return NlpFactory.class.getClassLoader().getResource("all-minilm-l6-v2.onnx") != null;
  }

  /** @return false: no generative model runs here, group names come from a stand-in */
  public static boolean isSufficientForGenerative() {
    return false;
  }
}
