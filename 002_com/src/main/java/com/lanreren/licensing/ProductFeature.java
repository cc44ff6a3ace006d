/*
 * Decides whether each feature is usable under the current application state by picking a fixed
 * table of eight booleans per feature and reading the entry at the ordinal of the current key
 * status. The status is read from AppState on every call, so nothing is cached and results follow
 * state changes immediately.
 */
package com.lanreren.licensing;

/**
 * The list of available features.
 */
public enum ProductFeature {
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
	ImportRedmine,
	ImportWord,
	ImportExcel,
	ImportGdoc,
	ImportOdt,
	ImportPdf,
	ImportPowerpoint,
	ImportSourceCode,
	ImportText,
	ImportMarkdown,
	ImportDbXlsx;
	
	/**
	 * Is the feature available?
	 *
	 * @return <code>true</code> if this feature is available
	 */
	public final boolean isAvailable() {
		AppState myState = AppState.getCurrent();
		
		// Availability indexed by the ordinal of the current key status
		boolean[] restriction = null;
		
		// Features without their own case, such as ReportPdf, Check or ImportWord, fall through to
		// the default table.
		switch (this) {
			case CustomizeChecks:
				restriction = new boolean[] {
					false,
					true,
					true,
					false,
					true,
					true,
					false,
					true};
				break;
				
			case CustomizeTags:
				restriction = new boolean[] {
					false,
					true,
					true,
					false,
					true,
					true,
					false,
					true};
				break;
				
			case CustomizeReports:
				restriction = new boolean[] {
					false,
					true,
					true,
					false,
					true,
					true,
					false,
					true};
				break;
				
			case CustomizeFilters:
				restriction = new boolean[] {
					false,
					true,
					true,
					false,
					true,
					true,
					false,
					true};
				break;
				
			// Unlike the customize tables, this one is false at indexes 2 and 4.
			case ReportXml:
				restriction = new boolean[] {
					false,
					true,
					false,
					false,
					false,
					true,
					false,
					true};
				break;
				
			case ReportDevelopper:
				restriction = new boolean[] {
					false,
					true,
					true,
					false,
					true,
					true,
					false,
					true};
				break;
				
			case ReportXls:
				restriction = new boolean[] {
					false,
					true,
					true,
					false,
					true,
					true,
					false,
					true};
				break;
				
			case Support:
				restriction = new boolean[] {
					false,
					true,
					true,
					false,
					true,
					true,
					false,
					true};
				break;
				
			// Only status ordinals 5 and 7 enable the command line.
			case CommandLine:
				restriction = new boolean[] {
					false,
					false,
					false,
					false,
					false,
					true,
					false,
					true};
				break;
				
			case ImportRedmine:
				restriction = new boolean[] {
					false,
					true,
					false,
					false,
					true,
					true,
					false,
					true};
				break;
				
			// All true: the feature is available whatever the status.
			default:
				restriction = new boolean[] {
					true,
					true,
					true,
					true,
					true,
					true,
					true,
					true};
		}
		
		// For example, ordinal 1 gives true for ReportXml and ordinal 2 gives false. Because the
		// lookup is by ordinal, reordering or adding status constants shifts every table, and an
		// ordinal of 8 or more throws ArrayIndexOutOfBoundsException.
		return restriction[myState.getKeyStatus().ordinal()];
	}
}
