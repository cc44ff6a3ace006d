/*
 * Lists the features that depend on the license type and tells whether the current license allows
 * each one. isAvailable picks one availability row for the feature and indexes it by the ordinal
 * of the type that the LicenseManager singleton reports. The columns of each row must therefore
 * follow the declaration order of LicenseType.
 */
package com.lanreren.core.feature;

/**
 * List of all application features, that require specific license type.
 */
public enum Feature {

	CustomizeChecks,
	CustomizeTags,
	CustomizeReports,
	CustomizeFilters,
	ReportXml,
	ReportDevelopper,
	ReportXls,
	ReportPdf,
	ReportMarkdown,
	CommandLine,
	Support,
	Check,
	ImportTicketing,
	ImportWord,
	ImportExcel,
	ImportGdoc,
	ImportOdt,
	ImportPdf,
	ImportPowerpoint,
	ImportSourceCode,
	ImportText,
	ImportMarkdown,
	ImportDbXlsx
	;
	
	
	public final boolean isAvailable() {
		final int na=0, ok=1;
		final int[] typeAvailability = new int[LicenseType.values().length];

		// indexed by license type ordinal
		final int[] availability;
		// Each row has one column per license type ordinal. A feature not listed here falls to the
		// default row and is allowed for every type; this covers Check, ReportPdf, ReportMarkdown
		// and every Import feature except ImportTicketing.
		switch(this) {
		case CustomizeChecks : availability = new int[] { na, ok, ok, na, ok, ok, na, ok }; break;
		case CustomizeTags : availability = new int[] { na, ok, ok, na, ok, ok, na, ok }; break;
		case CustomizeReports : availability = new int[] { na, ok, ok, na, ok, ok, na, ok }; break;
		case CustomizeFilters : availability = new int[] { na, ok, ok, na, ok, ok, na, ok }; break;
		case ReportXml : availability = new int[] { na, ok, na, na, na, ok, na, ok }; break;
		case ReportDevelopper : availability = new int[] { na, ok, ok, na, ok, ok, na, ok }; break;
		case ReportXls : availability = new int[] { na, ok, ok, na, ok, ok, na, ok }; break;
		case CommandLine : availability = new int[] { na, na, na, na, na, ok, na, ok }; break;
		case Support : availability = new int[] { na, ok, ok, na, ok, ok, na, ok }; break;
		case ImportTicketing : availability = new int[] { na, ok, na, na, ok, ok, na, ok }; break;
		default: availability = new int[] { ok, ok, ok, ok, ok, ok, ok, ok }; break; // available to all license types
		}
		
		// With no license loaded this ordinal is that of INVALID_KEY. The ordinal must be below
		// the row length of 8, or the array lookup throws.
		final int type_index = LicenseManager.getInstance().getLicenseType().ordinal();
		if (availability[type_index]!=na) return true;
		else return false;
	}

}
