package com.lanreren.runner;

import com.lanreren.report.ReportBuilder;
import com.lanreren.report.coverage.CoverageReport;

import java.util.ArrayList;

public final class CoverXlsRunnable extends AbstractRunnable {

	@Override
	public final void run() {
		ArrayList<ReportBuilder> list = new ArrayList<>();

		list.add(new CoverageReport(project));
		runReports(list.toArray(new ReportBuilder[list.size()]));
	}

}
