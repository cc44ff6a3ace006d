package com.lanreren.nlp;

import com.lanreren.nlp.lang.LanguageEnum;

import com.optimaize.langdetect.DetectedLanguage;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/**
 * Tells the language of a text (English, French, German, else UNSUPPORTED) with the n-gram
 * profiles of the optimaize language detector (all of them, so that another language is told
 * apart rather than taken for the nearest of the three). A text can be collected in parts.
 */
public final class LanguageIdentifier {

  /** a language must be at least this likely */
  private static final double MIN_PROBABILITY = 0.5;

  private static LanguageDetector detector;

  private final StringBuilder sample = new StringBuilder();

  LanguageIdentifier() {
  }

  private static synchronized LanguageDetector detector() {
    if (detector == null) {
      try {
        detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
            .withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return detector;
  }

  /**
   * @return the language of the text, UNSUPPORTED when it is none of those known or unclear
   */
  public static LanguageEnum detect(final String text) {
    if (text == null || text.isBlank()) {
      return LanguageEnum.UNSUPPORTED;
    }
    final List<DetectedLanguage> found = detector()
        .getProbabilities(CommonTextObjectFactories.forDetectingOnLargeText().forText(text));
    if (found.isEmpty() || found.get(0).getProbability() < MIN_PROBABILITY) {
      return LanguageEnum.UNSUPPORTED;
    }
    switch (found.get(0).getLocale().getLanguage()) {
      case "en":
        return LanguageEnum.EN;
      case "fr":
        return LanguageEnum.FR;
      case "de":
        return LanguageEnum.DE;
      default:
        return LanguageEnum.UNSUPPORTED;
    }
  }

  /** Add text to the sample; returns this. */
  public LanguageIdentifier append(final String text) {
    if (text != null) {
      sample.append(text);
    }
    return this;
  }

  public int getSampleSize() {
    return sample.length();
  }

  /** @return the language of the sample collected */
  public LanguageEnum getLanguage() {
    return detect(sample.toString());
  }
}
