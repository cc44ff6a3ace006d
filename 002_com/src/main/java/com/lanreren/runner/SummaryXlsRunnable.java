/*
 * Runs the inherited runReports with one TemplateWorkbookReport built for the inherited project,
 * passed as a one-element Report array.
 */
package com.lanreren.runner;

import com.lanreren.report.Report;
import com.lanreren.task.AbstractReportTask;
import com.lanreren.report.excel.writer.TemplateWorkbookReport;

import java.util.ArrayList;

public final class SummaryXlsRunnable extends AbstractReportTask {

	@Override
	public final void run() {
		ArrayList<Report> list = new ArrayList<>();

		list.add(new TemplateWorkbookReport(project));
		runReports(list.toArray(new Report[list.size()]));
	}

}
