package com.lanreren.nlp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a generative language model (none can be had here). It names a group of
 * requirements after the words that come back most often in the requirements quoted in the
 * prompt; NlpFactory.isSufficientForGenerative() says that no real model is there.
 */
final class KeywordLlm implements Llm {

  private static final int PROMPT_MAX = 4096;
  private static final int NAME_WORDS = 3;

  @Override
  public int tokenSize(final String... texts) {
    int n = 0;
    for (String t : texts) {
      n += t == null || t.isBlank() ? 0 : t.trim().split("\\s+").length;
    }
    return n;
  }

  @Override
  public int promptMax(final int answerTokens) {
    return PROMPT_MAX - answerTokens;
  }

  @Override
  public String request(final String prompt, final String system, final int maxTokens) {
    final Map<String, Integer> counts = new HashMap<>();
    for (String w : prompt.toLowerCase(Locale.ROOT).split("[^\\p{L}]+")) {
      if (w.length() > 4) {
        counts.merge(w, 1, Integer::sum);
      }
    }
    final StringBuilder name = new StringBuilder();
    counts.entrySet().stream()
        .sorted((a, b) -> b.getValue() != a.getValue().intValue() ? b.getValue() - a.getValue() : a.getKey().compareTo(b.getKey()))
        .limit(NAME_WORDS)
        .forEach(e -> name.append(name.length() == 0 ? "" : " ").append(e.getKey()));
    return name.toString();
  }

  @Override
  public void close() {
    // nothing to release
  }
}
