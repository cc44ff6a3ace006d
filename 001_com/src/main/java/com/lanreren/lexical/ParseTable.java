/*
 * Builds the transition table that RequirementParser.processToken reads as table[token type
 * ordinal][current state] to get the state after that token. Each row assigned here holds one
 * entry for each of the states 0 to 8. Three project settings change entries: the state entered
 * after a statement, the state a paragraph leads to after requirement text, and what a section
 * heading does. processToken reads states 2 to 6 as inside a requirement, with 2 collecting the
 * title, and ends the requirement whenever it moves from a non-zero state to 0.
 */
package com.lanreren.lexical;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;

/**
 * State transition table of the requirement parser: for each lexical type and
 * current state it gives the following state.
 * <p/>
 * -1 keeps the current state and -2 returns to state 0; in both cases the token
 * is handled as a plain paragraph.
 */

public final class ParseTable {
   /* no constructor needed */

   public static int[][] buildTransitionTable(ReqProject projectStatus) {
      int[][] table;
      int endTable;
      int statementState;
      int stateIfHierarchy;
      // Rows assigned below are replaced by new arrays of nine entries, so the column index is the
      // current state 0 to 8, not the width given here.
      table = new int[LexicalType.values().length][5];
      // With optionLimitText set and no endText, a paragraph in states 3 to 6 leads to 7, where
      // the next paragraph maps to -2. Example: statement, then paragraph P1 (appended, state 7),
      // then P2 (plain text, state 0, requirement ended). Otherwise paragraphs lead to 5 and text
      // keeps being appended.
      endTable = projectStatus.getBoolean2(StandardProperties.optionLimitText) &&
            projectStatus.getString2(StandardProperties.endText).isEmpty() ?
            7 :
            5;
      // In state 2 processToken uses the next paragraph as the title and the paragraph row then
      // moves to 3; in state 3 paragraphs go straight into the requirement text.
      statementState = projectStatus.getBoolean2(StandardProperties.optionNoTitle) ?
            2 :
            3;
      // When sections do not stop requirements and endText is set, a section heading keeps the
      // state and is read as a paragraph. Otherwise it returns to 0 and ends the current
      // requirement.
      stateIfHierarchy = !projectStatus.getBoolean2(StandardProperties.optionStopOnNewSection) &&
            !projectStatus.getString2(StandardProperties.endText).isEmpty() ?
            -1 :
            0;
      table[LexicalType.LEXICAL_STATEMENT.ordinal()] =
            new int[]{
                  statementState,
                  statementState,
                  statementState,
                  statementState,
                  statementState,
                  statementState,
                  statementState,
                  statementState,
                  statementState,
            };
      // ENDT
      table[LexicalType.LEXICAL_ENDTEXT.ordinal()] =
            new int[]{
                  0,
                  -1,
                  7,
                  7,
                  7,
                  7,
                  7,
                  -1,
                  -1,
            };
      // Leaf, deleted, version and custom markers apply only after a statement: states 2 to 4 lead
      // to 3, and 5 to 8 lead to 7. In states 0 and 1 they become plain paragraphs.
      table[LexicalType.LEXICAL_LEAF.ordinal()] =
            new int[]{
                  -1,
                  -1,
                  3,
                  3,
                  3,
                  7,
                  7,
                  7,
                  7
            };
      table[LexicalType.LEXICAL_DELETED.ordinal()] =
            new int[]{
                  -1,
                  -1,
                  3,
                  3,
                  3,
                  7,
                  7,
                  7,
                  7
            };
      table[LexicalType.LEXICAL_VERSION_STAT.ordinal()] =
            new int[]{
                  -1,
                  -1,
                  3,
                  3,
                  3,
                  7,
                  7,
                  7,
                  7
            };
      table[LexicalType.LEXICAL_CUSTOM_STAT.ordinal()] =
            new int[]{
                  -1,
                  -1,
                  3,
                  3,
                  3,
                  7,
                  7,
                  7,
                  7
            };
      // A link marker in states 0 to 2 is read as a paragraph; from 3 or 4 it leads to 3, from 5
      // or 6 to 5, and from 7 or 8 to 7.
      table[LexicalType.LEXICAL_LINKED.ordinal()] =
            new int[]{
                  -1,
                  -1,
                  -1,
                  3,
                  3,
                  5,
                  5,
                  7,
                  7
            };
      // COVER
      table[LexicalType.LEXICAL_COVERAGE.ordinal()] =
            new int[]{
                  1,
                  1,
                  6,
                  4,
                  4,
                  6,
                  6,
                  8,
                  8,
            };
      // pattern alternative
      table[LexicalType.LEXICAL_FRAGMENT_COVER.ordinal()] =
            new int[]{
                  -1,
                  1,
                  -1,
                  -1,
                  4,
                  -1,
                  6,
                  -2,
                  8,
            };
      // pattern alternative
      table[LexicalType.LEXICAL_UNCOVERED.ordinal()] =
            new int[]{
                  -1,
                  1,
                  -1,
                  -1,
                  4,
                  -1,
                  6,
                  -2,
                  8,
            };
      // pattern alternative
      table[LexicalType.LEXICAL_NACOVERED.ordinal()] =
            new int[]{
                  -1,
                  1,
                  -1,
                  -1,
                  4,
                  -1,
                  6,
                  -2,
                  8,
            };
      // pattern alternative
      table[LexicalType.LEXICAL_CUSTOM_COV.ordinal()] =
            new int[]{
                  -1,
                  1,
                  -1,
                  -1,
                  4,
                  -1,
                  6,
                  -2,
                  8,
            };
      // continue vertical
      table[LexicalType.LEXICAL_VERSION_COVER.ordinal()] =
            new int[]{
                  -1,
                  1,
                  -1,
                  -1,
                  4,
                  -1,
                  6,
                  -2,
                  8,
            };
      table[LexicalType.LEXICAL_SECTION.ordinal()] =
            new int[]{
                  stateIfHierarchy,
                  stateIfHierarchy,
                  stateIfHierarchy,
                  stateIfHierarchy,
                  stateIfHierarchy,
                  stateIfHierarchy,
                  stateIfHierarchy,
                  stateIfHierarchy,
                  stateIfHierarchy
            };
      // A paragraph in state 0 or 1 stays in 0, and a title paragraph in state 2 leads to 3. In
      // states 7 and 8 it maps to -2, which returns to 0 and ends the requirement.
      table[LexicalType.LEXICAL_PARAGRAPH.ordinal()] =
            new int[]{
                  0,
                  0,
                  3,
                  endTable,
                  endTable,
                  endTable,
                  endTable,
                  -2,
                  -2,
            };
      return table;
   }

   /**
    * The coverage row leads to 1 from states 0 and 1, where no requirement is open, and to 4, 6 or
    * 8 otherwise; only those three count here, not 1.
    */
   static boolean isCoverageState(int state) {
      return (state == 4 ||
            state == 6 ||
            state == 8);
   }
}
