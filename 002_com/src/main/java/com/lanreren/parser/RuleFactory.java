/*
 * Builds the ordered list of lexical rules that the requirement parser applies to one file,
 * choosing them by parsing mode and filling them with tag strings and patterns read from the
 * project settings. The constructor stores the mode and settings and reads the advanced-regexp
 * option once into coverageFlag, which is passed to every rule that works with the requirement
 * prefix. createRules first adds the mode-specific statement rules, then the coverage, section,
 * partial, uncovered, not-applicable and coverage-version rules shared by the other modes, and
 * finally the custom tag rules if the CustomizeTags feature is available. DATABASE mode is
 * rejected with IllegalStateException.
 */
package com.lanreren.parser;

import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.error.AppException;
import com.lanreren.licensing.ProductFeature;
import com.lanreren.persistence.Requirement2;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.pattern.rule.CellLiteralRule;
import com.lanreren.pattern.rule.LiteralRule;
import com.lanreren.parser.rule.MatchPatternRule;
import com.lanreren.pattern.rule.ScanLineRule;
import com.lanreren.pattern.rule.ScanPatternRule;
import com.lanreren.pattern.rule.ScanToLineEndRule;
import com.lanreren.pattern.rule.ScanUntilLiteralRule;
import com.lanreren.pattern.rule.ScanUntilMatchRule;
import com.lanreren.pattern.rule.SkipWhitespaceRule;

/**
 * Creates {@link RuleList}s for Requirement Parsing with {@link RequirementParser}.
 * 
 * Supported modes
 * - Syntax mode: Requirements must have start and end tags
 * - Headings mode: Headings are interpreted as requirements
 * - Database mode is not supported here
 */
public class RuleFactory
{
	/** Mode for which the rules are currently created */
	private PARSINGMODE mode;
	
	/** Settings for the requirement extraction */
	private ReqProject settings;

	/** Defines how to parse requirement IDs */
	private boolean coverageFlag;
	
	/**
	 * Initializes the RuleFactory.
	 * @param settings Configuration options and requirement-tags
	 * @param mode Generate rules for which parsing mode
	 * @throws AppException General error
	 */
	public RuleFactory(ReqProject settings, PARSINGMODE mode) throws AppException
	{
		this.mode = mode;
		this.settings = settings;
		// Read once here, so a later change to this setting does not reach rules built by this
		// factory.
		coverageFlag = this.settings.getBooleanProperty(ProjectProperties.OPTION_ADVREGEXP);
	}
	
