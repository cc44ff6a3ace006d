/*
 * Turns the token stream of a Lexer into requirements, links and coverages stored in an
 * OutputMutable. parse and parseRequirement each build a ParseState, a Lexer and a ParseContext,
 * then loop. In each pass the lexer is asked for the next token given the current state number,
 * and processToken applies the token and looks up the next state in the ParseTable. processToken
 * changes the current requirement, its latest coverage and a pending requirement for text found
 * outside any statement. flushRequirement ends the current requirement, and makeRequirementID
 * names pending ones. Both entry points write a pending requirement still open at the end and
 * return the number of tokens counted.
 */
package com.lanreren.lexical;

import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.error.AppException;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.core.messages.Messages;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.COVERAGETYPE;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.parse.ContentFilter;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.position.PagePosition;
import com.lanreren.reader.common.pluginapi.StringReader;
import com.lanreren.util.gui.ProgressManager;
import com.lanreren.util.helpers.LambdaCounter;
import com.lanreren.util.helpers.StringHelper;

import java.awt.Color;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table-driven parser that turns lexical tokens into requirements and coverages.
 */
public final class RequirementParser implements com.lanreren.parse.RequirementParser {
   /* no constructor needed */
   private static final Logger logger = LoggerFactory.getLogger(RequirementParser.class);

   @Override
   public final int parse(Reader paramReader, ProjectReqFile fileProject, OutputMutable output,
                          ReqProject project, ProgressManager progressManager) throws IOException, AppException {
      ParseContext context;
      Token actToken;
      // nextToken and isBreakPoint take a ReaderText, so any other reader is rejected before
      // anything is read.
      if (!(paramReader instanceof ReaderText)) {
         throw new IllegalArgumentException();
      }
      final RuleBuilder pruleBuilder = new RuleBuilder(project, ((ReqFileMutable) fileProject).getParsingMode(), true, true);

      final Lexer lexer = new Lexer(pruleBuilder, fileProject);

      final ReaderText text = (ReaderText) paramReader;

      final ParseState pState = new ParseState(this);

      // The last two flags come from optionTitleNextLine and from whether the file uses the
      // SYNTAX_FULL parsing mode.
      context = new ParseContext(lexer, text, output, fileProject,
            ParseTable.buildTransitionTable(project), new ContentFilter(project),
            project.getBoolean2(StandardProperties.optionTitleNextLine),
            ((ReqFileMutable) fileProject).getParsingMode().equals(PARSINGMODE.SYNTAX_FULL));
      // The current state is passed in every call; a null token ends the loop.
      while ((actToken = lexer.nextToken(text, pState.state)) != null) {
         PositionInterface pos;
         logger.debug(actToken.toString());
         // Progress is shown when the count is a multiple of 32, including 0 before the first
         // token. Dropped tokens do not advance the count, so the same note can repeat.
         if (((pos = actToken.getPosition()) != null) && (pState.count % 32) == 0) {
            progressManager.noteOnSameLine(StringUtils.abbreviate(String.format(Messages.lookup("Parser.0"), pos), 70));
         }
         processToken(text, pState, context, actToken);
      }
      if (pState.pendingRequirement != null) {
         // Flush the pending requirement.
         context.output.putRequirement(pState.pendingRequirement);
      }
      // Lists the positions whose tokens the content filter removed; a run of equal positions is
      // listed once.
      if (pState.filtered.length() > 0) {
         progressManager.note("");
         progressManager.note("Filter effective at: " + pState.filtered, Color.ORANGE);
      }

      // The result counts tokens that were neither filtered nor dropped as blank, not every token
      // read.
      return pState.count;
   }

