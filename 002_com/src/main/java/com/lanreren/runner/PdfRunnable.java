/*
 * Runs the inherited runReports with one ReportPdf built for the inherited project, as a
 * one-element Report array.
 */
package com.lanreren.runner;

import com.lanreren.report.Report;
import com.lanreren.task.AbstractReportTask;
import com.lanreren.report.pdf.ReportPdf;

import java.util.ArrayList;

public final class PdfRunnable extends AbstractReportTask {

	@Override
	public final void run() {
		ArrayList<Report> list = new ArrayList<>();

		list.add(new ReportPdf(project));
		runReports(list.toArray(new Report[list.size()]));
	}

}
