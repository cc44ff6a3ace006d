/*
 * Base for jobs that load a project, analyse it and write reports while a ProgressManager shows
 * progress. setProgressManager and setup must both be called before runReports, which reads the
 * progress manager, project and output they set. runReports only proceeds when AppState reports a
 * licence, and whatever happens it re-enables the run control at the end.
 */
package com.lanreren.runner;

import com.lanreren.analysis.Analysis;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.StatisticsReporter;
import com.lanreren.core.coverage.Messages;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.licensing.AppState;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.readers.ProjectLoader;
import com.lanreren.report.ReportBuilder;
import com.lanreren.report.ReportWriter;
import com.lanreren.rest.ApiServer;
import com.lanreren.util.gui.ProgressManager;

import java.awt.Color;
import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRunnable implements Runnable {

	private static Logger log = LoggerFactory.getLogger(AbstractRunnable.class);

	private ProgressManager progressManager;

	protected ReqProject project;

	private OutputMutable output;

	public final void setProgressManager(ProgressManager progressManager) {
		this.progressManager = progressManager;
	}

	public final void setup(ReqProject p, OutputMutable o) {
		project = p;
		output = o;
	}

	/**
	 * Load requirement and run registered analysis.
	 *
	 * @param reports
	 */
	protected final void runReports(ReportBuilder reports[]) {
		try {
			if (AppState.getInstance().isLicensed()) {
				log.info("");
				log.info("loadAndReport");
				// Progress values reported to the manager are copied into the output's computation
				// info.
				progressManager.registerListener((p) -> {
					output.getComputationInfoMutable()
							.setComputationProgress(p);
				});

				// Disabled for the whole job; the finally block turns it back on for every path,
				// including the early return and failures.
				progressManager.enableRun(false);

				String projectName = Messages.get("AbstractRunnable.1");

				String projFileName = project.getFileName();
				if (projFileName == null) {
					projFileName = Messages.get("common.UNSAVED");
				}

				progressManager.note(String.format(projectName, projFileName));
				int progress = 85;
				int requirementCount = ProjectLoader.load(project, output,
						progressManager, progress);

				int initialRequirementCount;
				// Counts the requirements kept under the maximum-version filter taken from the
				// project properties. On success, the loader's own return value is reported next
				// to this count.
				initialRequirementCount = output
						.getRequirementByVersionmax(false,
								project.getStringProperty(
										ProjectProperties.POSITION_FILTER_VERSION_MAX))
						.size();
				// With no requirements to cover, the computation time is stamped and E23 is shown
				// in red at 100, skipping analysis, report writing and statistics.
				if (initialRequirementCount == 0) {
					output.getComputationInfoMutable()
							.setComputationTime(LocalDateTime.now());
					progressManager.note(ErrorCode.E23.getMessage(), 100,
							Color.RED);
					return;
				}

				Analysis.runAnalysis(project, output, progressManager);

				ReportWriter.write(project, reports, output, progressManager);

				StatisticsReporter.sendUsageStatistics();

				progressManager.note(
						String.format(Messages.get("AbstractRunnable.0"),
								requirementCount, initialRequirementCount),
						100, Color.GREEN);
				progressManager.note("");

			} else {
				progressManager
						.note(AppState.getInstance().getStatusMessage(),
								Color.RED);
			}
		} catch (Exception e) {
			// On failure the API server's output is cleared, the message is noted in red and a
			// dialog is shown. Error is caught separately so it goes through showThrowable.
			ApiServer.getInstance().setOutput(null);
			log.error(e.toString());
			progressManager.note(e.getMessage(), Color.RED);
			ErrorReporter.showException(e);
		} catch (Error e) {
			ApiServer.getInstance().setOutput(null);
			log.error(e.toString());
			progressManager.note(e.getMessage(), Color.RED);
			ErrorReporter.showThrowable(e);
		} finally {
			progressManager.enableRun(true);
		}
	}
}
