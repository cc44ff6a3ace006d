/*
 * Finds requirement sentences in a text document without markup. It detects the language from a
 * leading snippet, then reads the document line by line. Lines hit by the PageFilter are skipped,
 * and the others are split into sentences, trimmed of blank edges and scored by a
 * RequirementIdentifier. Each remaining sentence becomes one requirement with a generated id, a
 * bounded slice, the language and, when scored, priority and probability tags. Sentence offsets
 * computed on the line text are used directly as reader offsets, so the reader stays at the line
 * start until consume advances it past the whole line.
 */
package com.lanreren.parsing.auto;

import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.RequirementUtils;
import com.lanreren.app.StatementTags;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.serial.ReqFileSerial;
import com.lanreren.parsing.PageFilter;
import com.lanreren.parsing.RequirementParser;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.nlp.LanguageIdentifier;
import com.lanreren.nlp.NlpFactory;
import com.lanreren.nlp.RequirementIdentifier;
import com.lanreren.nlp.SentenceIdentifier;
import com.lanreren.nlp.lang.LanguageEnum;
import com.lanreren.nlp.lang.ProbabilityEnum;
import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.DocSliceStoreBuilder;
import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.reader.common.api.DocSliceToTextWithForm;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.shared.RequirementAttribute;
import com.lanreren.util.gui.ProgressManager;
import com.lanreren.util.helpers.StringHelper;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoRequirementParser implements RequirementParser {

  private static final Logger logger = LoggerFactory.getLogger(AutoRequirementParser.class);

  /**
   * Requires a ReqFileMutable in AUTO mode, failing with ClassCastException otherwise, and a
   * ReaderText; both other mismatches throw IllegalArgumentException.
   */
  @Override
  public final int parse(Reader reader, ReqFileSerial reqFile, OutputMutable output,
      ReqProject project, ProgressManager pm) throws IOException, ReqException {

    if (!((ReqFileMutable) reqFile).getParsingMode().equals(PARSINGMODE.AUTO)) {
      throw new IllegalArgumentException();
    }
    if (!(reader instanceof ReaderText)) {
      throw new IllegalArgumentException();
    }
    // ensure defined:
    final RequirementAttribute priorityA = StatementTags.getOrCreatePriorityTag(project);

    // ensure defined:
    final RequirementAttribute probabilityA = StatementTags.getOrCreateProbabilityTag(project);

    final ReaderText textReader = (ReaderText) reader;
    // Only the first 8192 characters requested here feed language detection, and that one language
    // is then used for the whole document.
    final DocSlice docSlice = textReader.getSlice(0, 8192);
    final String snip = DocSliceToText.of(docSlice);

    final LanguageEnum lang = LanguageIdentifier.detect(snip);
    logger.debug("Detected language {}", lang.toString());

    int foundCount = 0;
    // Built before any line is read, so invalid advanced filter expressions abort the parse with
    // ReqException right away.
    final PageFilter pageFilter = new PageFilter(project);

    final RequirementIdentifier requirementIdentifier = NlpFactory.createRequirementIdentifier(lang);
    final SentenceIdentifier sentenceIdentifier = NlpFactory.createSentenceIdentifier();
    // When true, sentences without analysis info or scored Low are dropped rather than created.
    final boolean hideLowProbability = project.getPropertyContainer()
        .getBoolean(ProjectProperties.OPTION_KEEP_AUTO_HIGH);

    // previous holds the last position appended to trace, so runs of filtered lines at the same
    // position are logged once; for example, three filtered lines at p.4 add "p.4 " a single time.
    String previous = "";
    final StringBuilder trace = new StringBuilder();

    // Process file
    while (!textReader.eof()) {
      // Reads the rest of the current line without consuming it; consume at the loop end advances
      // past it.
      final DocSlice sliceToEOL = textReader.getSliceToLine(0);
      final String lineText = DocSliceToText.of(sliceToEOL);

      final PositionInterface currentPosition = textReader.getPosition();
      if (currentPosition != null) {
        pm.noteOnSameLine(StringUtils
            .abbreviate(String.format(I18N.of("Parser.0"), currentPosition), 70));
      }
      // Only the first character's font style is used to filter the whole line.
      final CharInfo chi = textReader.getCharInfoAt(0);
      // Skip lines matched by the page filter
      if (pageFilter.matchesPosition(currentPosition) || pageFilter.matchesFontStyle(chi)
          || pageFilter.matchesTitle(lineText.toString())) {
        logger.debug("> Filtered");

        final String pos = currentPosition != null ? currentPosition.getPosInFile() : null;
        // Strings.CS.startsWith returns false for a null pos, so posAdjust stays null and nothing
        // is traced. A position such as §-12 is replaced by the trimmed line text cut to 50
        // characters.
        final String posAdjust = !Strings.CS.startsWith(pos, "§-") ? pos
            : StringUtils.abbreviate(lineText.toString().trim(), 50);
        if (posAdjust != null && !posAdjust.equals(previous)) {
          trace.append(posAdjust).append(" ");
          previous = posAdjust;
        }
        if (currentPosition != null) {
          logger.debug(currentPosition.toString() + "> Filtered");
        }
      } else {
        // The result is read as flat pairs start0, end0, start1, end1, each end exclusive.
        final List<Integer> sentences = sentenceIdentifier.cutIcu(lineText, lang);

        for (int i = 0; i < sentences.size(); i = i + 2) {
          int sentStart = sentences.get(i);
          int sentEnd = sentences.get(i + 1);

          // trim sentence
          while (sentStart <= sentEnd - 1 && StringHelper.isBlank(textReader.seeChar(sentStart)) &&
              textReader.isImage(sentStart) == null) {
            ++sentStart;
          }
          // Index 0 is never trimmed from the end; a fully blank sentence yields sentEnd <=
          // sentStart and an empty string below.
          while (sentEnd - 1 > 0 && StringHelper.isBlank(textReader.seeChar(sentEnd - 1)) &&
              textReader.isImage(sentEnd - 1) == null) {
            --sentEnd;
          }
          final String sentenceTrimmed = sentEnd <= sentStart ? "" : DocSliceToTextWithForm.of
              (textReader, sentStart, sentEnd, true, false);
          if (!StringUtils.isBlank(sentenceTrimmed)) {

            final RequirementIdentifier.Info info = requirementIdentifier.analyze(sentenceTrimmed);

            if (hideLowProbability && (info == null || info.getProbability() == ProbabilityEnum.Low)) {
              continue;
            }
            // The id comes from the footprint of the trimmed slice after its leading break is
            // normalized, and IdGenerator gets reqFile and output.
            final String id = new RequirementUtils.IdGenerator().generateId(reqFile, output,
                DocSliceToTextWithForm.ofForFootprint(normalizeLeadingBreak(textReader.getSlice(sentStart, sentEnd))));

            // generated ids must be unique
            assert output.getRequirementMutableByID(id) == null;
            ++foundCount;

            final RequirementMutable req = OutFactory.getInstance().createRequirement(id);
            output.putRequirement(req);

            // Extends one character past the trimmed end and is limited to 131072 characters, with
            // "[...]" marking the cut.
            final DocSlice docSliceBound = textReader.getSliceLimited(sentStart,
                sentEnd + 1, 131072, "[...]");
            // add statement
            req.setSlice(normalizeLeadingBreak(docSliceBound));
            req.getComputed().setLanguageStr(Objects.requireNonNull(lang.name()));
            // The statement position uses the untrimmed sentence start, not sentStart.
            req.addStatement(textReader.getPositionAt(sentences.get(i)), reqFile);
            // Without analysis info the requirement is created without priority and probability
            // tags.
            if (info != null) {
              req.updateStatementTag(priorityA.getName(), Objects.requireNonNull(info.getPriority().name()));
              req.updateStatementTag(probabilityA.getName(), Objects.requireNonNull(info.getProbability().name()));
            }
          }
        }
      }
      textReader.consume(lineText.length());
    }

    // Filtered positions are reported once, after all lines, as an orange note.
    if (trace.length() > 0) {
      pm.note("");
      pm.note("Filter effective at: " + trace, Color.ORANGE);
    }
    // Counts only created requirements; filtered lines and hidden low-probability sentences are
    // not included.
    return foundCount;
  }

  /**
   * Returns an empty slice, or one whose first character is neither a new line nor a new section,
   * unchanged. Otherwise it rebuilds the slice: the first character is re-added with its font, its
   * image, and its same-cell and bullet flags, false is passed for the other three flags, and the
   * rest is copied from index 1.
   */
  private static @NonNull DocSlice normalizeLeadingBreak(final DocSlice ds) throws IOException {
    if (ds.length() == 0) {
      return ds;
    }
    CharInfo chi = ds.getCharInfoAt(0);
    if (chi.isNewLine() || chi.isNewSection()) {
      final DocSliceStoreBuilder dsb = DocSliceStoreBuilder.create();
      dsb.addText(String.valueOf(chi.getCharacter()), false,
          false, chi.isSameCell(), chi.isNewBullet(), false);

      final @Nullable FontInfo prevFont = chi.getFontInfo();
      if (prevFont != null) {
        dsb.addFont(0, 1, prevFont);
      }
      final @Nullable Image image = chi.getImage();
      if (image != null) {
        dsb.addImage(0, image);
      }
      // A one-character slice has nothing further to copy.
      if (ds.length() > 1) {
        dsb.addSlice(ds, 1, ds.length());
      }
      return dsb.toSlice();
    }
    return ds;
  }


}
