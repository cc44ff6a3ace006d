package com.lanreren.runner;

import com.lanreren.report.ReportBuilder;
import com.lanreren.report.excel2.ExcelReportBuilder;

import java.util.ArrayList;

public final class SummaryXlsRunnable extends AbstractRunnable {

	@Override
	public final void run() {
		ArrayList<ReportBuilder> list = new ArrayList<>();

		list.add(new ExcelReportBuilder(project));
		runReports(list.toArray(new ReportBuilder[list.size()]));
	}

}
