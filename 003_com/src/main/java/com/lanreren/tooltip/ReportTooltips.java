package com.lanreren.tooltip;

import com.lanreren.app.i18n.I18N;
import com.lanreren.report.common.ReportDescriptor;

import org.jspecify.annotations.NonNull;

/**
 * A container class that offers tooltip information for the creation and
 * updating of various report types. The information is adapted to context.
 */
public final class ReportTooltips {

	/**
	 * Returns the tooltip text for generating or updating the report that is
	 * described by the given {@code ReportDescriptor}.
	 */
	public static @NonNull String getTooltip(ReportDescriptor descriptor) {
		final String name = getReportName(descriptor);
		// The update text is used when the descriptor refers to an existing report, otherwise the
		// generate text. Both get the report name.
		return descriptor.usesExistingReport()
			? I18N.of("report.tooltip.update", name)
			: I18N.of("report.tooltip.generate", name);
	}

	/**
	 * Returns the name of the report that is described by the given
	 * {@code ReportDescriptor}.
	 */
	public static @NonNull String getReportName(ReportDescriptor descriptor) {
		// The key comes from the descriptor id, e.g. id "trace" gives "report.name.trace".
		return I18N.of("report.name." + descriptor.getId());
	}

}
