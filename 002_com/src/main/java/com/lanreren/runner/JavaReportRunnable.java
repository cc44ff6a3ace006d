/*
 * Passes a single RequirementEnumGenerator built for the inherited project to the inherited
 * runReports, as a one-element Report array.
 */
package com.lanreren.runner;

import com.lanreren.report.Report;
import com.lanreren.task.AbstractReportTask;
import com.lanreren.report.javasource.RequirementEnumGenerator;

import java.util.ArrayList;

public final class JavaReportRunnable extends AbstractReportTask {

	@Override
	public final void run() {
		ArrayList<Report> list = new ArrayList<>();

		list.add(new RequirementEnumGenerator(project));
		runReports(list.toArray(new Report[list.size()]));
	}

}
