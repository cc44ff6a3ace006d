package com.lanreren.report;

import com.lanreren.app.AppInfo;
import com.lanreren.app.AppPreferences;
import com.lanreren.app.ReqProject;
import com.lanreren.core.messages.Messages;
import com.lanreren.data.outapi.Output;
import com.lanreren.util.gui.ProgressManager;

import java.io.File;
import java.io.IOException;

/**
 * Base for report formats. Subclasses supply build() and the suffix that getReportFile() appends.
 */
public abstract class Report {
	/**
	 * Constructor for implementing subclasses.
	 * @param builder Builder with params.
	 */
	protected Report(ReqProject builder){
		this.settings = builder;
		// Usage is recorded under "REPORT_" plus the concrete subclass name.
		AppPreferences.getInstance().recordFeature("REPORT_" + getClass().getSimpleName());
	}
	/**
	 * Build the report (into a file) and notify the progression while doing so.
	 * @throws Exception
	 */
	public abstract void build(Output output, File file) throws Exception;
	public abstract String getSuffix();

	public void setProgress(ProgressManager progress){
		this.progress = progress;
	}
	
	/**
	 * The path is rebuilt from the current settings on each call, so edits to settings affect the
	 * next file.
	 */
	public File getReportFile() throws IOException {
		OutputPath out = new OutputPath(settings);
		return out.resolveFile(getSuffix());
	}
	
	protected static final String REQCHKECKER_REF = AppInfo.getName() + Messages.lookup("REPORT_DATA0");
	
	

	protected static final String REQCHKECKER_LICENCE = Messages.lookup("REPORT_DATA1");
	
	/**
	 * The builder of the report.
	 */
	protected ReqProject settings;
	/**
	 * Stays null until setProgress is called.
	 */
	protected ProgressManager progress;
}
