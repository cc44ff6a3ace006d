/*
 * Supplies one report row per requirement from the given list, and stops after 10000 rows. Each
 * step of next() moves to the following requirement. It also re-points the two optional nested
 * data sources at that requirement, so their rows match the current one. getFieldValue answers the
 * report's named fields from the current requirement, so it needs a preceding next() that returned
 * true. moveFirst rewinds the source for another pass.
 */
package com.lanreren.report.pdf;

import com.lanreren.core.TextUtils;
import com.lanreren.data.outapi.Requirement;

import java.util.ArrayList;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.apache.commons.lang.StringUtils;

public class ReportPdfDataSourceRequirements implements JRRewindableDataSource {
	/**
	 * With StringUtils.abbreviate, the ellipsis counts toward these limits: a 300-character title
	 * becomes 253 characters plus "...".
	 */
	private static final int MAX_TITLE_LENGTH = 256;
	private static final int MAX_TEXT_LENGTH = 2048;
	
	/**
	 * -1 means before the first row, so the first next() reads element 0.
	 */
	private int index = -1;
	private Requirement current;
	private ArrayList<Requirement> values;
	private ReportPdfDataSourceReferences dsPos;
	private ReportPdfDataSourceErrors dsErr;
	
	/**
	 * dsPos and dsErr may be null; next() checks each before resetting it.
	 */
	ReportPdfDataSourceRequirements(ArrayList<Requirement> values, ReportPdfDataSourceReferences dsPos, ReportPdfDataSourceErrors dsErr) {
		this.values = values;
		this.dsPos = dsPos;
		this.dsErr = dsErr;
		current = null;
	}

	@Override
	public boolean next() throws JRException {
		boolean next;
		
		// The index is incremented even when it has passed the end, so repeated calls keep
		// returning false until moveFirst.
		index++;
		// at most 10000 requirements are listed in the report
		next = index < 10000 && index < values.size();
		if (next) {
			current = values.get(index);
			// The nested sources are reset only when a row exists, so after the last row they keep
			// the last requirement.
			if (dsPos != null) dsPos.reset(current);
			if (dsErr != null) dsErr.reset(current);
		}
		return next;
	}

	/**
	 * The assert lines run only with assertions enabled; otherwise any name with a matching first
	 * character is answered as that field.
	 */
	@Override
	public Object getFieldValue(JRField jrField) throws JRException {
		String name = jrField.getName();
		// fields are told apart by their first letter ("title"/"texte" by the second one)
		switch (name.charAt(0)) {
		case 'I':
			assert "ID".equals(name);
			return current.getID();
		case 't':
			if (name.charAt(1) == 'i') {
				assert "title".equals(name);
				String title = current.getTitle();
				// An empty title is mapped to null, while an empty text still goes through
				// abbreviate and TextUtils.escapeXml.
				if (title == null || title.isEmpty()) return null;
				return TextUtils.escapeXml(StringUtils.abbreviate(title, MAX_TITLE_LENGTH));
			}
			assert "texte".equals(name);
			return TextUtils.escapeXml(StringUtils.abbreviate(current.getText(), MAX_TEXT_LENGTH));
		case 'v':
			assert "version".equals(name);
			return TextUtils.escapeXml(current.getVersionOrPrint());
		case 's':
			assert "status".equals(name);
			return current.getErrorStatus().title();
		case 'e':
			assert "error".equals(name);
			return current.getErrorStatus().toString();
		case 'l':
			assert "leaf".equals(name);
			// Returned as a boxed Boolean so the report can use it as an object field value.
			if (current.isLeaf()) return Boolean.TRUE;
			return Boolean.FALSE;
		case 'c':
			assert "coverage_rate".equals(name);
			return current.getCoverageRateString();
		case 'm':
			assert "management_rate".equals(name);
			return current.getManagementRateString();
		}
		// A name whose first letter matches no case yields null rather than an error.
		return null;
	}

	@Override
	public void moveFirst() throws JRException {
		// This does not reset the nested sources; the next call to next() does that for element 0.
		index = -1;
		current = null;
	}

}
