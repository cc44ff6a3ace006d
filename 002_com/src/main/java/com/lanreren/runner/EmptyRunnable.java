/*
 * Passes an empty Report array to the inherited runReports, so no report builder is requested for
 * the run.
 */
package com.lanreren.runner;

import com.lanreren.report.Report;
import com.lanreren.task.AbstractReportTask;

import java.util.ArrayList;

public final class EmptyRunnable extends AbstractReportTask {

	@Override
	public final void run() {
		ArrayList<Report> list = new ArrayList<>();

		runReports(list.toArray(new Report[list.size()]));
	}

}
