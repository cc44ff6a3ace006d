package com.lanreren.nlp;

/**
 * A generative language model answering prompts (group names).
 */
public interface Llm extends AutoCloseable {

  /** @return the number of tokens of the texts */
  int tokenSize(String... texts);

  /** @return the most tokens a prompt may hold when the answer takes answerTokens */
  int promptMax(int answerTokens);

  /** @return the model's answer */
  String request(String prompt, String system, int maxTokens);

  @Override
  void close();
}
