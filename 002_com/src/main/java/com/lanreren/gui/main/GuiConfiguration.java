/*
 * Keeps one set of hidden GUI items per instance, and that set can mix tabs, reports, parsing
 * modes, features and options. The constructor hides items whose product feature is unavailable,
 * and each hide method adds to the same set. isVisible reports visibility as absence from that
 * set. The class also builds the window title format from an optional subtitle.
 */
package com.lanreren.gui.main;

import com.lanreren.core.ReqProject;
import com.lanreren.licensing.ProductFeature;
import com.lanreren.data.appapi.ApplicationGuiConf;
import com.lanreren.data.inapi.PARSINGMODE;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of optional tabs control. 
 */
public final class GuiConfiguration implements ApplicationGuiConf {
	
	/**
	 * Holds enum constants of several unrelated types together; lookups work across types because
	 * the set compares items by equality.
	 */
	private Set<Object> hiddenItems = new HashSet<Object>(); // per instance!
	private String appSubTitle;

	GuiConfiguration() {

		// ---- reports ----
		if (!ProductFeature.ReportXls.isAvailable()) {
			hide(ApplicationGuiConf.REPORTS.coverage);
			hide(ApplicationGuiConf.REPORTS.verif);
		}

		// The eclipse and java reports are gated by the same ReportXls feature as the block above.
		if (!ProductFeature.ReportXls.isAvailable()) {
			hide(ApplicationGuiConf.REPORTS.eclipse);
			hide(ApplicationGuiConf.REPORTS.java);
		}				
		if (!ProductFeature.ReportXml.isAvailable()) {
			hide(ApplicationGuiConf.REPORTS.xml);
		}				

		// ---- tabs ----
		if (!ProductFeature.CustomizeFilters.isAvailable()) {
			hide(ApplicationGuiConf.TABS.FILTERS);
		}
	}
	
	@Override
	public final boolean hide(ApplicationGuiConf.TABS tab) {
		// Each hide method is idempotent and returns true whether or not the item was already
		// hidden.
		if (!hiddenItems.contains(tab)) {
			hiddenItems.add(tab);
		}
		return true;
	}

	@Override
	public final boolean hide(ApplicationGuiConf.REPORTS report) {
		if (!hiddenItems.contains(report)) {
			hiddenItems.add(report);
		}
		return true;
	}
	
	@Override
	public final boolean hide(PARSINGMODE parsingmode) {
		if (!hiddenItems.contains(parsingmode)) {
			hiddenItems.add(parsingmode);
		}
		return true;
	}

	@Override
	public final boolean hide(FEATURES feature) {
		if (!hiddenItems.contains(feature)) {
			hiddenItems.add(feature);
		}
		return true;
	}

	@Override
	public final boolean hide(OPTIONS option) {
		if (!hiddenItems.contains(option)) {
			hiddenItems.add(option);
		}
		return true;
	}

	public final boolean isVisible(Object item) {
		// Anything never passed to a hide method counts as visible, including objects of any other
		// type.
		if (!hiddenItems.contains(item)) {
			return true;
		}
		return false;
	}
	
	final String getTitleFormat() {
		// Yields three %s placeholders for the caller to fill. With subtitle "Beta" it gives "%s -
		// Beta - %s %s"; a null or empty subtitle gives "%s - %s %s".
		return appSubTitle != null && appSubTitle.length() > 0 ? "%s - " + appSubTitle + " - %s %s" : "%s - %s %s";
	}

	public final void setAppSubTitle(String subtitle) {
		appSubTitle = subtitle;
	}

	public final void clearStatementTagsIfHidden(ReqProject p) {
		if (!isVisible(FEATURES.statement_tags)) {
			// Clears the project's statement tags only when the statement_tags feature is hidden;
			// otherwise the project is left untouched.
			p.getStatTags().clear();
		}
	}

}
