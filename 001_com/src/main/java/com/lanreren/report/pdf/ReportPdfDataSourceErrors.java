package com.lanreren.report.pdf;

import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.util.XmlEscaper;

import java.util.Iterator;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * Implements a {@link JRRewindableDataSource} for Error in {@link ReportPdf}.
 */
public class ReportPdfDataSourceErrors implements JRRewindableDataSource {

	/** Maximum number of error shown to the PDF Report */
	private static final int MAX_ERRORS = 10;

	/** An {@link Iterator} on the {@link ControlError} list of the current requirement. */
	private Iterator<ControlError> iterator;

	/** The current {@link ControlError}. */
	private ControlError current;

	/** The current {@link Requirement}. */
	private Requirement req;
	
	/** Count to MAX_ERRORS */
	private int count;

	/**
	 * Yields at most ten errors, then one extra row with current null, then false: 15 errors give
	 * 11 rows. Once ten rows have been returned, the extra row follows even if no error remains.
	 */
	@Override
	public boolean next() throws JRException {
		if (count > MAX_ERRORS) {
			return false;
		} else if (count == MAX_ERRORS) {
			// one extra empty row to show that errors were truncated
			count++;
			current = null;
			return true;
		}
		boolean hasNext = iterator.hasNext();
		if (hasNext) {
			current = iterator.next();
			count++;
		}
		return hasNext;
	}

	@Override
	public Object getFieldValue(final JRField field) throws JRException {
		String name = field.getName();
		// On the extra row only "comment" shows "..."; every other field is empty.
		if (current == null) {
			if (name.charAt(0) == 'c') {
				return "...";
			}
			return "";
		}
		// Fields are told apart by their first letter only; the asserts check the full name only
		// when assertions are enabled.
		switch (name.charAt(0)) {
		case 'o':
			// origin
			assert "origin".equals(name);
			return XmlEscaper.escapeXml(current.getRule().getCategory());

		case 'c':
			// comment
			assert "comment".equals(name);
			return XmlEscaper.escapeXml(current.getRule().getWorkaround());

		case 'm':
			// message
			assert "message".equals(name);
			return XmlEscaper.escapeXml(current.getMessage());

		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Resets this data source on the errors of the given requirement.
	 * @param req The requirement used
	 */

	public void reset(final Requirement req) {
		// Must be called before next(), which needs the iterator set here.
		this.req = req;
		this.iterator = this.req.getComputed().getErrors().iterator();
		this.current = null;
		count = 0;
	}

	/**
	 * Reset pointer to beginning.
	 */
	public void moveFirst() throws JRException {
		// Rewinds on the requirement given to the last reset.
		this.iterator = this.req.getComputed().getErrors().iterator();
		this.current = null;
		count = 0;
	}
}