   public final int parseRequirement(RequirementMutable paramRequirement,
                                     ReqFileMutable fileProject,
                                     OutputMutable output,
                                     ReqProject project)
         throws IOException, AppException {
      // Re-reads a requirement's own complex text, starting at its first statement's position,
      // with that requirement preset as the current one.
      final PositionInterface pos = paramRequirement.getFirstStatement();
      final StringReader stringReader = new StringReader(pos);
      // The text is copied first because processToken appends paragraph text to this same
      // requirement's complex text; the copy is put back at the end.
      final StringExtMutable oldText = paramRequirement.getComplexText().duplicate();

      if (oldText.length() > 0) {
         stringReader.append(oldText.toString(), pos);
      }
      // Empty text gives nothing to read, so 0 is returned and no state is built.
      if (stringReader.eof()) {
         return 0;
      }
      final ParseState pState = new ParseState(this);
      pState.requirement = paramRequirement;
      pState.state = 5; // start state for analysing the requirement's own text
      Token actToken;
      // SYNTAX mode is used here whatever the file's own parsing mode is.
      final Lexer lexer = new Lexer(new RuleBuilder(project, PARSINGMODE.SYNTAX, false, true), fileProject);

      final ParseContext context = new ParseContext(lexer,
            stringReader, output, fileProject,
            ParseTable.buildTransitionTable(project),
            new ContentFilter(project), false, false);

      while ((actToken = context.getLexer().nextToken(context.getText(), pState.state)) != null) {
         logger.debug(actToken.toString());
         processToken(context.getText(), pState, context, actToken);
      }
      if (pState.pendingRequirement != null) {
         // Flush the pending requirement.
         context.output.putRequirement(pState.pendingRequirement);
      }
      // Replaces the text grown during re-parsing with the copy; links, coverages and flags set
      // during the run stay.
      paramRequirement.setComplexText(oldText);
      return pState.count;
   }

