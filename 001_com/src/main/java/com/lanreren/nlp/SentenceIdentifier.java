package com.lanreren.nlp;

import com.lanreren.nlp.lang.LanguageEnum;

import com.ibm.icu.text.BreakIterator;
import com.ibm.icu.util.ULocale;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a text into sentences with the ICU sentence break rules of its language.
 */
public final class SentenceIdentifier {

  SentenceIdentifier() {
  }

  /**
   * @return the start and end (exclusive) of each sentence, blanks around it left out
   */
  public List<Integer> cutIcu(final CharSequence text, final LanguageEnum language) {
    final ULocale locale = language == null || language == LanguageEnum.UNSUPPORTED ? ULocale.ENGLISH
        : new ULocale(language.name().toLowerCase());
    final BreakIterator it = BreakIterator.getSentenceInstance(locale);
    final String s = text.toString();
    it.setText(s);
    final List<Integer> stops = new ArrayList<>();
    int start = it.first();
    for (int end = it.next(); end != BreakIterator.DONE; start = end, end = it.next()) {
      int b = start;
      int e = end;
      while (b < e && Character.isWhitespace(s.charAt(b))) {
        ++b;
      }
      while (e > b && Character.isWhitespace(s.charAt(e - 1))) {
        --e;
      }
      if (b < e) {
        stops.add(b);
        stops.add(e);
      }
    }
    return stops;
  }
}
