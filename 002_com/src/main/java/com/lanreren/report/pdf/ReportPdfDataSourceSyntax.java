/*
 * Acts as a single-row report data source over one ReqProject: next() is true once, then false
 * until moveFirst. Each of the three known fields is built from the project and passed through
 * TextUtils.escapeXml; any other field name throws IllegalArgumentException.
 */
package com.lanreren.report.pdf;

import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementFormatter;
import com.lanreren.core.TextUtils;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

public class ReportPdfDataSourceSyntax implements JRRewindableDataSource {
	private int index = -1;
	private ReqProject in;
	
	ReportPdfDataSourceSyntax(ReqProject in) {
		this.in = in;
	}

	@Override
	public boolean next() throws JRException {
		index++;
		// The first call takes index from -1 to 0 and returns true; the second reaches 1 and
		// returns false.
		return index <= 0;
	}

	@Override
	public Object getFieldValue(JRField jrField) throws JRException {
		String name = jrField.getName();
		
		if ("statement".equals(name)) return TextUtils.escapeXml(RequirementFormatter.buildReportHeader(in));
		if ("coverage".equals(name)) return TextUtils.escapeXml(RequirementFormatter.buildSummaryLine(in));
		if ("position_filters".equals(name)) return TextUtils.escapeXml(in.getPositionFilters().toString());
		throw new IllegalArgumentException();
	}

	@Override
	public void moveFirst() throws JRException {
		index = -1;
	}
}
