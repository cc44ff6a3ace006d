package com.lanreren.lexer;

import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;

/**
 * Builds the Lexical Analysis Table by analyzing the structure of the
 * specified project options.
 */
public final class LexicalTable {

  /**
   * @param project settings
   * @return the table for given options
   */
  public static int[][] buildTable(ReqProject project) {

    // The 5-column rows are placeholders. Every Kind gets a 9-column row below, indexed by current
    // state 0..8. A new Kind needs its own row, or state 5 and above will fall outside its array.
    final int[][] ret = new int[Token.Kind.values().length][5];

    final boolean beginCover = project.getBoolean(ProjectProperties.OPTION_LIMITTEXT)
      && project.getString(ProjectProperties.END_TEXT).isEmpty();

    // Limit-text with an empty END_TEXT sends paragraphs after a statement straight to state 7
    // (end text). Otherwise they go to 5.
    final int limittext = beginCover ? 7
      : 5;

    final boolean rt = project.getBoolean(ProjectProperties.OPTION_REQTITLE);
    // OPTION_REQTITLE sends statements to state 2, otherwise to 3.
    final int titleMode = rt ? 2
      : 3;
    // Sections become -1 only when not stopping on a new section and END_TEXT is set. Otherwise
    // every state maps to 0.
    final boolean section = !project.getBoolean(ProjectProperties.OPTION_STOP_ON_NEW_SECTION)
      && !project.getString(ProjectProperties.END_TEXT).isEmpty();
    final boolean nosection = !section;
    final int sectionMode_b = nosection ? 0
      : -1;

    // statement

    ret[Token.Kind.LEXICAL_STATEMENT.ordinal()]
      = new int[]{
        titleMode, titleMode, titleMode, titleMode,
        titleMode,
        titleMode, titleMode, titleMode, titleMode
      }; // 9 columns, one per state

    // 0 begin of context
    // 1 context on
    // 2 starting new requirement
    // 3 fresh from statement only
    // 4 followed by coverage section
    // 5 in text following line run
    // 6 in coverage pragraph
    // 7 in end text
    // 8 in ignored part

    // end of text

    ret[Token.Kind.LEXICAL_ENDTEXT.ordinal()]
      = new int[]{
        0, -1,
        7, 7, 7, 7,
        7, -1, -1};

    // service section
    ret[Token.Kind.LEXICAL_LEAF.ordinal()]
      = new int[]{
        -1, -1, 3, 3, 3, 7, 7, 7,
        7};

    // Cells hold the next state. -1 and -2 are not state indices.
    ret[Token.Kind.LEXICAL_DELETED.ordinal()]
      = new int[]{
        -1, -1, 3, 3, 3, 7, 7, 7,
        7
      };
    ret[Token.Kind.LEXICAL_VERSION_STAT.ordinal()]
      = new int[]{
        -1, -1, 3, 3, 3, 7, 7, 7,
        7
      };
    
    ret[Token.Kind.LEXICAL_CUSTOM_STAT.ordinal()]
      = new int[]{
        -1, -1, 3, 3, 3, 7, 7, 7,
        7
      };

    ret[Token.Kind.LEXICAL_LINKED.ordinal()]
      = new int[]{
        -1, -1, -1,
        3, 3,
        5, 5,
        7, 7
      };
    
   
    // coverage section

    // 0 begin of context
    // 1 context on
    // 2 starting new requirement
    // 3 fresh from statement only
    // 4 followed by coverage section
    // 5 in text following line run
    // 6 in coverage pragraph
    // 7 in end text
    // 8 in ignored part
    ret[Token.Kind.LEXICAL_COVERAGE.ordinal()]
      = new int[]{
        1, 1, 6, 4, 4, 6, 6,
        8, 8
      };

    ret[Token.Kind.LEXICAL_FRAGMENT_COVER.ordinal()]
      = new int[]{
        -1, 1, -1, -1, 4, -1, 6, -2,
        8
      };

    ret[Token.Kind.LEXICAL_UNCOVERED.ordinal()]
      = new int[]{
        -1, 1, -1, -1, 4, -1, 6, -2,
        8
      };

    ret[Token.Kind.LEXICAL_NACOVERED.ordinal()]
      = new int[]{
        -1, 1, -1, -1, 4, -1, 6, -2,
        8
      };

    ret[Token.Kind.LEXICAL_CUSTOM_COV.ordinal()]
      = new int[]{
        -1, 1, -1, -1, 4, -1, 6, -2,
        8
      };

    ret[Token.Kind.LEXICAL_VERSION_COVER.ordinal()]
      = new int[]{
        -1, 1, -1, -1, 4, -1, 6, -2,
        8
      };

    // headings
    ret[Token.Kind.LEXICAL_SECTION.ordinal()]
      = new int[]{sectionMode_b, sectionMode_b, sectionMode_b, sectionMode_b, sectionMode_b, sectionMode_b, sectionMode_b, sectionMode_b, sectionMode_b};
    // Paragraphs reset states 0 and 1, move state 2 to 3, and use limittext in states 3 to 6.
    ret[Token.Kind.LEXICAL_PARAGRAPH.ordinal()]
      = new int[]{
        0, 0,
        3,
        limittext, limittext,
        limittext, limittext,
        -2, -2
      };
    return ret;
  }

  /**
   * States 4, 6 and 8 count as coverage states. Keep this in step with the column list above.
   */
  static boolean isCoverageCode(int i) {
    switch (i) {
      case 4:    // followed by coveredge
      case 6:
      case 8:    // in ignored part
        return true;
      default:
        return false;
    }
  }

}