	/**
	 * Creates the rules for a file.
	 * @param file File to analyze
	 * @return List of rules
	 * @throws AppException General error
	 */
	final RuleList createRules(ReqFile file) throws AppException
	{
		RuleList rules = new RuleList();
		String versionPattern;
		// The standard pattern has three alternatives: the literal DELETED, a token starting with
		// v, V or a digit and followed by letters, digits, dots, hyphens or spaces, or exactly six
		// characters from A-Z and 2-7. For example, "v1.2" and "3.0-beta" match the second
		// alternative, while "abc" fails all three.
		if (!settings.getBooleanProperty(ProjectProperties.OPTION_EXTENDED_VERSION))
		{
			final String stdVersionPattern = "(?:v|V|\\d)[0-9a-zA-Z.\\- ]*";
			final String vbaIdPattern = "[A-Z2-7]{6}";
			final String deletedVersionPattern = "DELETED";
			versionPattern = deletedVersionPattern + "|" + stdVersionPattern + "|" + vbaIdPattern;
		}
		else
			versionPattern = "[0-9a-zA-Z.\\- ]+"; // extended version numbers
		
		// Mode specific rules
		switch (mode)
		{
		// SYNTAX_FULL falls through and gets exactly the same statement rules as SYNTAX.
		case SYNTAX_FULL:
		case SYNTAX:
			rules.add(new DelimitedRule(settings.getStringProperty(ProjectProperties.BEGIN_STATEMENT), settings.getStringProperty(ProjectProperties.END_STATEMENT),
					LexicalType.LEXICAL_STATEMENT, settings.getStringProperty(ProjectProperties.REQ_PREFIX), coverageFlag));
			rules.add(new SequenceRule(LexicalType.LEXICAL_ENDTEXT).addPart(new MatchPatternRule(settings.getStringProperty(ProjectProperties.END_TEXT), false)));
			rules.add(new SequenceRule(LexicalType.LEXICAL_LEAF).addPart(new LiteralRule(settings.getStringProperty(ProjectProperties.LEAF))));
			// A version statement is the version tag, optional whitespace, then text matching
			// versionPattern. The linked rule has the same shape but scans with the requirement
			// prefix and coverageFlag.
			rules.add(new SequenceRule(LexicalType.LEXICAL_VERSION_STAT)
				.addPart(new LiteralRule(settings.getStringProperty(ProjectProperties.VERSION_STAT_TAG))).addPart(new SkipWhitespaceRule()).addPart(new ScanPatternRule(versionPattern, true)));
			rules.add(new SequenceRule(LexicalType.LEXICAL_DELETED).addPart(new MatchPatternRule(settings.getStringProperty(ProjectProperties.DELETED), false)));
			rules.add(new SequenceRule(LexicalType.LEXICAL_LINKED)
				.addPart(new LiteralRule(settings.getStringProperty(ProjectProperties.LINKED_TAG))).addPart(new SkipWhitespaceRule()).addPart(new ScanPatternRule(settings.getStringProperty(ProjectProperties.REQ_PREFIX), coverageFlag)));
			break;
		case HEADING:
			// The file argument is used only in this mode, to seed the heading rule.
			rules.add(new HeadingRule(file.getID3()));
			break;
		case DATABASE:
			// Throws before any shared rule is added, so no list is ever returned for DATABASE.
			throw new IllegalStateException();
		case AUTO:
		// These modes get no statement rules, but they still receive the coverage and custom cover
		// rules below.
		case NONE:
			break; // no rules
		default:
			assert false;
		}

		// full coverage syntax
		rules.add(new CoverageRule(settings.getStringProperty(ProjectProperties.BEGIN_COVER), settings.getStringProperty(ProjectProperties.END_COVER),
				LexicalType.LEXICAL_COVERAGE, settings.getStringProperty(ProjectProperties.REQ_PREFIX), coverageFlag));

		// short coverage syntax
		rules.add(new RequirementIdRule(settings.getStringProperty(ProjectProperties.BEGIN_COVER),
				settings.getStringProperty(ProjectProperties.END_COVER), LexicalType.LEXICAL_COVERAGE, coverageFlag));

		// a new chapter
		rules.add(new SectionStartRule());
	
		// Partial Coverage
		rules.add(new PatternRule(settings.getStringProperty(ProjectProperties.PARTIAL_COVER), LexicalType.LEXICAL_PARTIAL_COVER));

		// Uncovered
		rules.add(new PatternRule(settings.getStringProperty(ProjectProperties.UNCOVERED), LexicalType.LEXICAL_UNCOVERED));
		rules.add(new PatternRule(settings.getStringProperty(ProjectProperties.NACOVERED), LexicalType.LEXICAL_NACOVERED));	
		
		// Coverage versions
		String depictArg;
		// With an empty suffix, the version after the prefix is read with versionPattern.
		// Otherwise everything up to the suffix is taken as the version and the suffix itself is
		// consumed. For example, with suffix "]", the text between the prefix and "]" becomes the
		// version, whether or not it matches versionPattern.
		if ((depictArg = settings.getStringProperty(ProjectProperties.VERSION_COV_SUFFIX)).isEmpty())
			rules.add(new SequenceRule(LexicalType.LEXICAL_VERSION_COVER).addPart(new LiteralRule(settings.getStringProperty(ProjectProperties.VERSION_COV_PREFIX))).
				addPart(new SkipWhitespaceRule()).addPart(new ScanPatternRule(versionPattern, true)));
		else
			rules.add(new SequenceRule(LexicalType.LEXICAL_VERSION_COVER).addPart(new LiteralRule(settings.getStringProperty(ProjectProperties.VERSION_COV_PREFIX))).
				addPart(new ScanUntilLiteralRule(depictArg)).addPart(new LiteralRule(depictArg)));

		// Add custom rules

		if (ProductFeature.CustomizeTags.isAvailable())
		{
			// Custom tag rules are always appended after all built-in rules.
			addCustomRules(rules);
		}
	
		return rules;
	}
	
	
	/**
	 * Additionally adds custom rules defined in the configuration file.
	 * @param rules RuleList to modify
	 */
	private void addCustomRules(RuleList rules)
	{
		// Reassigned for each tag and added once per tag, so each tag gives one rule, in the order
		// the settings return the tags.
		SequenceRule rule = null;
		switch (mode)
		{
		case SYNTAX_FULL:
		case SYNTAX:
			// Custom statement tags become LEXICAL_CUSTOM_STAT rules, and only in the syntax
			// modes.
			for (Requirement2 fixed : settings.getStatTags()) {
				switch (fixed.getType()) {
				// The tag name is followed by the rest of its line as the value.
				case TEXT:
				case LIST:
					rule = new FormattedSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, fixed)
						.addPart(new LiteralRule(fixed.getName()))
						.addPart(new ScanToLineEndRule());
					break;
				// Statement tags alone have this case. The cover loop below has no CELL_TEXT
				// branch.
				case CELL_TEXT:
					rule = new FormattedSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, fixed)
						.addPart(new CellLiteralRule(fixed.getName()))
						.addPart(new ScanLineRule());
					break;
				case MULTILINE_TEXT:
					// With no closing identifier, the value is scanned by ScanUntilMatchRule. With
					// one, the value runs up to that identifier, which is then consumed as well.
					if (fixed.getIdentifier().isEmpty()) {
						rule = new FormattedSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, fixed)
							.addPart(new LiteralRule(fixed.getName()))
							.addPart(new ScanUntilMatchRule());
					}
					else {
						rule = new FormattedSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, fixed)
							.addPart(new LiteralRule(fixed.getName()))
							.addPart(new ScanUntilLiteralRule(fixed.getIdentifier()))
							.addPart(new LiteralRule(fixed.getIdentifier()));
					}
					break;
				// Only the tag name is matched. The value is its presence.
				case YESNO:
					rule = new FormattedSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, fixed)
						.addPart(new LiteralRule(fixed.getName()));
					break;
				default:
					assert false;
				}
				rules.add(rule);
			}
			break;
		case DATABASE:
			throw new IllegalStateException();
		case HEADING:
		case AUTO:
		case NONE:
			break; // no custom statement tags
		default:
			assert false;
		}
			// Cover tags are turned into LEXICAL_CUSTOM_COV rules in every mode that reaches this
			// point, HEADING, AUTO and NONE included. The rule shapes match the statement tags
			// above.
			for (Requirement2 cover : settings.getCoverTags()) {
				// cover custom tags
				switch (cover.getType()) {
				case TEXT:
				case LIST:
					rule = new FormattedSequenceRule(LexicalType.LEXICAL_CUSTOM_COV, cover)
						.addPart(new LiteralRule(cover.getName()))
						.addPart(new ScanToLineEndRule());
					break;
				case MULTILINE_TEXT:
					if (cover.getIdentifier().isEmpty()) {
						rule = new FormattedSequenceRule(LexicalType.LEXICAL_CUSTOM_COV, cover)
							.addPart(new LiteralRule(cover.getName()))
							.addPart(new ScanUntilMatchRule());
					}
					else {
						rule = new FormattedSequenceRule(LexicalType.LEXICAL_CUSTOM_COV, cover)
							.addPart(new LiteralRule(cover.getName()))
							.addPart(new ScanUntilLiteralRule(cover.getIdentifier()))
							.addPart(new LiteralRule(cover.getIdentifier()));
					}
					break;
				case YESNO:
					rule = new FormattedSequenceRule(LexicalType.LEXICAL_CUSTOM_COV, cover)
						.addPart(new LiteralRule(cover.getName()));
					break;
				default:
					assert false;
				}
				rules.add(rule);
			}
	}
}
