package com.lanreren.runner;

import com.lanreren.report.ReportBuilder;
import com.lanreren.report.export.contentassist.ContentAssistReport;

import java.util.ArrayList;

public final class RecaRunnable extends AbstractRunnable {

	@Override
	public final void run() {
		ArrayList<ReportBuilder> list = new ArrayList<>();

		list.add(new ContentAssistReport(project));
		runReports(list.toArray(new ReportBuilder[list.size()]));
	}

}
