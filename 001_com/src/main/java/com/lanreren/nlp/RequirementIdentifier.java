/*
 * Classifies a sentence by modal words. The constructor compiles four word patterns for the chosen
 * language, and analyze tests them in a fixed order: must, should, will, could. The first pattern
 * that matches decides the Info. A sentence with no match gets Wont with Low probability, and a
 * blank one gets null.
 */
package com.lanreren.nlp;

import com.lanreren.nlp.lang.LanguageEnum;
import com.lanreren.nlp.lang.PriorityEnum;
import com.lanreren.nlp.lang.ProbabilityEnum;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells whether a sentence states a requirement, from the modal verbs of its language:
 * "shall"/"must" state a mandatory requirement, "should" a recommended one, "may"/"can" a
 * possible one ("will" a likely one).
 */
public final class RequirementIdentifier {

  /** What a sentence was found to be. */
  public static final class Info {
    private final PriorityEnum priority;
    private final ProbabilityEnum probability;

    Info(final PriorityEnum priority, final ProbabilityEnum probability) {
      this.priority = priority;
      this.probability = probability;
    }

    public PriorityEnum getPriority() {
      return priority;
    }

    public ProbabilityEnum getProbability() {
      return probability;
    }
  }

  private final Pattern must;
  private final Pattern should;
  private final Pattern could;
  private final Pattern will;

  RequirementIdentifier(final LanguageEnum language) {
    // Null and UNSUPPORTED both fall to the English words.
    switch (language == null ? LanguageEnum.EN : language) {
      case FR:
        must = words("doit|doivent|devra|devront|obligatoire|obligatoirement|imp[ée]rativement");
        should = words("devrait|devraient|recommand[ée]e?s?");
        could = words("peut|peuvent|pourra|pourront|optionnel(le)?s?");
        will = words("sera|seront|fera|feront");
        break;
      case DE:
        must = words("muss|müssen|muß|müßen|ist zu|sind zu|verpflichtend");
        should = words("soll|sollen|sollte|sollten|empfohlen");
        could = words("kann|können|darf|dürfen|optional");
        will = words("wird|werden");
        break;
      default:
        must = words("shall|must|is required to|are required to|mandatory");
        should = words("should|recommended");
        could = words("may|can|could|optional|optionally");
        will = words("will");
        break;
    }
  }

  private static Pattern words(final String alternatives) {
    // The lookarounds reject a letter on either side, so "can" does not match inside "scan" and
    // "must" does not match inside "mustard". Both flags make the match case-insensitive beyond
    // ASCII.
    return Pattern.compile("(?<![\\p{L}])(" + alternatives + ")(?![\\p{L}])", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
  }

  /**
   * @return priority and probability of a sentence, null for a blank one
   */
  public Info analyze(final String sentence) {
    if (sentence == null || sentence.isBlank()) {
      return null;
    }
    final String s = sentence.toLowerCase(Locale.ROOT);
    // Order matters: "shall ... may" gives Must. "The system can log and will retry" gives Should
    // and Medium, because "will" is tested before "can".
    if (must.matcher(s).find()) {
      return new Info(PriorityEnum.Must, ProbabilityEnum.High);
    } else if (should.matcher(s).find()) {
      return new Info(PriorityEnum.Should, ProbabilityEnum.High);
    } else if (will.matcher(s).find()) {
      return new Info(PriorityEnum.Should, ProbabilityEnum.Medium);
    } else if (could.matcher(s).find()) {
      return new Info(PriorityEnum.Could, ProbabilityEnum.Medium);
    }
    return new Info(PriorityEnum.Wont, ProbabilityEnum.Low);
  }
}
