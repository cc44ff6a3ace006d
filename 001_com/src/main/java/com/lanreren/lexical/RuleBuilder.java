/*
 * Builds the rule list that the lexical engine runs, from the project settings, the parsing mode
 * and the flags given at construction. buildRules first picks a regex for version values. When
 * syntax checking is on, it then adds statement rules chosen by mode. It always adds coverage
 * rules, because coverageEnabled is set to true in the constructor and never changed. When the
 * CustomizeTags feature is available, it appends one FormatSequenceRule for each configured
 * statement tag or coverage tag. LineTextRule and UnitTextRule throw AppException when a pattern
 * cannot be built or the prefix is empty, and that exception passes out of buildRules.
 */
package com.lanreren.lexical;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.feature.Feature;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.error.AppException;
import com.lanreren.pattern.ExpressionPattern;
import com.lanreren.pattern.ExpressionSpanPattern;
import com.lanreren.pattern.FindLiteralPattern;
import com.lanreren.pattern.KeywordPattern;
import com.lanreren.pattern.LiteralPattern;
import com.lanreren.pattern.ReadToEndPattern;
import com.lanreren.pattern.ReadToLinePattern;
import com.lanreren.pattern.ReadUntilPattern;
import com.lanreren.pattern.SkipSpacesPattern;
import com.lanreren.project.file.PropertyDefinition2;

/**
 * Generates lexical rules depending on parsing mode.
 */
public final class RuleBuilder {

    /**
     * Read only by the two switch statements in buildRules, so it decides which syntax rules and
     * which statement custom tags are generated.
     */
    private PARSINGMODE mode;

    /**
     * Supplies every pattern string and both custom tag lists that buildRules uses.
     */
    private ReqProject settings;
    /**
     * Passed to the regex-based rules; in LineTextRule and UnitTextRule a true value also turns
     * off cutting the tagged text at its first space.
     */
    private boolean ignoreCase;
    // lexer generates syntax rules
    private boolean syntaxEnabled;
    // lexer generates coverage rules (always on)
    private boolean coverageEnabled;

    public RuleBuilder(ReqProject p_settings3, PARSINGMODE mode, boolean checksyntax,
            boolean checkcoverage) throws AppException {
        this.mode = mode;
        this.settings = p_settings3;
        this.syntaxEnabled = checksyntax;
        this.coverageEnabled = true;
        // Read once here, so a later change to optionAdvRegexp does not affect the rules this
        // builder produces.
        ignoreCase = settings.getBoolean2(StandardProperties.optionAdvRegexp);
    }

