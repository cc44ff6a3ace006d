package com.lanreren.report;

import com.lanreren.app.DesktopHelper;
import com.lanreren.app.ReqProject;
import com.lanreren.core.messages.Messages;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.util.gui.ProgressManager;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

/**
 * Writes the reports of a computation, each into its file, and gives the user the link of
 * each file.
 */
public final class ReportGenerator {

  private ReportGenerator() {
  }

  /**
   * Check, before computing, that each report file can be written.
   *
   * @throws AppException E01 when the report folder can't be created, E07 when a report file
   *           exists and can't be written (open in another program)
   */
  public static void generate(final Report[] reports) throws AppException, IOException {
    for (Report report : reports) {
      final File file = report.getReportFile().getAbsoluteFile();
      final File folder = file.getParentFile();
      if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
        throw new AppException(ErrorCode.E01, folder.getPath());
      }
      if (file.exists() && !Files.isWritable(file.toPath())) {
        throw new AppException(ErrorCode.E07, file.getPath());
      }
    }
  }

  /**
   * Build each report into its file.
   */
  public static void generate(final ReqProject project, final Report[] reports, final OutputMutable output,
      final ProgressManager progress) throws Exception {
    for (Report report : reports) {
      report.setProgress(progress);
      final File file = report.getReportFile();
      progress.note(String.format("%s: %s", Messages.lookup("common.REPORT"), file.getName()));
      report.build(output, file);
      progress.noteUrl(Messages.lookup("common.OPEN"), file.toURI().toString(),
          url -> DesktopHelper.openFile(new File(URI.create(url))));
    }
  }
}
