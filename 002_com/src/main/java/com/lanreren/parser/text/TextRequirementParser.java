/*
 * Parses plain text in AUTO mode: detects the language once, then walks the reader line by line,
 * skipping lines the statement filter matches and splitting the rest into sentences. Each
 * non-blank sentence becomes a requirement with a generated ID, its text, the detected language,
 * the position of the sentence start and, when NLP analysis gives a result, priority and
 * probability tags. Returns the number of requirements created.
 */
package com.lanreren.parser.text;

import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementPrint;
import com.lanreren.core.StandardTags;
import com.lanreren.error.AppException;
import com.lanreren.core.messages.Messages;
import com.lanreren.persistence.Requirement2;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.nlp.LanguageIdentifier;
import com.lanreren.nlp.NlpFactory;
import com.lanreren.nlp.RequirementIdentifier;
import com.lanreren.nlp.SentenceIdentifier;
import com.lanreren.nlp.lang.LanguageEnum;
import com.lanreren.parser.ParsingStrategy;
import com.lanreren.parser.StatementFilter;
import com.lanreren.readers.TextExtractor;
import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.gui.ProgressManager;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses text documents
 */
public class TextRequirementParser implements ParsingStrategy {
    private static final Logger log = LoggerFactory.getLogger(TextRequirementParser.class);

    /**
     * Parse text-like requirement inputs
     *
     * @param reader   the input
     * @param file     input description
     * @param mutable  output
     * @param project  Requirement Checker configuration
     * @param progress activity
     * @throws IOException       on read errors
     * @throws AppException on off-cycle program errors
     */
    @Override
    public final int process(final Reader reader, final ReqFile file,
                             final OutputMutable mutable, final ReqProject project,
                             final ProgressManager progress)
            throws IOException, AppException {
        int result = 0;

        if (!file.getParsingMode().equals(PARSINGMODE.AUTO))
            throw new IllegalArgumentException();
        if (!(reader instanceof ReaderText))
            throw new IllegalArgumentException();

        // Both attributes are made sure to exist on the project up front so their titles can name
        // the computed tags.
        Requirement2 priorityAttribute = StandardTags.getOrCreatePriorityAttribute(project);
        Requirement2 probabilityAttribute = StandardTags.getOrCreateProbabilityAttribute(project);

        ReaderText textReader = (ReaderText) reader;
        // Detection runs once on the text from see(4096), and the result applies to every
        // statement in the file.
        LanguageEnum language = LanguageIdentifier.detect(textReader.see(4096).toString());
        log.debug("Detected language {}", language.toString());

        StatementFilter textFilter = new StatementFilter(project);
        RequirementIdentifier requirementDetector = NlpFactory.createRequirementIdentifier(language);
        SentenceIdentifier sentenceDetector = NlpFactory.createSentenceIdentifier();

        while (!textReader.eof()){
            // Each line is the unit filtered and split; it is consumed at the end of the loop in
            // both branches, so the loop always advances.
            CharSequence line = textReader.seeLine(); // best guess for the minimum parseable region
            if (textReader.getPosition() != null)
                progress.noteOnSameLine(StringUtils.abbreviate(String.format(
                        Messages.getString("Parser.0"), textReader.getPosition()), 70));
            // Style filtering looks only at the character info at offset 0.
            CharInfo regionStyle = textReader.getCharInfoAt(0);
            if (textFilter.matchesPosition(textReader.getPosition())
                    || textFilter.matchesFontStyle(regionStyle)
                    || textFilter.matchesText(line.toString())) {
                log.debug("{}> Filtered", textReader.getPosition());
            } else {
                // Locations are flat start/end pairs, so [0, 12, 13, 40] yields two sentences: 0
                // to 12 and 13 to 40.
                List<Integer> locations = sentenceDetector.cutIcu(line, language);
                for (int i = 0; i < locations.size(); i += 2) {
                    StringExtMutable statement;
                    // Blank sentences are skipped and not counted.
                    if (StringUtils.isBlank(statement = TextExtractor.extractText(textReader, locations.get(i), locations.get(i + 1), true))) // ignore empty statements
                        continue;
                    result++;
                    /* create the ID component base */
                    String secondaryID = new RequirementPrint("", StringUtils.left(statement.toString(), 30), null).getPrintCode();
                    /* make sure it starts with a primary ID */
                    StringBuilder builder = new StringBuilder(20).append(file.getID3()).append('#').append(secondaryID.substring(0, 4));
                    // The ID is the file's ID3, '#', and the first four characters of a print code
                    // built from the sentence's first 30 characters.
                    String unrequirementID = builder.toString();
                    /* this could get screwed if we reach overflow */
                    while (mutable.getRequirementMutableByID(unrequirementID) != null) {
                        incrementId(builder);
                        unrequirementID = builder.toString();
                    }
                    assert mutable.getRequirementMutableByID(unrequirementID) == null;
                    RequirementMutable requirement = OutFactory.getInstance().createRequirement(unrequirementID);
                    mutable.putRequirement(requirement);
                    requirement.getComplexText().empty().appendText(statement, 131072);
                    requirement.getComputed().setLanguage(language.name());
                    // The statement position points at the start of the sentence.
                    requirement.addStatement(textReader.getPositionAt(locations.get(i)));
                    // update computed attributes
                    RequirementIdentifier.Info analysis = requirementDetector.analyze(statement.toString());
                    // A null analysis leaves the priority and probability tags unset.
                    if (analysis != null) {
                        requirement.setStatementTag(priorityAttribute.getTitle(), analysis.getPriority().name());
                        requirement.setStatementTag(probabilityAttribute.getTitle(), analysis.getProbability().name());
                    }
                }
            }
            textReader.consume(line.length());
        }

        return result;
    }

    /**
     * Increments a generator used for finding free IDs
     *
     * @param id buffer to increment
     */
    private static void incrementId(StringBuilder id) {
        // Bumps the last character that is not 'Z' by one and resets every trailing 'Z' to 'A', so
        // "X#ABZ" becomes "X#ACA".
        for (int i = id.length() - 1; i >= 0; i--)
            if (id.charAt(i) != 'Z') {
                id.setCharAt(i, (char) (id.charAt(i) + 1));
                break;
            } else
                id.setCharAt(i, 'A');
    }
}
