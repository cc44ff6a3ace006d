package com.lanreren.reader.common.implement.headingstrategy;

import com.lanreren.reader.common.implement.position.ChapterPosition;
import com.lanreren.reader.common.implement.reader.CharInfoImpl;

import java.io.File;

/**
 * Detection of numbered headings with one numbering system. A first pass scores the
 * system on the start of a document (lines that are headings and follow each other); the
 * best system above 4 then reads the headings of the whole document.
 */
final class HeadingStrategy {

  private static final HeadingStrategy[] STRATEGIES = {
      new HeadingStrategy(NumberingSystem.I), new HeadingStrategy(NumberingSystem.J),
      new HeadingStrategy(NumberingSystem.K), new HeadingStrategy(NumberingSystem.GRP) };

  private final NumberingSystem system;
  private HeadingNumber last;
  private int score;

  private HeadingStrategy(final NumberingSystem system) {
    this.system = system;
  }

  static HeadingStrategy[] getStrategies() {
    return STRATEGIES;
  }

  /** Start a new scoring (or reading) of a document. */
  void reset() {
    last = null;
    score = 0;
  }

  /** Score one line of the first pass. */
  void analyzeLine(final StringBuilder line, final CharInfoImpl[] first5) {
    final HeadingNumber number = new HeadingNumber(system);
    final StringBuilder style = new StringBuilder();
    final CharSequence title = ChapterTitle.parseLine(line, last, number, system, style);
    if (title != null && style.indexOf("toc") < 0 && !Character.isLowerCase(title.charAt(0))) {
      if (last == null ? number.getLevel() == 1 : number.follows(last, true) || number.getLevel() > last.getLevel()) {
        ++score;
      }
      last = number;
    }
  }

  int getScore() {
    return score;
  }

  String getName() {
    return "numbering " + system.name();
  }

  /** End of the first pass: the reading starts again from the first heading. */
  void finish() {
    last = null;
  }

  /**
   * @param styleName receives "heading N" for a heading, "toc" for a table of contents line
   * @return the heading's position, null when the line is no heading
   */
  ChapterPosition parseHeading(final String line, final CharInfoImpl[] first5, final StringBuilder styleName) {
    final HeadingNumber number = new HeadingNumber(system);
    final CharSequence title = ChapterTitle.parseLine(line, last, number, system, styleName);
    // a body line wrapped so that it starts with a number goes on in lowercase
    if (title == null || styleName.indexOf("toc") >= 0 || Character.isLowerCase(title.charAt(0))) {
      return null;
    }
    last = new HeadingNumber(number);
    File file = null;
    int distance = 0;
    if (first5 != null && first5.length > 0 && first5[0] != null) {
      distance = first5[0].getDistance();
      if (first5[0].getPosition() != null) {
        file = first5[0].getPosition().getFile();
      }
    }
    return new ChapterPosition(file, number, title.toString().trim(), distance);
  }
}
