/*
 * Builds the ordered list of lexer rules used to tokenize one requirement file, driven entirely by
 * project settings. The constructor fixes the parsing mode, two flags that switch statement rules
 * and coverage rules on or off, and the advanced-regex option. createTokenizers then appends, in
 * order, the built-in statement rules for the mode, the built-in coverage rules, and, when the
 * CustomizeTags feature is allowed, one rule per custom statement or coverage tag shaped by that
 * tag's type. Delimiters and patterns are read from the project during createTokenizers, while the
 * advanced-regex option is read only once, here in the constructor.
 */
package com.lanreren.lexer;

import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.pattern.CellLiteralStep;
import com.lanreren.pattern.CellRegexStep;
import com.lanreren.pattern.LiteralStep;
import com.lanreren.pattern.RegexStep;
import com.lanreren.pattern.ScanUntilBoundaryStep;
import com.lanreren.pattern.ScanUntilBreakStep;
import com.lanreren.pattern.ScanUntilGuardStep;
import com.lanreren.pattern.SearchLiteralStep;
import com.lanreren.pattern.SkipSpacesStep;

/**
 * Provides the list of tokenizers for a given requent format.
 */
public final class TokenizerFactory {

  /**
   * The advanced-regex option read below is passed to every regex-based rule and step that
   * createTokenizers builds, so changing that project option later has no effect on this factory.
   */
  public TokenizerFactory(ReqProject p, PARSINGMODE mode,
    boolean syntax, boolean coverage) throws ReqException {
    this.mode = mode;
    this.project = p;
    this.parseSyntax = syntax;
    this.parseCoverage = coverage;
    this.advancedRegex = p.getBoolean(ProjectProperties.OPTION_ADVREGEXP);
  }

