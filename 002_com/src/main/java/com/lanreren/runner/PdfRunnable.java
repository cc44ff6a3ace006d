package com.lanreren.runner;

import com.lanreren.report.ReportBuilder;
import com.lanreren.report.pdf.ReportPdf;

import java.util.ArrayList;

public final class PdfRunnable extends AbstractRunnable {

	@Override
	public final void run() {
		ArrayList<ReportBuilder> list = new ArrayList<>();

		list.add(new ReportPdf(project));
		runReports(list.toArray(new ReportBuilder[list.size()]));
	}

}
