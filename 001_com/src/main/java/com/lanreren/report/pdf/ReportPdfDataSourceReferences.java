/*
 * Feeds JasperReports one row per reference of a single requirement: every statement first, then
 * every coverage. reset binds the source to a requirement and restarts both iterators, and it must
 * be called before next or moveFirst because the iterators start out null. next sets exactly one
 * of currentStat and currentCov, and getFieldValue reads whichever one is set, returning null for
 * fields that do not apply to that kind of row.
 */
package com.lanreren.report.pdf;

import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.util.XmlEscaper;

import java.util.Iterator;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

/**
 * Data Source implementation containing References related to a Requirement for Report.
 */
public class ReportPdfDataSourceReferences implements JRRewindableDataSource {

	/** Statement iterator. */
	private Iterator<PositionInterface> statementIterator;

	/** Coverage iterator. */
	private Iterator<? extends Coverage> coverageIterator;

	/** Current Statement. Can be null. */
	private PositionInterface currentStat;

	/** Current coverage, if currentStat is null. */
	private Coverage currentCov;

	/** The requirement used. */
	private Requirement req;

	/**
	 * Resets this data source on the statements and coverages of the given requirement.
	 * @param req The requirement used
	 */
	public void reset(final Requirement req) {
		this.statementIterator = req.getStatements().iterator();
		this.coverageIterator = req.getCoverages().iterator();
		this.currentStat = null;
		this.currentCov = null;
		this.req = req;
	}

	@Override
	public boolean next() throws JRException {
		// With 2 statements and 1 coverage, the rows come out as statement, statement, coverage,
		// and the fourth call returns false.
		if (statementIterator.hasNext()) {
			currentStat = statementIterator.next();
			currentCov = null;
			return true;
		} else if (coverageIterator.hasNext()) {
			// Clearing the statement keeps only one current value set, which getFieldValue relies
			// on to choose the row kind.
			currentStat = null;
			currentCov = coverageIterator.next();
			return true;
		}
		return false;
	}

	@Override
	public Object getFieldValue(final JRField field) throws JRException {
		String name = field.getName();
		switch (name.charAt(0)) {
		case 'p':
			// path
			assert "path".equals(name);
			if (currentStat != null) {
				return currentStat.getFile().getParent();
			} else if (currentCov != null) {
				return currentCov.getFile().getParent();
			}
			break;

		case 'n':
			// name
			assert "name".equals(name);
			if (currentStat != null) {
				return currentStat.getFile().getName();
			} else if (currentCov != null) {
				return currentCov.getFile().getName();
			}
			break;

		case 'i':
			// "inside" and "inreq" share their first two letters, so the third one ('s' or 'r')
			// tells them apart.
			if (name.charAt(2) == 's') {
				// inside
				assert "inside".equals(name);
				if (currentStat != null) {
					return XmlEscaper.escapeXml(currentStat.getPosInFile());
				} else if (currentCov != null) {
					return XmlEscaper.escapeXml(currentCov.getPosInFile());
				}
			} else {
				// inreq
				assert "inreq".equals(name);
				// Statement rows have no enclosing requirement, so they get an empty string here.
				Requirement r = currentCov == null ? null : currentCov.getEnclosingRequirement();
				return (r == null) ? "" : r.getID();
			}
			break;

		case 't':
			// type
			assert "type".equals(name);
			if (currentStat != null) {
				return "statement";
			}
			return "coverage";

		case 'c':
			// coverstatus
			assert "coverstatus".equals(name);
			if (currentStat != null) {
				// Coverage status and version apply only to coverage rows.
				return null;
			} else if (currentCov != null) {
				return currentCov.getStatusText();
			}
			break;

		case 'v':
			// version
			assert "version".equals(name);
			if (currentStat != null) {
				return null;
			} else if (currentCov != null) {
				return XmlEscaper.escapeXml(currentCov.getVersion().toString());
			}
			break;

		default:
			throw new IllegalArgumentException();
		}

		// This is reached when neither current value is set, for example before the first call to
		// next.
		return null;
	}

	@Override
	public void moveFirst() throws JRException {
		// This replays the requirement last given to reset.
		reset(this.req);
	}

}
