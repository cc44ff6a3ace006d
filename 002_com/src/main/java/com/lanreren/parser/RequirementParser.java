package com.lanreren.parser;

import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementFormatter;
import com.lanreren.error.AppException;
import com.lanreren.core.messages.Messages;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.COVERAGETYPE;
import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.position.PagePosition;
import com.lanreren.util.gui.ProgressManager;
import com.lanreren.util.helpers.LambdaCounter;
import com.lanreren.util.helpers.StringHelper;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Requirement parser.
 * <p>
 * Parses lines which look like requirement statements, linked requirements
 * and coverage references.
 */

public final class RequirementParser implements ParsingStrategy {

	private final static Logger logger = LoggerFactory.getLogger(RequirementParser.class);
	/**
	 * This mode only configures the RuleFactory; whether free text is collected follows the file's
	 * own parsing mode instead.
	 */
	private PARSINGMODE parsingMode;

	// Current requirement description element
	private RequirementMutable currentRequirement;
	// Position of the statement being processed.
	private PositionInterface currentStatement;
	// True if current statement is empty, so requirement Title is not set.
	private boolean statementEmpty;

	public RequirementParser(PARSINGMODE parsemode)
	{
		parsingMode = parsemode;
	}

	@Override
	public final int process(final Reader reader, final ReqFile currentFile, OutputMutable aMuteBranch, final ReqProject currentProject,final ProgressManager progress) throws IOException, AppException {
		// Output tree branch, currently Document tree used
		OutputMutable currentMuteBranch = aMuteBranch;
		RuleFactory ruleFactory;
		LexicalAnalyzer lex;

		ruleFactory = new RuleFactory(currentProject, parsingMode);
		lex = new LexicalAnalyzer(ruleFactory, currentFile);
		// Only ReaderText input is accepted; any other reader fails before a token is read.
		if (!(reader instanceof ReaderText))
			throw new IllegalArgumentException();
		ReaderText reader2 = (ReaderText)reader;
		// Start parser
		ReqProject project = currentProject;

		/*
		 * Parser is a simple automaton with 9 states, rows of the table are
		 * lexical types and columns the current state:
		 * 	0 - start state
		 * 	1 - coverage found in start state
		 * 	2 - title of a statement
		 * 	3..6 - requirement text
		 * 	7, 8 - after end of requirement text
		 * -1 keeps the current state, -2 returns to state 0; in both cases
		 * the token is handled as plain paragraph text.
		 */
		// State transition table
		int[][] stt = new int[LexicalType.values().length][5];
		// Text is limited only when no END_TEXT marker is set. Requirement text then moves to
		// state 7, and the next paragraph returns to state 0, so one text paragraph is kept per
		// requirement.
		boolean opMaxText = project.getBooleanProperty(ProjectProperties.OPTION_LIMITTEXT) && project.getStringProperty(ProjectProperties.END_TEXT).isEmpty();
		int contentrole = opMaxText ? 7 : 5; // State of requirement content.
		// With OPTION_NOTITLE set, a statement enters state 2, where the next paragraph becomes
		// the title. Otherwise it enters state 3, and paragraphs go straight to the text.
		int titlerole = project.getBooleanProperty(ProjectProperties.OPTION_NOTITLE) ? 2 : 3;
		// This is 0 only when stopping on a new section is off and END_TEXT is set; sections then
		// keep the state and the END_TEXT marker ends the text.
		int sectionrole = !project.getBooleanProperty(ProjectProperties.OPTION_STOP_ON_NEW_SECTION) && !project.getStringProperty(ProjectProperties.END_TEXT).isEmpty() ? 0 : 1;
		
		stt[LexicalType.LEXICAL_STATEMENT.ordinal()] = new int[] {titlerole, titlerole, titlerole, titlerole, titlerole, // stt[S]=titlerole
				titlerole, titlerole, titlerole, titlerole};
		// END_TEXT closes requirement text (states 2 to 6) by moving to state 7; in state 1 and
		// after the end it is read as plain text.
		stt[LexicalType.LEXICAL_ENDTEXT.ordinal()] = new int[] {0, -1, 7, 7, 7 // end of requirements text
				, 7, 7, -1, -1};
		stt[LexicalType.LEXICAL_LEAF.ordinal()] = new int[] {-1, -1, 3, 3, 3
				, 7, 7, 7, 7};
		stt[LexicalType.LEXICAL_DELETED.ordinal()] = new int[] {-1, -1, 3, 3, 3
				, 7, 7, 7, 7};
		stt[LexicalType.LEXICAL_VERSION_STAT.ordinal()] = new int[] {-1, -1, 3, 3, 3, 7, 7, 7, 7};
		stt[LexicalType.LEXICAL_CUSTOM_STAT.ordinal()] = new int[] {-1, -1, 3, 3, 3, 7, 7, 7, 7};
		int sectionrole2 = (sectionrole != 0 ? 0 : -1); // 0, if parsing stops at a new section, otherwise -1
		stt[LexicalType.LEXICAL_SECTION.ordinal()] = new int[] { sectionrole2 , sectionrole2, sectionrole2, sectionrole2, sectionrole2,
				sectionrole2, sectionrole2, sectionrole2, sectionrole2};
		stt[LexicalType.LEXICAL_PARAGRAPH.ordinal()] = new int[] {0, 0, 3, contentrole, contentrole, contentrole, contentrole // requirement description parsing
				, -2, -2};
		// Links are accepted only after the title (states 3 to 8); in states 0 to 2 they stay
		// plain text.
		stt[LexicalType.LEXICAL_LINKED.ordinal()] = new int[] {-1, -1, -1, 3, 3, 5, 5, 7, 7};

		// Coverage
		stt[LexicalType.LEXICAL_COVERAGE.ordinal()] = new int[] {1, 1, 6, 4, 4, 6, 6, 8, 8};
		// Coverage attributes are accepted only right after a coverage (states 1, 4, 6, 8); in
		// state 7 the -2 ends the requirement and the token becomes text.
		stt[LexicalType.LEXICAL_PARTIAL_COVER.ordinal()] = new int[] {-1, 1, -1, -1, 4, -1, 6, -2, 8};
		stt[LexicalType.LEXICAL_UNCOVERED.ordinal()] = new int[] { -1, 1, -1, -1, 4, -1, 6, -2, 8};
		stt[LexicalType.LEXICAL_NACOVERED.ordinal()] = new int[] { -1, 1, -1, -1, 4, -1, 6, -2, 8};
		stt[LexicalType.LEXICAL_CUSTOM_COV.ordinal()] = new int[] {-1, 1, -1, -1, 4, -1, 6, -2, 8};
		stt[LexicalType.LEXICAL_VERSION_COVER.ordinal()] = new int[] {-1, 1, -1, -1, 4, -1, 6, -2, 8};
		int state = 0;

		// Number of processed tokens.
		int nrProcessed = 0;
		// Reset values..
		currentRequirement = null;
		// These fields live on the instance and are reset per call, so one instance must not run
		// two parses at once.
		statementEmpty = false;
		currentStatement = null;
		// Current coverage description element
		CoverageMutable currentCoverage = null;
		boolean firstPart = true;
		// Filter statement titles and positions
		StatementFilter statementFilter = new StatementFilter(project);
		boolean optTitleFromNextLine = project.getBooleanProperty(ProjectProperties.OPTION_TITLENEXTLINE);
		boolean isFullSyntax = currentFile.getParsingMode().equals(PARSINGMODE.SYNTAX_FULL);
		// Single-statement requirement collecting free text, for parsing mode SYNTAX_FULL
		RequirementMutable plainRequirement = null;
		PositionInterface currentPosition2;
		LambdaCounter counter2 = new LambdaCounter();
		do {
			// LEXICAL
			final LexicalToken lext = lex.nextToken(reader2, state);
			// A null token ends the input; the loop has no other exit.
			if (lext == null)
				break;
			logger.debug(lext.toString());
			// POSITION
			currentPosition2 = lext.getPosition();

			// nrProcessed counts only tokens that reach the table, so notes appear at counts 0,
			// 32, 64; filtered tokens arriving at such a count repeat the note.
			if (currentPosition2 == null || (nrProcessed % 32) != 0) {
				// Progress is reported every 32nd token only.
			} else {
				progress.noteOnSameLine(StringUtils.abbreviate(String.format(Messages.getString("Parser.0"), currentPosition2), 70)); //$NON-NLS-1$
			}
			// Skip statements matching position or style filters
			if (statementFilter.matchesPosition(currentPosition2) ||
					statementFilter.matchesStyleName(lext.getText().getStyleName())) {
				logger.debug("> Filtered"); //$NON-NLS-1$
				continue;
			}
			// TEXT OBJECT
			String internal2 = lext.getTextString();
			boolean isEmptyString = StringHelper.isTrimEmpty(internal2);
			// Empty paragraph should not leave Context
			if (((lext.getType().equals(LexicalType.LEXICAL_PARAGRAPH) && state != 2) && isEmptyString) ||
					(optTitleFromNextLine && state == 2 && isEmptyString)) {
				// Do not call state machine but continue
				continue;
			}
			nrProcessed++;
			// state is always 0 to 8 here and is the column of the table.
			int next = stt[lext.getType().ordinal()][state];
			// If state transition forbidden -- lex analyzer found part of
			// string equal to token, return String.
			if (next == -1 || next == -2) {
				lext.setType(LexicalType.LEXICAL_PARAGRAPH);
				if (lext.getRaw() != null) {
				lext.setText(lext.getRaw());
				internal2 = lext.getTextString();
				isEmptyString = StringHelper.isTrimEmpty(internal2);
			}
			// -1 keeps the state; -2 returns to 0, which also flushes the statement below.
			next = (next == -1) ? state : 0;
			}
			switch (lext.getType()) {
			case LEXICAL_STATEMENT: // new requirement
				// flush previous statement info..
				flushStatement();
				// requirement has been found?
				currentRequirement = currentMuteBranch.getRequirementMutableByID(internal2);
				if (currentRequirement == null) {
					currentRequirement = OutFactory.getInstance().createRequirement(internal2);
					currentMuteBranch.putRequirement(currentRequirement);
				}
				// Statement tokens must carry raw text; empty raw text means no title was given,
				// which only HEADING and SYNTAX_FULL files are expected to produce.
				statementEmpty = lext.getRaw().isEmpty();
				assert (!statementEmpty || (currentFile.getParsingMode() == PARSINGMODE.HEADING) || (currentFile.getParsingMode() == PARSINGMODE.SYNTAX_FULL));
				currentStatement = currentPosition2;
				// Each statement adds its position; the reset of firstPart makes its first text
				// paragraph start with "+" when earlier statements already left text.
				currentRequirement.addStatement(currentStatement);
				// Requirement title
				firstPart = true;
				break;
			case LEXICAL_LEAF:
				// Statement attributes are dropped when no requirement is open.
				if (currentRequirement != null) {
					currentRequirement.setLeaf();
				}
				break;
			case LEXICAL_DELETED:
				if (currentRequirement != null) {
					currentRequirement.setDeleted();
				}
				break;
			case LEXICAL_VERSION_STAT:
				if (currentRequirement != null) {
					currentRequirement.setVersion(internal2);
				}
				break;
			case LEXICAL_CUSTOM_STAT:
				if (currentRequirement != null) {
					RequirementFormatter.setStatementTag(currentRequirement, lext.getReference(), internal2);
				}
				break;
			case LEXICAL_LINKED:
				if (currentRequirement != null) {
					// Find requirement, get its structure
					RequirementMutable refedReq = currentMuteBranch.getRequirementMutableByID(internal2);
					if (refedReq == null) {
						RequirementMutable newref = OutFactory.getInstance().createRequirement(internal2);
						currentMuteBranch.putRequirement(newref);
						refedReq = newref;
					}
					// Linked requirement processed.
					currentRequirement.addLinked(refedReq);
				}
				break;
			case LEXICAL_COVERAGE: // Coverage SID has been found
			{
				// Find requirement by its name, create it if missing, put to tree
				RequirementMutable covReq = currentMuteBranch.getRequirementMutableByID(internal2);
				// A requirement created here has no statement until a statement with this ID is
				// parsed.
				if (covReq == null) {
					final RequirementMutable newref = OutFactory.getInstance().createRequirement(internal2);
					currentMuteBranch.putRequirement(newref);
					covReq = newref;
				}
				// Coverage position is saved for additional check of coverage
				// link
				currentCoverage = OutFactory.getInstance().createCoverage(currentPosition2);
				covReq.addCoverage(currentCoverage);
				// Coverage found outside a requirement (states 0 and 1) has no parent.
				if (currentRequirement != null) {
					currentCoverage.setParentRequirement(currentRequirement);
				}
			}
			break;
			case LEXICAL_PARTIAL_COVER:
				// Status tokens with no open coverage are ignored.
				if (currentCoverage != null) {
					currentCoverage.setStatus(COVERAGETYPE.PARTIAL, lext.getIndex());
				}
				break;
			case LEXICAL_VERSION_COVER:
				if (currentCoverage != null) {
					currentCoverage.setVersion(internal2);
				}
				break;
			case LEXICAL_CUSTOM_COV:
				if (currentCoverage != null) {
					RequirementFormatter.setCoverageTag(currentCoverage, lext.getReference(), internal2);
				}
				break;
			case LEXICAL_NACOVERED:
				if (currentCoverage != null) {
					currentCoverage.setStatus(COVERAGETYPE.NOT_APPLICABLE, lext.getIndex());
				}
				break;
			case LEXICAL_UNCOVERED:
				if (currentCoverage != null) {
					currentCoverage.setStatus(COVERAGETYPE.UNCOVERED, lext.getIndex());
				}
				break;
			case LEXICAL_PARAGRAPH: // requirement text or title has been found
			{
				// Empty paragraphs that get this far (state 2, or raw text of a rejected token)
				// change nothing.
				if (!isEmptyString) { // normal handling
					switch (state) {
					case 2: // title statement
					{
						// State 2 is reached only through a statement, so currentRequirement is
						// set. A title matching a title filter withdraws this statement, and the
						// requirement too when nothing else refers to it. Later title parts are
						// joined with " + ".
						if (currentStatement != null && statementFilter.matchesText(internal2)) {
							currentRequirement.removeStatement(currentStatement);
							if (!currentRequirement.hasStatement() && !currentRequirement.hasCoverage()) {
								currentMuteBranch.removeRequirement(currentRequirement);
							}
						} else if (currentRequirement.getTitle().isEmpty()) {
							currentRequirement.setTitle(StringHelper.trim(internal2));
						} else {
							currentRequirement.appendTitle(" + ", StringHelper.trim(internal2));
						}
					}
					break;
					case 6:
					case 5: // Requirement text
					case 4: // requirement text
					case 3: {
						// States 3 to 6 only follow a statement, so currentRequirement is set
						// here.
						StringExtMutable complexText = currentRequirement.getComplexText();
						StringExtMutable addText = lext.getText();
						assert (addText.length() > 0);
						// Separate the first part of a new statement from existing text
						if (complexText.isEmpty() == false && firstPart) {
							appendComplexText(complexText, OutFactory.getInstance().createStringExt("+"));
						}
						appendComplexText(complexText, addText);
						firstPart = false;
					}
					break;
					// Part of freestyle requirement document
					default:
						// States 0, 1, 7 and 8 hold free text; only SYNTAX_FULL files turn it into
						// requirements.
						if (!isFullSyntax)
							break;
						if (plainRequirement == null)
						{
							// A requirement with this ID but no statement yet, as created by a
							// coverage, is reused.
							String id = uniqueRequirementId(currentFile, currentMuteBranch, counter2, currentPosition2);
							plainRequirement = (RequirementMutable)currentMuteBranch.getRequirementByID(id);
							if (plainRequirement == null)
								plainRequirement = OutFactory.getInstance().createRequirement(id);
							plainRequirement.addStatement(currentPosition2);
							plainRequirement.getComplexText().append(lext.getText());
						} else {
							appendComplexText(plainRequirement.getComplexText(), lext.getText());
						}
					break;
					}
				}
			}
			break;
			case LEXICAL_SECTION:
			case LEXICAL_ENDTEXT:
				break;
			default:
				assert (false); // cannot happen.
			}
		// Runs after every processed token. Any non-paragraph token, a page change, or more than
		// 2000 collected characters at a line break stores the free-text requirement. For example,
		// 2001 characters ending at a new line start a new one.
		if (plainRequirement != null) {
			final RequirementMutable pr = plainRequirement;
			final ReaderText rd = reader2;
			PositionInterface lastStmnt = pr.getLastStatement();
			PositionInterface currentPos = rd.getPosition();
			// With page positions a new page ends the requirement, otherwise a new line after long text
			boolean isEndpage = (lastStmnt != null && lastStmnt instanceof PagePosition && currentPos != null)
				? ((PagePosition)lastStmnt).getPage() != ((PagePosition)currentPos).getPage()
				: pr.getComplexText().length() > 2000 && rd.isNewLine();
			if (lext.getType() == LexicalType.LEXICAL_PARAGRAPH && !isEndpage) {
				// Means it is the same paragraph of the text, so it is the one Requirement
			} else {
				// Do not handle new paragraph as continuation of
				// requirement text. This may be link or any other valiable
				// structure except SID.
				currentMuteBranch.putRequirement(plainRequirement);
				plainRequirement = null;
			}
		}
			// Reset current requirement after successful processing of Coverage/Linked
			if (state != 0 && next == 0) {
				// Returning to state 0 from a requirement or coverage flushes the statement and
				// drops the coverage, so later tokens cannot change them.
				flushStatement();
				currentCoverage = null;
			}
			state = next;
		} while (true);
		// End cycle.
		if (plainRequirement != null) {
			// Free text still being collected at the end of input is stored here.
			currentMuteBranch.putRequirement(plainRequirement);		
		}

		// Tokens that were filtered or skipped as empty paragraphs are not counted.
		return nrProcessed;
	}

