package com.lanreren.reader;

import com.lanreren.app.ReqProject;
import com.lanreren.core.messages.Messages;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.parse.ParserFactory;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.util.gui.ProgressManager;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads every document of a project into the output: for each document (the documents of a
 * folder entry are found by its pattern), the reader of its parsing mode and the parser of
 * that mode. A document that fails is reported and the others go on.
 */
public final class ComputationEngine {

  private static final Logger log = LoggerFactory.getLogger(ComputationEngine.class);

  private ComputationEngine() {
  }

  /**
   * @param percentTo progress reached when all documents are read
   * @return the number of items (tokens, sentences, rows) the parsers read
   * @throws AppException E03 when the project has no document
   */
  public static int compute(final ReqProject project, final OutputMutable output, final ProgressManager progress,
      final int percentTo) throws AppException, IOException {
    final List<ProjectReqFile> files = expand(project);
    if (files.isEmpty()) {
      throw new AppException(ErrorCode.E03);
    }
    final int start = progress.getProgress();
    int total = 0;
    for (int i = 0; i < files.size(); ++i) {
      final ProjectReqFile file = files.get(i);
      progress.note(Messages.format("Parser.0", file.getName()), start + (percentTo - start) * i / files.size());
      Reader reader = null;
      try {
        if (!file.exists()) {
          throw new AppException(ErrorCode.E06, file.toFile().getPath());
        }
        reader = ReaderSelector.findReader(file, project);
        if (reader == null) {
          throw new AppException(ErrorCode.E13, file.getParsingMode().toString(), file.getName(), file.getExtension());
        }
        reader.open(file.toFile());
        total += ParserFactory.createParser(reader, file.getParsingMode()).parse(reader, file, output, project, progress);
      } catch (AppException | IOException | RuntimeException e) {
        log.error("reading {} failed", file.getPath(), e);
        progress.note(e.getMessage() == null ? e.toString() : e.getMessage(), Color.RED);
      } finally {
        if (reader != null) {
          try {
            reader.closeFile();
          } catch (IOException e) {
            log.warn("closing {} failed: {}", file.getPath(), e.toString());
          }
        }
      }
    }
    progress.setProgress(percentTo);
    return total;
  }

  /**
   * @return the documents of the project: single entries, and the documents found in folder entries
   */
  private static List<ProjectReqFile> expand(final ReqProject project) throws IOException {
    final List<ProjectReqFile> files = new ArrayList<>();
    for (ProjectReqFile entry : project.getAnalyzeFiles()) {
      if (entry.isSingle()) {
        files.add(entry);
        continue;
      }
      final List<ProjectReqFile> known = new ArrayList<>();
      project.getAnalyzeFiles().forEach(known::add);
      known.addAll(files);
      for (ProjectReqFile found : entry.findFiles(0, ReaderSelector.getAllExtensions())) {
        found.setID3(ProjectReqFile.generateId(null, found.getPath(), known));
        found.setLeaf(entry.isLeaf());
        known.add(found);
        files.add(found);
      }
    }
    return files;
  }
}
