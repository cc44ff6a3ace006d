/*
 * Supplies a single-row data source for a report's summary fields: next returns true only on its
 * first call after construction or moveFirst. Each field value is built from the project when it
 * is asked for, then XML-escaped. An unknown field name throws IllegalArgumentException.
 */
package com.lanreren.report.pdf;

import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.util.XmlEscaper;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ReportPdfDataSourceSyntax implements JRRewindableDataSource {
	private int index = -1;
	private ReqProject project;

	ReportPdfDataSourceSyntax(ReqProject project) {
		this.project = project;
	}

	@Override
	public boolean next() throws JRException {
		// Index 0 is the only row; every later call returns false until moveFirst.
		index++;
		if (index > 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException {
		var name = field.getName();
		if ("statement".equals(name)) {
			var data = ReportFormatter.buildReportData(project);
			return XmlEscaper.escapeXml(data);
		} else if ("coverage".equals(name)) {
			var data = ReportFormatter.buildSummaryLine(project);
			return XmlEscaper.escapeXml(data);
		} else if ("position_filters".equals(name)) {
			var data = project.getPositionFilters().toString();
			return XmlEscaper.escapeXml(data);
		} else {
			throw new IllegalArgumentException();
		}
	}

	@Override
	public void moveFirst() throws JRException {
		index = -1;
	}

}
