/*
 * Turns free text into requirements. It detects the language once from a preview of the reader,
 * then walks the text line by line. Each unfiltered line is split into sentences, and a
 * language-specific identifier rates each sentence. Every kept sentence becomes a new requirement
 * with its text, its language, a statement at the sentence start and, when rated, priority and
 * probability tags. Filtered lines are collected into one orange progress note at the end. The
 * result is the number of requirements created.
 */
package com.lanreren.parse.auto;

import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.app.StandardProperties;
import com.lanreren.app.RequirementIdGenerator;
import com.lanreren.app.ReqProject;
import com.lanreren.app.ProjectTagSetup;
import com.lanreren.core.messages.Messages;
import com.lanreren.error.AppException;
import com.lanreren.reader.TextExtractor;
import com.lanreren.parse.ContentFilter;
import com.lanreren.parse.RequirementParser;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.nlp.LanguageIdentifier;
import com.lanreren.nlp.NlpFactory;
import com.lanreren.nlp.RequirementIdentifier;
import com.lanreren.nlp.SentenceIdentifier;
import com.lanreren.nlp.lang.LanguageEnum;
import com.lanreren.nlp.lang.ProbabilityEnum;
import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.gui.ProgressManager;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoParser implements RequirementParser {

	private static final Logger log = LoggerFactory.getLogger(AutoParser.class);

	@Override
	public final int parse(Reader reader, ProjectReqFile file, OutputMutable output, ReqProject project, ProgressManager manager)
			throws IOException, AppException {

		// Only files in AUTO mode and text readers are accepted; anything else throws
		// IllegalArgumentException.
		if (!((ReqFileMutable) file).getParsingMode().equals(PARSINGMODE.AUTO)) {
			throw new IllegalArgumentException();
		}
		if (!(reader instanceof ReaderText)) {
			throw new IllegalArgumentException();
		}

		PropertyDefinition2 priorityProp = ProjectTagSetup.getPriorityAttribute(project);
		PropertyDefinition2 probabilityProp = ProjectTagSetup.getProbabilityAttribute(project);

		ReaderText readerTxt = (ReaderText) reader;

		// The language is detected from what see(8192) returns, and that single language is then
		// used for every sentence in the file.
		String charSeq = readerTxt.see(8192).toString();
		LanguageEnum language = LanguageIdentifier.detect(charSeq);

		log.debug("Detected language {}", language.toString());

		int counter = 0;
		ContentFilter contentFilter = new ContentFilter(project);
		RequirementIdentifier identifier = NlpFactory.createRequirementIdentifier(language);
		SentenceIdentifier sentenceIdentifier = NlpFactory.createSentenceIdentifier();

		// When optionKeepAutoHigh is set, a sentence is kept only if its rating is not null and
		// its probability is not Low. When the option is unset, every non-blank sentence is kept,
		// even an unrated one.
		boolean filterLowProbability = project.getPropertyContainer().getBoolean(StandardProperties.optionKeepAutoHigh);

		StringBuilder filteredText = new StringBuilder();
		String lastFilterText = "";

		while (!readerTxt.eof()) {
			CharSequence line = readerTxt.seeLine();

			if ((null != readerTxt.getPosition())) {
				manager.noteOnSameLine(StringUtils.abbreviate(String.format(Messages.lookup("Parser.0"), readerTxt.getPosition()), 70));
			}

			CharInfo ci = readerTxt.getCharInfoAt(0);
			// A line is skipped when its position, the font style of its first character or its
			// text matches a project filter.
			if ((!contentFilter.isFilteredPosition(readerTxt.getPosition())) && (!contentFilter.isFilteredChar(ci))
					&& (!contentFilter.isFilteredText(line.toString()))) {

				List<Integer> stops = sentenceIdentifier.cutIcu(line, language);

				// The stops list holds start and end offsets in pairs, so entry i starts a
				// sentence and entry i+1 ends it. For example, stops [0, 12, 13, 40] yields the
				// sentences 0..12 and 13..40.
				for (int i = 0; i < stops.size(); i += 2) {

					StringExtMutable text = TextExtractor.extractText(readerTxt, 0, stops.get(i), stops.get(i + 1), true);
					if (!StringUtils.isBlank(text)) {
						RequirementIdentifier.Info info = identifier.analyze(text.toString());
						if (!filterLowProbability || (info != null && info.getProbability() != ProbabilityEnum.Low)) {

							// The assert expects the generated id to be unused in the output, so
							// each kept sentence adds exactly one new requirement.
							String id = new RequirementIdGenerator().generateId(file, output, text);
							assert null == output.getRequirementMutableByID(id);
							counter++;
							RequirementMutable req = OutFactory.getInstance().createRequirement(id);
							output.putRequirement(req);
							req.getComplexText().empty().appendText(text, 131072);
							req.getComputed().setLanguageStr(language.name());

							// The statement is placed at the sentence's start offset, not at the
							// start of the line.
							req.addStatement(readerTxt.getPositionAt(stops.get(i)), file);

							// analyze result
							if (null != info) {
								req.updateStatementTag(priorityProp.getLabel(), info.getPriority().name());
								req.updateStatementTag(probabilityProp.getLabel(), info.getProbability().name());
							}

						}
					}
				}

			} else { // filtered
				log.debug("> Filtered");
				String txt = readerTxt.getPosition().getPosInFile();
				// A sub-position starting with "§-" is replaced in the note by the trimmed line,
				// abbreviated to 50 characters.
				if (StringUtils.startsWith(txt, "§-")) {
					txt = StringUtils.abbreviate(line.toString().trim(), 50);
				}
				// Only a repeat of the previous entry is dropped. Filtered entries A, A, B, A are
				// noted as "A B A".
				if (!txt.equals(lastFilterText)) {
					filteredText.append(txt).append(" ");
					lastFilterText = txt;
				}
				log.debug(readerTxt.getPosition().toString() + "> Filtered");
			}

			// The line's length is consumed in both branches, so kept and filtered lines advance
			// the reader in the same way.
			readerTxt.consume(line.length());
		}

		if (filteredText.length() > 0) {
			manager.note("");
			manager.note("Filter effective at: " + filteredText, Color.ORANGE);
		}

		return counter;
	}
}