   private static void processToken(ReaderText text, ParseState pState, ParseContext context, Token token) throws IOException {
      final PositionInterface pos = token.getPosition();
      // test, if token is filtered:
      if (context.filter.isFilteredPosition(pos) ||
            context.filter.isFilteredFontStyle(token.getText().getStyleName())) {
         logger.debug("> Filtered");
         // Only the last listed position is compared, so a position is listed again after a
         // different one. Filtered tokens neither count nor change the state.
         final String posStr = pos.getPosInFile();
         if (!posStr.equals(pState.lastPos)) { // do not list same position twice
            pState.filtered.append(posStr).append(" ");
            pState.lastPos = posStr;
         }
         return; // no further processing!
      }
      String stringValue = token.getTextString();
      // emptyish is true for text that is empty after trimming.
      boolean emptyish = StringHelper.isTrimEmpty(stringValue);

      // suppress empty text paragraphs outside of the title state
      if ((token.getType().equals(LexicalType.LEXICAL_PARAGRAPH)) && (pState.state != 2)) {
         if (emptyish) {
            return;
         }
      }

      // suppress blank lines in the title state, if configured
      if (context.skipBlank && pState.state == 2 && emptyish) {
         return;
      }
      // A blank paragraph in state 2 gets here when blank skipping is off. The paragraph row then
      // moves from 2 to 3, so a blank line after the statement ends the title without setting one.
      pState.count++;

      // pState.state keeps the old value until the end, so the switch below still sees the state
      // the token arrived in.
      int state = context.table[token.getType().ordinal()][pState.state];

      // Both sentinels turn the token into a paragraph. When the token has a source, that text
      // replaces its current text and emptyish is recomputed from it.
      if (state == -1 || state == -2) {
         // no transition defined: change type to paragraph
         token.setType(LexicalType.LEXICAL_PARAGRAPH);
         if (token.getSource() != null) {
            token.setText(token.getSource()); // restore
            // reevaluate flags
            stringValue = token.getTextString();
            emptyish = StringHelper.isTrimEmpty(stringValue);
         }
         if (state == -1) { // keep state
            state = pState.state;
         } else {
            state = 0;
         }
      }
      switch (token.getType()) {
         case LEXICAL_PARAGRAPH:
            if (!emptyish) {
               switch (pState.state) {
                  case 2:
                     // A title that matches the text filter removes this statement from the
                     // requirement. It also removes the requirement when no statements or
                     // coverages are left; pState.requirement still refers to it afterwards.
                     if ((pState.statementPos != null) &&
                           context.filter.isFilteredText(stringValue)) {

                        pState.requirement.removeStatement(pState.statementPos); // Throw out statement reference
                        // drop the requirement if nothing else refers to it
                        if (!pState.requirement.hasStatement() && !pState.requirement.hasCoverage()) {
                           context.output.removeRequirement(pState.requirement);
                        }
                     } else {
                        // paragraph after the statement becomes (part of) the title
                        String title = pState.requirement.getTitle();
                        // A requirement reached again through a second statement already has a
                        // title, so the new one is joined to it: 'Login' and then 'Logout' give
                        // 'Login + Logout'.
                        if (title.isEmpty()) {
                           pState.requirement.setTitle(StringHelper.trim(stringValue));
                        } else {
                           pState.requirement.appendTitle(" + ", StringHelper.trim(stringValue));
                        }
                     }
                     break;
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                     // needSeparator is set by each statement and cleared after the first appended
                     // paragraph, so a '+' marks where text from a later statement starts.
                     // Example: text 'A', then a second statement, then paragraph 'B' gives 'A +
                     // B'.
                     final StringExtMutable stringExt = pState.requirement.getComplexText();
                     final StringExtMutable newTextExt = token.getText();
                     assert newTextExt.length() > 0;
                     if (!stringExt.isEmpty()) {
                        // separate the text following a further statement
                        if (pState.needSeparator) {
                           appendWithSpace(stringExt, OutFactory.getInstance().createStringExt("+"));
                        }
                     }
                     appendWithSpace(stringExt, newTextExt);
                     pState.needSeparator = false;
                     break;
                  default:
                     // not within a requirement, but have a text
                     if (context.collectText) {
                        // The first paragraph outside a requirement opens a pending requirement
                        // named by makeRequirementID, reusing an existing requirement with that
                        // ID. Later paragraphs are appended to it until the check after the switch
                        // closes it.
                        if (pState.pendingRequirement == null) {
                           final String requirementID = makeRequirementID(context.file, context.output, pState.idCounter, pos);
                           pState.pendingRequirement =
                                 (RequirementMutable) context.output.getRequirementByID(requirementID);
                           if (pState.pendingRequirement == null) {
                              pState.pendingRequirement = OutFactory.getInstance().createRequirement(requirementID);
                           }
                           pState.pendingRequirement.addStatement(pos, context.file);
                           pState.pendingRequirement.getComplexText().append(token.getText());
                        } else {
                           appendWithSpace(pState.pendingRequirement.getComplexText(), token.getText());
                        }
                     }
                     break;
               } // end switch state
            }

            break;
         case LEXICAL_STATEMENT:
            // The previous requirement is ended first, so the leaf rule in flushRequirement sees
            // its final title and text.
            flushRequirement(pState);

            // The token text is the requirement ID; a requirement already created under that ID,
            // for example by a coverage or link naming it, is reused.
            pState.requirement = context.output.getRequirementMutableByID(stringValue);
            if (pState.requirement == null) {
               pState.requirement = OutFactory.getInstance().createRequirement(stringValue);
               context.output.putRequirement(pState.requirement);
            }

            // statement token without own text
            pState.noText = token.getSource().isEmpty();
            // noText marks a statement without its own text; it is expected only in HEADING or
            // SYNTAX_FULL mode and feeds the leaf rule in flushRequirement.
            assert !pState.noText ||
                  context.file.getParsingMode() == PARSINGMODE.HEADING ||
                  context.file.getParsingMode() == PARSINGMODE.SYNTAX_FULL;

            pState.statementPos = pos;
            pState.requirement.addStatement(pState.statementPos, context.file);
            pState.needSeparator = true;
            break;
         case LEXICAL_LINKED:
            // Links, leaf, deleted, version and custom tags need a current requirement and are
            // dropped when there is none.
            if (pState.requirement != null) {
               RequirementMutable linkedRequirement = context.output.getRequirementMutableByID(stringValue);
               if (linkedRequirement == null) {
                  linkedRequirement = OutFactory.getInstance().createRequirement(stringValue);
                  context.output.putRequirement(linkedRequirement);
               }
               pState.requirement.addLinked(linkedRequirement);
            }
            break;
         case LEXICAL_LEAF:
            if (pState.requirement != null) {
               pState.requirement.setLeaf();
            }
            break;
         case LEXICAL_DELETED:
            if (pState.requirement != null) {
               pState.requirement.setDeleted();
            }
            break;
         // Sections and end markers act only through the state change below.
         case LEXICAL_SECTION:
            // ignore anyway silently
            break;
         case LEXICAL_ENDTEXT:
            // end pending requirement later on after processing
            break;
         case LEXICAL_VERSION_STAT:
            if (pState.requirement != null) {
               pState.requirement.setVersion(stringValue);
            }
            break;
         case LEXICAL_CUSTOM_STAT:
            if (pState.requirement != null) {
               ReportFormatter.setStatementTag(pState.requirement, getCustomTag(token), stringValue);
            }
            break;
         case LEXICAL_COVERAGE: {
            // The covered requirement is created as a stub if it is unknown. The new coverage
            // becomes the target for the following rate, version and custom tokens, and records
            // the current requirement, if any, as its parent.
            pState.coverageRequirement = context.output.getRequirementMutableByID(stringValue);
            if (pState.coverageRequirement == null) {
               pState.coverageRequirement = OutFactory.getInstance().createRequirement(stringValue);
               context.output.putRequirement(pState.coverageRequirement);
            }
            pState.coverage = OutFactory.getInstance().createCoverage(pos);
            pState.coverageRequirement.addCoverage(pState.coverage);
            if (pState.requirement != null) {
               pState.coverage.setParentRequirement(pState.requirement);
            }
            break;
         }
         case LEXICAL_CUSTOM_COV:
            if (pState.coverage != null) {
               ReportFormatter.setCoverageTag(pState.coverage, getCustomTag(token), stringValue);
            }
            break;
         case LEXICAL_VERSION_COVER:
            if (pState.coverage != null) {
               pState.coverage.setVersion(stringValue);
            }
            break;
         case LEXICAL_FRAGMENT_COVER:
            if (pState.coverage != null) {
               // A token without a Rate value makes getRate throw IllegalArgumentException, which
               // is not caught in processToken or parse.
               pState.coverage.setStatus(COVERAGETYPE.FRAGMENT, getRate(token));
            }
            break;
         case LEXICAL_UNCOVERED:
            if (pState.coverage != null) {
               pState.coverage.setStatus(COVERAGETYPE.UNCOVERED, getRate(token));
            }
            break;
         case LEXICAL_NACOVERED:
            if (pState.coverage != null) {
               pState.coverage.setStatus(COVERAGETYPE.NOT_APPLICABLE, getRate(token));
            }
            break;
         default:
            assert false; // internal error
            break;
      }

      // close pending? (have we collected all information?)
      if (pState.pendingRequirement != null) {
         // A pending requirement is written once a non-paragraph token arrives or isBreakPoint
         // reports a break. The check also runs right after the token that opened it.
         final boolean breakP = isBreakPoint(text, pState.pendingRequirement);

         if ((token.getType() != LexicalType.LEXICAL_PARAGRAPH) || breakP) {
            context.output.putRequirement(pState.pendingRequirement);
            pState.pendingRequirement = null;
         }
      }

      // End requirement collecting when returning to the initial state
      if (pState.state != 0 && state == 0) {
         // Only a change from a non-zero state to 0 ends the requirement. Clearing the coverage
         // stops later coverage tokens from attaching to it.
         flushRequirement(pState);

         pState.coverageRequirement = null;
         pState.coverage = null;
      }
      pState.state = state;
   }