    /**
     * Generates rules for lexical engine depending on type of parsing mode and
     * settings.
     *
     * @param file
     *            file directive to be used (by heading rule)
     * @return list containing generated rules
     * @throws AppException
     */
    final TokenizerList buildRules(final ReqFile file) throws AppException {
        // Rules are appended in the exact order of the add calls below.
        final TokenizerList list = new TokenizerList();

        // retrieve format for version value
        String versionFormat;
        // With extended versions on, any run of letters, digits, dots, hyphens and spaces is
        // accepted. Otherwise a value must be DELETED, start with v, V or a digit, or be exactly
        // six characters from A-Z or 2-7. For example, "1.0 beta" passes through the digit branch,
        // but "beta" does not.
        if (settings.getBoolean2(StandardProperties.optionExtendedVersion)) {
            versionFormat = "[0-9a-zA-Z.\\- ]+";
        } else {
            versionFormat = "DELETED|(?:v|V|\\d)[0-9a-zA-Z.\\- ]*|[A-Z2-7]{6}";
        }
        // requirements syntax rules depending on parsing mode
        if (syntaxEnabled) {
            // SYNTAX falls through to SYNTAX_FULL, so both modes get the same six rules. DATABASE
            // is rejected outright while syntax checking is on.
            switch (mode) {
            case DATABASE:
                throw new IllegalStateException();
            case SYNTAX:
                // no break;
            case SYNTAX_FULL: {
                // reqPrefix becomes the tag pattern of UnitTextRule; an empty or invalid reqPrefix
                // makes the constructor throw AppException.
                list.add(new UnitTextRule(settings.getString2(StandardProperties.beginStatement),
                        settings.getString2(StandardProperties.endStatement),
                        LexicalType.LEXICAL_STATEMENT,
                        settings.getString2(StandardProperties.reqPrefix), ignoreCase));
                // The end text is matched with case-sensitivity forced on (false), whatever
                // ignoreCase holds.
                list.add(new SequenceRule(LexicalType.LEXICAL_ENDTEXT).addRule(new ExpressionPattern(
                        settings.getString2(StandardProperties.endText), false)));
                list.add(new SequenceRule(LexicalType.LEXICAL_LEAF)
                        .addRule(new LiteralPattern(settings.getString2(StandardProperties.leaf))));
                // A version statement is the literal tag, optional spaces, then a value that must
                // fit versionFormat.
                list.add(new SequenceRule(LexicalType.LEXICAL_VERSION_STAT)
                        .addRule(new LiteralPattern(
                                settings.getString2(StandardProperties.versionStatTag)))
                        .addRule(new SkipSpacesPattern())
                        .addRule(new ExpressionSpanPattern(versionFormat, true)));
                list.add(new SequenceRule(LexicalType.LEXICAL_DELETED).addRule(new ExpressionPattern(
                        settings.getString2(StandardProperties.deleted), false)));
                // A link is the linked tag followed, after spaces, by a requirement id that
                // matches the same reqPrefix pattern as statements.
                list.add(new SequenceRule(LexicalType.LEXICAL_LINKED)
                        .addRule(new ExpressionPattern(
                                settings.getString2(StandardProperties.linkedTag), ignoreCase))
                        .addRule(new SkipSpacesPattern())
                        .addRule(new ExpressionSpanPattern(
                                settings.getString2(StandardProperties.reqPrefix), ignoreCase)));

            }
                break;
            // The file argument is read only in this branch, to give the ChapterRule its id.
            case HEADING: {
                list.add(new ChapterRule(file.getID3()));
            }
                break;
            // AUTO and NONE add no statement rules here, but coverage rules below are still added.
            case AUTO:
                // do nothing
                break;
            case NONE:
                // do nothing
                break;
            // Reached only for a PARSINGMODE constant that none of the cases above handles.
            default:
                throw new UnsupportedOperationException("Unsupported mode: " + mode.toString());
            }
        }

        // coverage pattern: general mode
        if (coverageEnabled) {
            // The same begin/end cover patterns feed two rules. LineTextRule also needs reqPrefix
            // and keeps its match within one line, while DelimitedRule takes no prefix.
            list.add(new LineTextRule(settings.getString2(StandardProperties.beginCover),
                    settings.getString2(StandardProperties.endCover), LexicalType.LEXICAL_COVERAGE,
                    settings.getString2(StandardProperties.reqPrefix), ignoreCase));
            list.add(new DelimitedRule(settings.getString2(StandardProperties.beginCover),
                    settings.getString2(StandardProperties.endCover), LexicalType.LEXICAL_COVERAGE,
                    ignoreCase));

            // Each RateRule ties one settings pattern to its own coverage LexicalType.
            list.add(new SectionRule());
            list.add(
                    new RateRule(settings.getString2(StandardProperties.partialCover), LexicalType.LEXICAL_FRAGMENT_COVER));
            list.add(new RateRule(settings.getString2(StandardProperties.uncovered),
                    LexicalType.LEXICAL_UNCOVERED));
            list.add(new RateRule(settings.getString2(StandardProperties.naCovered),
                    LexicalType.LEXICAL_NACOVERED));

            String suffix;
            // With no suffix, the version after the prefix must fit versionFormat. With a suffix,
            // any text up to the suffix is found and the suffix is then consumed, so the suffix
            // bounds the value instead of the format.
            if ((suffix = settings.getString2(StandardProperties.versionCovSuffix)).isEmpty()) {
                list.add(new SequenceRule(LexicalType.LEXICAL_VERSION_COVER)
                        .addRule(new LiteralPattern(
                                settings.getString2(StandardProperties.versionCovPrefix)))
                        .addRule(new SkipSpacesPattern())
                        .addRule(new ExpressionSpanPattern(versionFormat, true)));
            } else {
                list.add(new SequenceRule(LexicalType.LEXICAL_VERSION_COVER)
                        .addRule(new LiteralPattern(
                                settings.getString2(StandardProperties.versionCovPrefix)))
                        .addRule(new FindLiteralPattern(suffix)).addRule(new LiteralPattern(suffix)));
            }
        }
        // custom rules

        if (Feature.CustomizeTags.isAvailable()) {
            // statement level custom tags
            if (syntaxEnabled) {
                // Case order differs from the first switch: AUTO falls into HEADING and both add
                // nothing, while SYNTAX_FULL falls into SYNTAX.
                switch (mode) {
                case DATABASE:
                    throw new IllegalStateException();
                case AUTO:
                    // do nothing
                case HEADING:
                    // do nothing
                    break;
                case SYNTAX_FULL:
                    // no break;
                case SYNTAX: {
                    // Each statement tag yields one rule whose start is the tag's default value.
                    // LIST and TEXT then read to the end, CELL_TEXT reads to the line end after a
                    // keyword match, and YESNO needs only the literal.
                    for (final PropertyDefinition2 tag : settings.getStatTags()) {
                        final SequenceRule rule;
                        switch (tag.getType()) {
                        case LIST:
                            // no break;
                        case TEXT:
                            rule = new FormatSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, tag)
                                    .addRule(new LiteralPattern(tag.getDefaultValue()))
                                    .addRule(new ReadToEndPattern());
                            break;
                        case CELL_TEXT:
                            rule = new FormatSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, tag)
                                    .addRule(new KeywordPattern(tag.getDefaultValue()))
                                    .addRule(new ReadToLinePattern());
                            break;
                        case YESNO:
                            rule = new FormatSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, tag)
                                    .addRule(new LiteralPattern(tag.getDefaultValue()));
                            break;
                        case MULTILINE_TEXT:
                            // An empty tag name means the body is read by ReadUntilPattern.
                            // Otherwise the name acts as a closing literal, which is first
                            // searched for and then consumed.
                            if (tag.getName().isEmpty()) {
                                rule = new FormatSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, tag)
                                        .addRule(new LiteralPattern(tag.getDefaultValue()))
                                        .addRule(new ReadUntilPattern());
                            } else {
                                rule = new FormatSequenceRule(LexicalType.LEXICAL_CUSTOM_STAT, tag)
                                        .addRule(new LiteralPattern(tag.getDefaultValue()))
                                        .addRule(new FindLiteralPattern(tag.getName()))
                                        .addRule(new LiteralPattern(tag.getName()));
                            }
                            break;
                        // One tag of an unhandled type stops the whole build with
                        // UnsupportedOperationException.
                        default:
                            throw new UnsupportedOperationException(
                                    "Unsupported type: " + tag.getType().toString());
                        }
                        list.add(rule);
                    }
                }
                    break;
                case NONE:
                    // do nothing
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported mode: " + mode.toString());
                }
            }

            // coverage level custom tags
            if (coverageEnabled) {
                // The same mapping as for statement tags, but with no CELL_TEXT case, so a
                // coverage tag of that type reaches the default branch and throws.
                for (final PropertyDefinition2 tag : settings.getCoverTags()) {
                    final SequenceRule rule;
                    switch (tag.getType()) {
                    case LIST:
                        // no break;
                    case TEXT:
                        rule = new FormatSequenceRule(LexicalType.LEXICAL_CUSTOM_COV, tag)
                                .addRule(new LiteralPattern(tag.getDefaultValue()))
                                .addRule(new ReadToEndPattern());
                        break;
                    case YESNO:
                        rule = new FormatSequenceRule(LexicalType.LEXICAL_CUSTOM_COV, tag)
                                .addRule(new LiteralPattern(tag.getDefaultValue()));
                        break;
                    case MULTILINE_TEXT:
                        if (tag.getName().isEmpty()) {
                            rule = new FormatSequenceRule(LexicalType.LEXICAL_CUSTOM_COV, tag)
                                    .addRule(new LiteralPattern(tag.getDefaultValue()))
                                    .addRule(new ReadUntilPattern());
                        } else {
                            rule = new FormatSequenceRule(LexicalType.LEXICAL_CUSTOM_COV, tag)
                                    .addRule(new LiteralPattern(tag.getDefaultValue()))
                                    .addRule(new FindLiteralPattern(tag.getName()))
                                    .addRule(new LiteralPattern(tag.getName()));
                        }
                        break;
                    default:
                        throw new UnsupportedOperationException(
                                "Unsupported type: " + tag.getType().toString());
                    }
                    list.add(rule);
                }
            }
        }
        // Possibly empty of syntax rules, but never of coverage rules, since coverageEnabled is
        // always true.
        return list;
    }

}
