package com.lanreren.report.excel;

import com.lanreren.data.outapi.Requirement;

/** Produces a cell content from a requirement*/
@FunctionalInterface
public interface CellValueProvider {
	/**
	 * The same provider instance serves every row, so all per-row input has to come through these
	 * arguments.
	 */
	public HighlightedText value(Requirement req, WorkbookStyles styles);
}