   /**
    * Both getters accept only a token whose value holds the expected type and throw
    * IllegalArgumentException otherwise.
    */
   private static Rate getRate(Token token) {
      if (token != null && !token.getValue().isEmpty() && token.getValue().get() instanceof Rate) {
         return (Rate) token.getValue().get();
      }
      throw new IllegalArgumentException("Token does not provides a Rate parameter.");
   }

   private static PropertyDefinition2 getCustomTag(Token token) {
      if (token != null && !token.getValue().isEmpty() && token.getValue().get() instanceof PropertyDefinition2) {
         return (PropertyDefinition2) token.getValue().get();
      }
      throw new IllegalArgumentException("Token does not provides a PropertyCustomTag parameter.");
   }
   // -------------------------------------------------------------------

   /* Ends the current requirement: a statement without own text, without
    * requirement text and with a short title without punctuation is marked as leaf.
    */
   private static void flushRequirement(ParseState pState) {
      // Example: title '3.1 Login' with empty text after a statement without its own text gives a
      // leaf. Title '3.1 Login, logout' does not, because a comma follows the first space.
      if (pState.noText
            && pState.requirement != null
            && pState.requirement.getText().isEmpty()
            && pState.requirement.getTitle().length() < 100
            && !containsPunctuation(pState.requirement.getTitle())) {
         pState.requirement.setLeaf();
      }
      // The pending requirement and the coverage are left as they are; processToken clears the
      // coverage itself on returning to state 0.
      pState.noText = false;
      pState.requirement = null;
      pState.statementPos = null;
   }

