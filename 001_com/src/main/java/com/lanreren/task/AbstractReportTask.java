/*
 * Runs a report job step by step: license check, computation of the project, an early stop when no
 * requirement matches the maximum-version filter, the pipeline, report generation and statistics,
 * each stage noted on the progress manager. setProgressManager and attach must be called before
 * runReports, because the progress manager, project and output are used without null checks.
 * Subclasses choose which reports to pass in.
 */
package com.lanreren.task;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.app.StatisticsReporter;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.core.feature.LicenseManager;
import com.lanreren.core.messages.Messages;
import com.lanreren.compute.Pipeline;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.reader.ComputationEngine;
import com.lanreren.report.Report;
import com.lanreren.report.ReportGenerator;
import com.lanreren.rest.RestServer;
import com.lanreren.util.gui.ProgressManager;

import java.awt.Color;
import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of generic report task. Is subclassed by purpose-specific subclasses.
 *
 */
public abstract class AbstractReportTask implements Runnable {

  private static Logger logger = LoggerFactory.getLogger(AbstractReportTask.class);

  private ProgressManager progressManager;
  protected ReqProject project;
  private OutputMutable output;
  private boolean errorFlag;

  public final void setProgressManager(ProgressManager progressManagerNew) {
    progressManager = progressManagerNew;
  }

  public final void attach(ReqProject projectNew, OutputMutable outputNew) {
    project = projectNew;
    output = outputNew;
  }

  /**
   * Every exit path, including the license and empty-result returns, passes through the finally
   * block that turns the run control back on.
   */
  protected final void runReports(final Report[] reports) {

    try {
      if (!LicenseManager.getInstance().isLicensed()) {
        progressManager.note(LicenseManager.getInstance().getStatusText(), Color.RED);
        return;
      }
      ReportGenerator.generate(reports);
      logger.info("");
      logger.info("loadAndReport");
      // listen to changes from the computation engine
      progressManager.registerListener(i -> {
        output.getComputationInfoMutable().setComputationProgress(i);
      });

      // Running stays disabled until the finally block re-enables it, whether the job succeeds,
      // returns early or fails.
      progressManager.enableRun(false);

      int total = 0;
      int covercount = 0;
      String ptformat = Messages.lookup("Processing.Computing");
      // A project without a file name is shown with the UNSAVED label.
      String ptfile =
          project.getFileName() == null ? Messages.lookup("common.UNSAVED") : project.getFileName();
      progressManager.note(String.format(ptformat, ptfile));

      // The returned total is kept for the final statistics line.
      total = ComputationEngine.compute(project, output, progressManager, 60);
      // Counts the requirements kept by the version filter; zero means there is nothing to process
      // or report.
      covercount = output.getRequirementByVersionmax(false, project.getString2(StandardProperties.positionFilterVersionMax)).size();
      // With no requirements, the computation time is still stamped, E23 is shown in red at 100,
      // and the pipeline and report generation are skipped.
      if (covercount == 0) {
        output.getComputationInfoMutable().setComputationTime(LocalDateTime.now());
        progressManager.note(ErrorCode.E23.getMessage(), 100, Color.RED);
        return;
      }
      Pipeline.process(project, output, progressManager, 80);

      ReportGenerator.generate(project, reports, output, progressManager);
      StatisticsReporter.registerStatistics();
      String formatObj = Messages.lookup("Processing.Statistics");
      // The statistics format receives total first and covercount second; for example 120 and 45
      // are filled in that order.
      progressManager.note(String.format(formatObj, total, covercount), 100, Color.GREEN);
      progressManager.note("");
    } catch (Exception ex) {
      // On failure, the REST server's output is cleared before the error is logged, shown in red
      // and passed to ErrorReporter.
      RestServer.getInstance().setOutput(null);
      logger.error(ex.toString());
      progressManager.note(ex.getMessage(), Color.RED);
      boolean errorState = errorFlag;
      ErrorReporter.report(ex);
      return;
    } catch (Error outofmem) {
      RestServer.getInstance().setOutput(null);
      logger.error(outofmem.toString());
      progressManager.note(outofmem.getMessage(), Color.RED);
      boolean errorState = errorFlag;
      ErrorReporter.report(outofmem);
      return;
    } finally {
      progressManager.enableRun(true);
    }
  }

}