  /**
   * Create and register tokenizers for given data and the parsing mode.
   *
   * @param rf the input
   * @return parsing rules
   */
  final Lexer.TokenizerList createTokenizers(ReqFile rf) throws ReqException {
    // Rules are appended in a fixed sequence, so the list order is statement rules, then coverage
    // rules, then custom statement tags, then custom coverage tags.
    final Lexer.TokenizerList t = new Lexer.TokenizerList();

    final boolean fixVersion = project.getBoolean(ProjectProperties.OPTION_EXTENDED_VERSION);
    // With the extended option, a version is any run of letters, digits, dots, hyphens and spaces.
    // Otherwise it is the literal DELETED, a run of those characters starting with v, V or a digit
    // (for example "v1.2-b"), or exactly six characters from A-Z and 2-7.
    final String versionRegex = fixVersion ? ("[0-9a-zA-Z.\\- ]+") : "DELETED|(?:v|V|\\d)[0-9a-zA-Z.\\- ]*|[A-Z2-7]{6}";

    // STATEMENT PARSING RULES
    if (parseSyntax) {
      switch (mode) {
        case SYNTAX:
        case SYNTAX_FULL: {
          // A statement spans from the begin pattern to the end pattern, and the requirement-ID
          // pattern is handed to the rule along with them.
          t.add(new StartEndRegexRule(project.getString(ProjectProperties.BEGIN_STATEMENT),
            project.getString(ProjectProperties.END_STATEMENT),
            Token.Kind.LEXICAL_STATEMENT, project.getString(ProjectProperties.REQUIREMENT_ID),
            advancedRegex));

          t.add(new SequenceRule( Token.Kind.LEXICAL_ENDTEXT)
            .addStep(new RegexStep(project.getString(ProjectProperties.END_TEXT), advancedRegex)));

          t.add(
            new SequenceRule(Token.Kind.LEXICAL_LEAF)
              .addStep(new LiteralStep(project.getString(ProjectProperties.LEAF)))
          );

          // A version statement is the version keyword taken literally, then optional spaces, then
          // a cell matching the version regex above.
          t.add(new SequenceRule(Token.Kind.LEXICAL_VERSION_STAT)
            .addStep(new LiteralStep(project.getString(ProjectProperties.VERSION)))
            .addStep(new SkipSpacesStep())
            .addStep(new CellRegexStep(versionRegex, true)
            ));

          t.add(
            new SequenceRule(Token.Kind.LEXICAL_DELETED)
              .addStep(new RegexStep(project.getString(ProjectProperties.DELETED),
                advancedRegex))
          );

          // A link is the linked pattern, optional spaces, then a cell matching the requirement-ID
          // pattern.
          t.add(new SequenceRule(Token.Kind.LEXICAL_LINKED)
              .addStep(
                new RegexStep(project.getString(ProjectProperties.LINKED), advancedRegex)
              ).addStep(new SkipSpacesStep())
              .addStep(
                new CellRegexStep(project.getString(ProjectProperties.REQUIREMENT_ID),
                  advancedRegex, true)));
          break;
        }
        case AUTO:
        // These modes add no statement rules, but coverage rules are still added below if enabled.
        case NONE: {
          // no statement parsing
          break;
        }
        case HEADING: {
          // consider headings
          t.add(new ChapterHeadingRule(rf.getID3()));
          break;
        }
        case DATABASE: {
          // This throws only when statement parsing is on, and it does so before any coverage rule
          // is added.
          throw new IllegalStateException();
        }
        default: {
          throw new UnsupportedOperationException("Unsupported mode: " + mode.toString());
        }
      }
    }

    if (parseCoverage) {

      // Coverage markers get two rules sharing the same begin and end patterns, one also given the
      // requirement-ID pattern.
      t.add(new LineBoundedRegexRule(project.getString(ProjectProperties.BEGIN_COVER),
        project.getString(ProjectProperties.END_COVER), Token.Kind.LEXICAL_COVERAGE,
        project.getString(ProjectProperties.REQUIREMENT_ID),
        advancedRegex));
      t.add(
        new IdentifierRegexRule(project.getString(ProjectProperties.BEGIN_COVER),
          project.getString(ProjectProperties.END_COVER), Token.Kind.LEXICAL_COVERAGE,
          advancedRegex));

      t.add(new SectionChangeRule());

      t.add(new RateRule(project.getString(ProjectProperties.FRAGMENT_COVER),
        Token.Kind.LEXICAL_FRAGMENT_COVER, advancedRegex));
      t.add(
        new RateRule(project.getString(ProjectProperties.UNCOVERED), Token.Kind.LEXICAL_UNCOVERED,
          advancedRegex));

      t.add(
        new RateRule(project.getString(ProjectProperties.NACOVERED), Token.Kind.LEXICAL_NACOVERED,
          advancedRegex));

      final String sf = project.getString(ProjectProperties.VERSION_COV_SUFFIX);
      // With no suffix, the covered version is read like a version statement: prefix, spaces,
      // version cell. With a suffix, the text after the prefix is scanned up to the suffix, which
      // is then consumed, so the version cell pattern is not applied.
      if (sf.isEmpty()) {
        t.add(
          new SequenceRule(Token.Kind.LEXICAL_VERSION_COVER)
            .addStep(
              new LiteralStep(project.getString(ProjectProperties.VERSION_COV_PREFIX)))
            .addStep(new SkipSpacesStep())
            .addStep(new CellRegexStep(versionRegex, true)
            ));
      } else {
        t.add(
          new SequenceRule(Token.Kind.LEXICAL_VERSION_COVER)
            .addStep(
              new LiteralStep(project.getString(ProjectProperties.VERSION_COV_PREFIX)))
            .addStep(new SearchLiteralStep(sf))
            .addStep(new LiteralStep(sf)));
      }
    }

    // Custom tags are added only when this feature is allowed, regardless of the parse flags
    // checked above.
    if (LanrerenFeature.CustomizeTags.isAllowed()) {

      if (parseSyntax)
        switch (mode) {
          case SYNTAX:
          case SYNTAX_FULL: {
            // Each custom statement tag yields exactly one rule, in the order the project returns
            // the tags. Each rule carries its tag object so later stages can tell the custom tags
            // apart.
            for (RequirementAttributeImpl pi : project.customStatementTags()) {
              SequenceRule tt;
              switch (pi.getType()) {
                case MULTILINE_TEXT: {
                  // An empty end marker means the text runs until a guard is found. Otherwise the
                  // rule searches forward for the end marker and consumes it.
                  if (pi.getEnd().isEmpty()) {
                    // Guard defined way
                    tt = new SerialSequenceRule(Token.Kind.LEXICAL_CUSTOM_STAT, pi).
                      addStep(new LiteralStep(pi.getTag()))
                      .addStep(new ScanUntilGuardStep());
                  } else {
                    tt = new SerialSequenceRule(Token.Kind.LEXICAL_CUSTOM_STAT, pi)
                      .addStep(new LiteralStep(pi.getTag()))
                      .addStep(new SearchLiteralStep(pi.getEnd()))
                      .addStep(new LiteralStep(pi.getEnd()));
                  }
                  break;
                }
                case LIST:
                // Single-line and list tags run from the tag to the next break.
                case TEXT: {
                  tt = new SerialSequenceRule(Token.Kind.LEXICAL_CUSTOM_STAT, pi)
                    .addStep(new LiteralStep(pi.getTag()))
                    .addStep(new ScanUntilBreakStep());
                  break;
                }
                case YESNO: {
                  // we will only return the start
                  tt = new SerialSequenceRule(Token.Kind.LEXICAL_CUSTOM_STAT, pi)
                    .addStep(new LiteralStep(pi.getTag()));
                  break;
                }
                case CELL_TEXT: {
                  // Cell text matches the tag as a cell and scans to the cell boundary. This case
                  // exists only for statement tags.
                  tt = new SerialSequenceRule(Token.Kind.LEXICAL_CUSTOM_STAT, pi)
                    .addStep(new CellLiteralStep(pi.getTag()))
                    .addStep(new ScanUntilBoundaryStep());
                  break;
                }
                default: {
                  throw new UnsupportedOperationException("Unsupported type: " + pi.getType().toString());
                }
              }
              t.add(tt);
            }
            break;
          }
          case NONE:
          case HEADING:
          case AUTO:
            break;
          case DATABASE:
            throw new IllegalStateException();
          default:
            throw new UnsupportedOperationException("Unsupported mode: " + mode.toString());
        }

      // Custom coverage tags depend only on the coverage flag, not on the parsing mode.
      if (parseCoverage)
        for (RequirementAttributeImpl pi : project.customCoverageTags()) {
          SequenceRule tt;
          // There is no CELL_TEXT case for coverage tags, so such a tag reaches the default branch
          // and throws.
          switch (pi.getType()) {
            case MULTILINE_TEXT: {
              if (pi.getEnd().isEmpty()) {
                // Guard defined way
                tt = new SerialSequenceRule(Token.Kind.LEXICAL_CUSTOM_COV, pi).
                  addStep(new LiteralStep(pi.getTag()))
                  .addStep(new ScanUntilGuardStep());
              } else {
                tt = new SerialSequenceRule(Token.Kind.LEXICAL_CUSTOM_COV, pi)
                  .addStep(new LiteralStep(pi.getTag()))
                  .addStep(new SearchLiteralStep(pi.getEnd()))
                  .addStep(new LiteralStep(pi.getEnd()));
              }
              break;
            }
            case LIST:
            case TEXT: {
              tt = new SerialSequenceRule(Token.Kind.LEXICAL_CUSTOM_COV, pi)
                .addStep(new LiteralStep(pi.getTag()))
                .addStep(new ScanUntilBreakStep());
              break;
            }
            case YESNO: {
              // we will only return the start
              tt = new SerialSequenceRule(Token.Kind.LEXICAL_CUSTOM_COV, pi)
                .addStep(new LiteralStep(pi.getTag()));
              break;
            }
            default: {
              throw new UnsupportedOperationException("Unsupported type: " + pi.getType().toString());
            }
          }
          t.add(tt);
        }
    }

    return t;
  }

  /**
   * Fixed at construction and used by both mode switches in createTokenizers.
   */
  private PARSINGMODE mode;

  private ReqProject project;

  private boolean advancedRegex;

  private boolean parseSyntax;

  private boolean parseCoverage;
}
