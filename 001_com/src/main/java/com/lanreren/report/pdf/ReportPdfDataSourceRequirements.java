/*
 * Feeds requirement rows to a JasperReports report. next walks the given list, and for each row it
 * resets the optional references and errors data sources to that requirement so they follow the
 * current row. getFieldValue maps field names to values of the current requirement, shortening
 * long titles and texts and XML-escaping strings. moveFirst rewinds to before the first row.
 */
package com.lanreren.report.pdf;

import com.lanreren.data.outapi.Requirement;
import com.lanreren.util.XmlEscaper;

import java.util.ArrayList;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.apache.commons.lang.StringUtils;

/**
 * <p>Data source of requirements for the PDF report generation pipeline.
 */

public class ReportPdfDataSourceRequirements implements JRRewindableDataSource {
	/**
	 * Maximum text length in characters, additional characters are reduced
	 * with an ellipsis.
	 */
	private static final int MAX_TEXT_LENGTH = 2048;
	/**
	 * Titles longer than this are cut by abbreviate: a 300-character title becomes 253 characters
	 * plus "...", 256 in all.
	 */
	private static final int MAX_TITLE_LENGTH = 256;
	/**
	 * -1 means before the first row; next increments before reading, so its first call reads index
	 * 0.
	 */
	private int index = -1;
	private Requirement current;
	private ArrayList<Requirement> values;
	private ReportPdfDataSourceReferences dsPos;
	private ReportPdfDataSourceErrors dsErr;

	ReportPdfDataSourceRequirements(ArrayList<Requirement> values, ReportPdfDataSourceReferences dsPos,
			ReportPdfDataSourceErrors dsErr) {
		this.values = values;
		this.dsPos = dsPos;
		this.dsErr = dsErr;
		current = null;
	}

	@Override
	public boolean next() throws JRException {
		index++;
		// Stops at 40000 rows even when the list holds more; once past the end, current keeps the
		// last row read.
		var available = (index < 40000) && (index < values.size());
		if (available) {
			current = values.get(index);
			// Either linked data source may be null, and then no reset is made for it.
			if (dsPos != null) {
				dsPos.reset(current);
			}
			if (dsErr != null) {
				dsErr.reset(current);
			}
		}
		return available;
	}

	@Override
	public Object getFieldValue(JRField field) throws JRException {
		String s;
		// fields are told apart by their first character ("title" and "texte" by the second)
		switch ((s = field.getName()).charAt(0)) {
		case 'I' -> {
			assert "ID".equals(s);
			return current.getID();
		}
		case 'v' -> {
			assert "version".equals(s);
			return XmlEscaper.escapeXml(current.getVersionOrPrint());
		}
		case 't' -> {
			if (s.charAt(1) == 'i') {
				assert "title".equals(s);
				var text = current.getTitle();
				// A null or empty title yields null rather than an empty escaped string.
				if (text == null || text.isEmpty()) {
					return null;
				}
				text = StringUtils.abbreviate(text, MAX_TITLE_LENGTH);
				return XmlEscaper.escapeXml(text);
			}
			assert "texte".equals(s);
			// abbreviate passes a null text through as null.
			var text = StringUtils.abbreviate(current.getText(), MAX_TEXT_LENGTH);
			return XmlEscaper.escapeXml(text);
		}
		case 'c' -> {
			assert "coverage_rate".equals(s);
			return current.getCoverageRate().toText(1);
		}
		case 'm' -> {
			assert "management_rate".equals(s);
			return current.getManagementRate().toText(1);
		}
		case 's' -> {
			assert "status".equals(s);
			return current.getErrorStatus().title();
		}
		case 'e' -> {
			assert "error".equals(s);
			return current.getErrorStatus().toString();
		}
		case 'l' -> {
			assert "leaf".equals(s);
			if (current.isLeaf()) {
				return Boolean.TRUE;
			} else {
				return Boolean.FALSE;
			}
		}
		// The asserts only run when assertions are enabled, so in practice a name is matched by
		// its first character alone, and a name starting with any other character yields null.
		default -> {
			return null;
		}
		}
	}

	@Override
	public void moveFirst() throws JRException {
		// After this the next call to next starts again at index 0.
		index = -1;
		current = null;
	}

}
