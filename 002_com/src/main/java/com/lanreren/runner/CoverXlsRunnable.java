/*
 * Builds a single CoverageReport for the inherited project and passes it, as a one-element array,
 * to the inherited runReports.
 */
package com.lanreren.runner;

import com.lanreren.report.Report;
import com.lanreren.task.AbstractReportTask;
import com.lanreren.report.coverage.CoverageReport;

import java.util.ArrayList;

public final class CoverXlsRunnable extends AbstractReportTask {

	@Override
	public final void run() {
		ArrayList<Report> list = new ArrayList<>();

		list.add(new CoverageReport(project));
		runReports(list.toArray(new Report[list.size()]));
	}

}
