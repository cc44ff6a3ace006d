package com.lanreren.report.excel;

import com.lanreren.report.ReportMessages;

/** 
 * Values describing a Requirement in a comparison
 */
public final class StatusLabels {
	
	/** Label of a new requirement */
	public static final String newStatusLabel = ReportMessages.lookup("XLS_REPORT.VERIF_STATUS.NEW");
	
	private static String updatedStatusLabel = ReportMessages.lookup("XLS_REPORT.VERIF_STATUS.UPDATED");
	private static String deletedStatusLabel = ReportMessages.lookup("XLS_REPORT.VERIF_STATUS.DELETED");

	/**
	 * Translates requirement verification status flags (2: updated, 4: deleted,
	 * 1: new) into a readable label
	 */
	public static String describeStatus(int reqVerifStatus) {
		final StringBuilder sb = new StringBuilder();
		// Flags combine, and labels are concatenated without a separator in the order updated,
		// deleted, new. For example, 6 gives updated then deleted, and 0 gives an empty string.
		if ((reqVerifStatus & 2) > 0) {
			sb.append(updatedStatusLabel);
		}
		if ((reqVerifStatus & 4) > 0) {
			sb.append(deletedStatusLabel);
		}
		if ((reqVerifStatus & 1) > 0) {
			sb.append(newStatusLabel);
		}
		return sb.toString();	
	}

}
