/*
 * Turns command-line options into a list of reports and runs them through the base class's
 * runReports. The constructor sets the progress manager, project and output, so run can be called
 * right away. createReports ignores the options and builds one instance of each of the seven
 * report types.
 */
package com.lanreren.task;

import com.lanreren.app.ReqProject;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.report.Report;
import com.lanreren.report.coverage.CoverageReport;
import com.lanreren.report.eclipse.EclipseContentAssistReport;
import com.lanreren.report.excel.writer.TemplateWorkbookReport;
import com.lanreren.report.javasource.RequirementEnumGenerator;
import com.lanreren.report.markdown.MarkdownReport;
import com.lanreren.report.pdf.ReportPdf;
import com.lanreren.report.xml.XmlReport;
import com.lanreren.util.gui.ProgressManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;

/**
 * Extension of AbstractReportTask specialized to deal with command line options.
 *
 */
public final class CliReportTask extends AbstractReportTask {

  private CommandLine commandLine;

  /**
   * Sets all of the base-class state that runReports needs before run is invoked.
   */
  public CliReportTask(ProgressManager progressManager, ReqProject project, OutputMutable output,
      CommandLine commandLine) {
    this.commandLine = commandLine;
    setProgressManager(progressManager);
    attach(project, output);
  }

  @Override
  public final void run() {
    // Each present option adds one report, always in this order: markdown, XML, PDF, coverage
    // workbook, template workbook, Eclipse content assist, Java enum. For example, the options
    // rpdf and run give [MarkdownReport, ReportPdf]. With no option the array is empty, but the
    // license check and computation still run.
    List<Report> reportslist = new ArrayList<>();
    if (commandLine.hasOption("run"))
      reportslist.add(new MarkdownReport(project));
    if (commandLine.hasOption("rxml"))
      reportslist.add(new XmlReport(project));
    if (commandLine.hasOption("rpdf"))
      reportslist.add(new ReportPdf(project));
    if (commandLine.hasOption("rcxls"))
      reportslist.add(new CoverageReport(project));
    if (commandLine.hasOption("rsxls"))
      reportslist.add(new TemplateWorkbookReport(project));
    if (commandLine.hasOption("reca"))
      reportslist.add(new EclipseContentAssistReport(project));
    if (commandLine.hasOption("rjava"))
      reportslist.add(new RequirementEnumGenerator(project));
    runReports(reportslist.toArray(new Report[reportslist.size()]));
  }

  /**
   * Create all reports.
   * 
   * @return Report array
   */
  public final Report[] createReports() {
    // Unlike run, no option is consulted; all seven reports are built in the same order that run
    // uses.
    List<Report> reportslist = new ArrayList<Report>();
    // here, all reports are created at once
    reportslist.add(new MarkdownReport(project));
    reportslist.add(new XmlReport(project));
    reportslist.add(new ReportPdf(project));
    reportslist.add(new CoverageReport(project));
    reportslist.add(new TemplateWorkbookReport(project));
    reportslist.add(new EclipseContentAssistReport(project));
    reportslist.add(new RequirementEnumGenerator(project));
    Report[] reports = reportslist.toArray(new Report[reportslist.size()]);
    return reports;
  }

}
