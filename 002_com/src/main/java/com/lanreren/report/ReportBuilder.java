/*
 * Base for report builders: a subclass writes an Output to a report file and supplies the file
 * suffix. The constructor keeps the project settings and registers the concrete class as a feature
 * in the shared preferences. getReportFile joins the settings' output location with that suffix.
 * The progress field stays null until setProgress is called.
 */
package com.lanreren.report;

import com.lanreren.core.AppInfo;
import com.lanreren.core.Preferences;
import com.lanreren.core.ReqProject;
import com.lanreren.core.coverage.Messages;
import com.lanreren.data.outapi.Output;
import com.lanreren.util.gui.ProgressManager;

import java.io.File;
import java.io.IOException;

/**
 * Analysis report.
 */
public abstract class ReportBuilder {

	public abstract void build(Output aOutput, File aReport) throws Exception;

	public abstract String getSuffix();

	protected ReqProject settings;

	protected ReportBuilder(ReqProject aSettings) {
		settings = aSettings;

		// The runtime subclass name is used, so each concrete builder registers its own feature.
		Preferences.getInstance().addFeature(this.getClass().getSimpleName());
	}

	/**
	 * Reference to LanreRen.
	 */
	protected static final String REQCHKECKER_REF = AppInfo.getName() + Messages.getString("REPORT_DATA0");

	protected static final String REQCHKECKER_LICENCE = Messages.getString("REPORT_DATA1");

	protected ProgressManager progress;

	public void setProgress(ProgressManager aProgress) {
		progress = aProgress;
	}

	public File getReportFile() throws IOException {
		// A new ReportLocation is built on each call, so it follows the current settings and
		// throws InvalidPathException when the output directory does not exist.
		return new ReportLocation(settings).getFileWithSuffix(getSuffix());
	}

}
