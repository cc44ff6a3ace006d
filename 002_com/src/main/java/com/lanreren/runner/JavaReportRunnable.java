package com.lanreren.runner;

import com.lanreren.report.ReportBuilder;
import com.lanreren.report.source.JavaReport;

import java.util.ArrayList;

public final class JavaReportRunnable extends AbstractRunnable {

	@Override
	public final void run() {
		ArrayList<ReportBuilder> list = new ArrayList<>();

		list.add(new JavaReport(project));
		runReports(list.toArray(new ReportBuilder[list.size()]));
	}

}