   private static boolean containsPunctuation(String title) {
      final int i;
      // Text up to the first space is skipped, so a leading number such as '3.1' does not count as
      // punctuation.
      if ((i = title.indexOf(' ')) >= 0) {
         title = title.substring(i + 1);
      }
      return StringUtils.containsAny(title, new char[]{'.', ','});
   }

   private static String makeRequirementID(ReqFile fileProject,
                                           OutputMutable output, LambdaCounter idCounter,
                                           PositionInterface pos) {
      // Check if we already have an empty requirement with this ID
      // that can be assumed anonymous.
      // An empty requirement is always anonymous.
      final String sectionID = pos.getSectionID();
      // IDs are the file's ID3 followed by the position's section ID. The '#1' variant is checked
      // first, and an existing requirement there without a statement, expected to hold coverages,
      // is reused.
      final String anonymousID =
            new StringBuilder(fileProject.getID3())
                  .append(sectionID)
                  .append("#1")
                  .toString();
      Requirement anonReqSynth;
      if ((anonReqSynth = output.getRequirementByID(anonymousID)) != null
            && anonReqSynth.getFirstStatement() == null) {
         assert anonReqSynth.getCoverages().size() > 0;
         idCounter.reset();
         return anonymousID;
      }
      final String hintID =
            new StringBuilder(fileProject.getID3())
                  .append(sectionID)
                  .toString();
      Requirement hint;
      // The plain section ID is reused the same way; either reuse resets the counter.
      if ((hint = output.getRequirementByID(hintID)) != null &&
            hint.getFirstStatement() == null) {
         assert hint.getCoverages().size() > 0;
         idCounter.reset();
         return hintID;
      }

      final boolean hintExist = hint != null;
      final boolean anonymousExist = anonReqSynth != null;
      String requirementID;
      // Example: the first text block of a section gets the plain ID. A second block finds that ID
      // taken with a statement and no '#1' yet, so the first is renamed to '#1' and numbered IDs
      // follow from the counter.
      if (!hintExist && !anonymousExist) {
         idCounter.reset();
         requirementID = hintID;
         idCounter.inc(); // the next numbered ID starts after the hintID
      } else {
         if (hintExist && !anonymousExist) {
            output.renameRequirement(hintID, anonymousID);
            idCounter.reset();
            idCounter.inc();
         }
         // The loop stops at a free ID or at a requirement without a statement.
         do {
            requirementID = new StringBuilder(fileProject.getID3()).append(sectionID).append('#').append(idCounter.inc()).toString();
            if (output.getRequirementByID(requirementID) == null ||
                  output.getRequirementByID(requirementID).getFirstStatement() == null) {
               break; // free ID or stub requirement without statement
            }
         }
         while (true);
      }
      return requirementID;
   }

   // Do we need a breakpoint? A new page or a long text at a new line ends the pending requirement.
   private static boolean isBreakPoint(ReaderText text, RequirementMutable pendingRequirement) throws IOException {
      // pos0 is the pending requirement's last statement and pos1 the reader's current position.
      // With page positions a change of page ends the requirement; otherwise only text over 2000
      // characters at a new line does.
      final PositionInterface pos0 = pendingRequirement.getLastStatement();
      final PositionInterface pos1 = text.getPosition();
      if (pos0 == null || !(pos0 instanceof PagePosition) || pos1 == null) {
         if (pendingRequirement.getComplexText().length() > 2000
               && text.isNewLine()) {
            return true;
         }
      } else {
         if ((((PagePosition) pos0)).getPage() != (((PagePosition) pos1)).getPage()) {
            return true;
         }
      }
      return false;
   }

   private static void appendWithSpace(StringExtMutable stringExt, StringExtMutable txt) {
      // An empty txt changes nothing.
      if (txt.isEmpty()) {
         return;
      }
      // first part of txt
      if (stringExt.isEmpty() &&
              txt.charAt(0) == '\n') {
         // drop the leading newline
         stringExt.appendText(txt, 1, 131072);
         return;
      }
      // One space is added only when neither the target's last character nor txt's first character
      // is blank: 'A' and 'B' give 'A B', and 'A ' and 'B' also give 'A B'.
      if (!stringExt.isEmpty()) {
         if (!(StringHelper.isBlank(stringExt.charAt(stringExt.length() - 1)) ||
                 StringHelper.isBlank(txt.charAt(0)))) {
            stringExt.append(' ');
         }
      }
      stringExt.appendText(txt, 131072);
   }

}
