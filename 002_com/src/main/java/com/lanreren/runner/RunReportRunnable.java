package com.lanreren.runner;

import com.lanreren.report.ReportBuilder;
import com.lanreren.report.markdown.MarkdownReport;

import java.util.ArrayList;

public final class RunReportRunnable extends AbstractRunnable {

	@Override
	public final void run() {
		ArrayList<ReportBuilder> list = new ArrayList<>();

		list.add(new MarkdownReport(project));

		runReports(list.toArray(new ReportBuilder[list.size()]));
	}

}
