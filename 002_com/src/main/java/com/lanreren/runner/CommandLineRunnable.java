/*
 * Turns command-line options into report builders and runs them through the inherited runReports
 * in a background job. The constructor stores the parsed CommandLine and calls setProgressManager
 * and setup, so runReports has what it needs once run is called.
 */
package com.lanreren.runner;

import com.lanreren.core.ReqProject;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.report.ReportBuilder;
import com.lanreren.report.coverage.CoverageReport;
import com.lanreren.report.excel2.ExcelReportBuilder;
import com.lanreren.report.markdown.MarkdownReport;
import com.lanreren.report.pdf.ReportPdf;
import com.lanreren.report.source.JavaReport;
import com.lanreren.report.export.contentassist.ContentAssistReport;
import com.lanreren.report.export.xml.XmlReport;
import com.lanreren.util.gui.ProgressManager;

import java.util.ArrayList;

import org.apache.commons.cli.CommandLine;

/**
 * Allows to run a job in background from a CLI call
 *
 */
public final class CommandLineRunnable extends AbstractRunnable {

	private CommandLine commandLine;

	public CommandLineRunnable(ProgressManager progressManager,
			ReqProject project, OutputMutable output, CommandLine cmdLine) {

		commandLine = cmdLine;

		setProgressManager(progressManager);
		setup(project, output);
	}

	@Override
	public final void run() {
		ArrayList<ReportBuilder> list = new ArrayList<>();

		// Each option adds one builder, in this fixed order: run Markdown, rxml XML, rpdf PDF,
		// rcxls coverage, rsxls Excel, reca content assist, rjava Java. With no option the array
		// is empty, yet the project is still loaded and analysed.
		if (commandLine.hasOption("run")) {
			list.add(new MarkdownReport(project));
		}
		if (commandLine.hasOption("rxml")) {
			list.add(new XmlReport(project));
		}
		if (commandLine.hasOption("rpdf")) {
			list.add(new ReportPdf(project));
		}

		if (commandLine.hasOption("rcxls")) {
			list.add(new CoverageReport(project));
		}
		if (commandLine.hasOption("rsxls")) {
			list.add(new ExcelReportBuilder(project));
		}

		if (commandLine.hasOption("reca")) {
			list.add(new ContentAssistReport(project));
		}
		if (commandLine.hasOption("rjava")) {
			list.add(new JavaReport(project));
		}

		runReports(list.toArray(new ReportBuilder[list.size()]));
	}

	/**
	 * Returns all seven builders whatever options were given, in the same order run uses.
	 */
	public final ReportBuilder[] getReports() {
		ArrayList<ReportBuilder> list = new ArrayList<>();
		list.add(new MarkdownReport(project));
		list.add(new XmlReport(project));
		list.add(new ReportPdf(project));

		list.add(new CoverageReport(project));
		list.add(new ExcelReportBuilder(project));

		list.add(new ContentAssistReport(project));
		list.add(new JavaReport(project));

		return list.toArray(new ReportBuilder[list.size()]);
	}

}