	/**
	 * Finish the current statement. A requirement from an empty statement without
	 * text, whose title is shorter than 100 characters and has no punctuation,
	 * is marked as leaf.
	 */
	private void flushStatement() {
		// Example: the title "Scope of work." has "." after the first word and is not a leaf;
		// "Scope" alone is, when there is no text.
		if (statementEmpty && currentRequirement != null && currentRequirement.getText().isEmpty() &&
				(currentRequirement.getTitle().length() < 100) && !hasTitlePunctuation(currentRequirement.getTitle()))
		{
		    // Statement empty, no description -- denote as leaf rqmt, without description
		    currentRequirement.setLeaf();
		}
        // The current statement is always cleared, even when the leaf test fails.
        statementEmpty = false;
        currentRequirement = null;
        currentStatement = null;
		return;
	}

	// Return true if string includes "." or "," after its first word
	private static boolean hasTitlePunctuation(String s2)
	{
		// Example: "1.2 Scope" checks only "Scope" and gives false; without a space the whole
		// string is checked.
		int k = s2.indexOf(' ');
		String s3 = (k >= 0 ? s2.substring(k+1) : s2);
		return StringUtils.containsAny(s3, new char[] {'.', ','});
	}
	
	/**
	 * IDs are the file's getID3() followed by the section ID. The first free-text requirement of a
	 * section takes the bare ID. A second one renames the first to "#1" and numbers itself from
	 * the counter. An existing ID with no statement, made by a coverage, is taken over and the
	 * counter reset.
	 */
	private static String uniqueRequirementId(ReqFile currentFile, OutputMutable currentMuteBranch2, LambdaCounter counter2, PositionInterface position)
	{
		String sectionID = position.getSectionID();
		String numberedID = new StringBuilder(currentFile.getID3()).append(sectionID).append("#1").toString();
		Requirement r1 = currentMuteBranch2.getRequirementByID(numberedID);
		if (r1 != null && r1.getFirstStatement() == null) {
			assert(r1.getCoverages().size() > 0);
			counter2.reset();
			return numberedID;
		}
		String uniqueID = new StringBuilder(currentFile.getID3()).append(sectionID).toString();
		Requirement r2 = currentMuteBranch2.getRequirementByID(uniqueID);
		if (r2 != null && r2.getFirstStatement() == null) {
			assert(r2.getCoverages().size() > 0);
			counter2.reset();
			return uniqueID;
		}
		boolean plainExists = r2 != null;
		boolean numberedExists = r1 != null;
		if (!plainExists && !numberedExists) {
			counter2.reset();
			counter2.inc();
			return uniqueID;
		}
		if (plainExists && !numberedExists) {
			// The existing requirement of the section becomes "#1"
			currentMuteBranch2.renameRequirement(uniqueID, numberedID);
			counter2.reset();
			counter2.inc();
		}
		String nextID;
		// Numbering continues from the counter of earlier calls in this file; an ID held only by a
		// statement-less requirement ends the search.
		do {
			nextID = new StringBuilder(currentFile.getID3()).append(sectionID).append('#').append(counter2.inc()).toString();
		} while (currentMuteBranch2.getRequirementByID(nextID) != null && currentMuteBranch2.getRequirementByID(nextID).getFirstStatement() != null);
		return nextID;
	}
	
	/**
	 * Example: "abc" plus "def" gives "abc def", while "abc\n" plus "def" adds no space.
	 */
	private static void appendComplexText(StringExtMutable s2, StringExtMutable addText)
	{
		if (addText.isEmpty() == false)  {
			// A leading newline is dropped only into empty text, so the text never starts with a
			// line break.
			if (s2.isEmpty() == true &&
					addText.charAt(0) == '\n') {
				s2.appendText(addText, 1, 131072);
			} else {
				// Separate the appended text by a space unless either side is blank
				if (s2.isEmpty() == false &&
					StringHelper.isBlank(s2.charAt(s2.length()-1)) == false &&
					StringHelper.isBlank(addText.charAt(0)) == false)
					s2.append(' ');
				s2.appendText(addText, 131072);
			}
		}
	}

}
