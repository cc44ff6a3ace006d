/*
 * Checks matchers made by MatcherFactory from wildcard, regex and literal expressions, the
 * factory's error reporting for a bad regex and its checkMatch result, and the glob helpers in
 * GlobUtils.
 */
package com.lanreren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.util.matchers.AbstractMatcher;
import com.lanreren.util.matchers.GlobUtils;
import com.lanreren.util.matchers.MatcherFactory;

import org.junit.jupiter.api.Test;

class MatchersTest {

  private static AbstractMatcher matcher(String expr, boolean regex) {
    // orElseThrow makes the test fail at once when the factory gives no matcher.
    return MatcherFactory.createMatcher(expr, regex).orElseThrow();
  }

  @Test
  void wildcardsMatchWholeAndInside() {
    AbstractMatcher m = matcher("REQ_*", false);
    assertTrue(m.matchWhole("REQ_001"));
    assertFalse(m.matchWhole("XREQ_001"));
    // Indexes 4 to 10, with the end excluded, cover "REQ_12" in the sentence, so the region
    // matches even though the whole string wouldn't.
    assertTrue(m.matchRegion("see REQ_12 here", 4, 10));
    // ? stands for exactly one character: ABC matches, while ABBC has one character too many.
    assertTrue(matcher("A?C", false).matchWhole("ABC"));
    assertFalse(matcher("A?C", false).matchWhole("ABBC"));
  }

  @Test
  void regexAndWords() {
    assertTrue(matcher("REQ_[0-9]+", true).matchWhole("REQ_42"));
    assertFalse(matcher("REQ_[0-9]+", true).matchWhole("REQ_4a"));
    AbstractMatcher word = matcher("#EndText", false);
    assertTrue(word.matchWhole("#EndText"));
    assertFalse(word.matchWhole("#EndTex"));
    assertTrue(matcher("end of text", true).matchWhole("end of text"));
  }

  @Test
  void invalidRegexGivesError() {
    assertTrue(MatcherFactory.createMatcher("REQ_[0-", true).isEmpty());
    // getLastError is read statically, and it holds the message from the failed creation just
    // above, including the bad expression.
    assertTrue(MatcherFactory.getLastError().contains("REQ_[0-"));
    // checkMatch returns an empty string when the text matches and a non-empty message when it
    // doesn't.
    assertEquals("", MatcherFactory.checkMatch("REQ_*", "REQ_7", false));
    assertFalse(MatcherFactory.checkMatch("REQ_*", "XX", false).isEmpty());
  }

  @Test
  void globHelpers() {
    assertTrue(GlobUtils.globMatches("*.docx", "spec.docx"));
    assertFalse(GlobUtils.globMatches("*.docx", "spec.pdf"));
    // Parentheses are taken literally in a glob, so only ? varies and matches the b.
    assertTrue(GlobUtils.globMatches("a(1)?.txt", "a(1)b.txt"));
    assertEquals("REQ_X", GlobUtils.normalizeGlob("REQ_?*"));
  }
}
