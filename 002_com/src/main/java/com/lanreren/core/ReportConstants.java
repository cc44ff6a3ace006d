package com.lanreren.core;

import com.lanreren.core.i18n.Messages;

/**
 * System global constants related to coverage and reports.
 */
public final class ReportConstants {

	/**
	 * Default logo place holder text
	 */
	public static final String DEFAULT_LOGO_TEXT = Messages.getString("DEFAULT_LOGO_TEXT");

	/**
	 * Template used for report title
	 */
	public static final String REPORT_TITLE_TEMPLATE = "{projectname} " + Messages.getString("common.REPORT");
}
