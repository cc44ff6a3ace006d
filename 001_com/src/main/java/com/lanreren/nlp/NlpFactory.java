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
}
