package com.lanreren.runner;

import com.lanreren.report.ReportBuilder;

import java.util.ArrayList;

public final class EmptyRunnable extends AbstractRunnable {

	@Override
	public final void run() {
		ArrayList<ReportBuilder> list = new ArrayList<>();

		runReports(list.toArray(new ReportBuilder[list.size()]));
	}

}
