/*
 * Runs the inherited runReports with one MarkdownReport built for the inherited project, passed as
 * a one-element Report array.
 */
package com.lanreren.runner;

import com.lanreren.report.Report;
import com.lanreren.task.AbstractReportTask;
import com.lanreren.report.markdown.MarkdownReport;

import java.util.ArrayList;

public final class RunReportRunnable extends AbstractReportTask {

	@Override
	public final void run() {
		ArrayList<Report> list = new ArrayList<>();

		list.add(new MarkdownReport(project));

		runReports(list.toArray(new Report[list.size()]));
	}

}
