/*
 * Keeps the set of GUI items to hide, which can be tabs, reports, options, parsing modes or
 * features, and answers visibility queries against that one shared set. The constructor seeds it
 * from feature availability, and later hide calls add to it. Every hide overload returns true
 * whether or not the item was new. titleFormat yields a format string with three %s slots, with
 * the subtitle placed after the first slot when it is set.
 */
package com.lanreren.f.pageview;

import com.lanreren.app.ReqProject;
import com.lanreren.core.feature.Feature;
import com.lanreren.data.appapi.ApplicationGuiConf;
import com.lanreren.data.inapi.PARSINGMODE;

import java.util.HashSet;
import java.util.Set;

public final class AppGuiConfig implements ApplicationGuiConf
{
	/**
	 * Holds enum constants of different types in one set; lookups use equals, so any object never
	 * passed to hide reads as visible.
	 */
	private Set<Object> hiddenItems = new HashSet<>();
	private String appSubTitle;

	AppGuiConfig()
	{
		// Each unavailable report feature hides its report entries, and a missing CustomizeFilters
		// hides the filters tab.
		if (!Feature.ReportXls.isAvailable())
		{
			this.hide(REPORTS.coverage);
			this.hide(REPORTS.verif);
		}
		if (!Feature.ReportXls.isAvailable())
		{
			this.hide(REPORTS.eclipse);
			this.hide(REPORTS.java);
		}
		if (!Feature.ReportXml.isAvailable())
		{
			this.hide(REPORTS.xml);
		}
		if (!Feature.CustomizeFilters.isAvailable())
		{
			this.hide(TABS.FILTERS);
		}
	}

	@Override
	public final boolean hide(TABS tab)
	{
		// Hiding an item twice leaves a single entry, and the result is true either way.
		if (!this.hiddenItems.contains(tab))
		{
			this.hiddenItems.add(tab);
		}
		return true;
	}

	@Override
	public final boolean hide(REPORTS tab)
	{
		if (!this.hiddenItems.contains(tab))
		{
			this.hiddenItems.add(tab);
		}
		return true;
	}

	public final boolean isVisible(Object item)
	{
		if (this.hiddenItems.contains(item) == false)
		{
			return true;
		}
		return false;
	}

	final String titleFormat()
	{
		// With subtitle "Lab" this gives "%s - Lab - %s %s", while null or "" gives "%s - %s %s";
		// both keep three slots for the caller's arguments.
		if (this.appSubTitle != null && this.appSubTitle.length() > 0)
		{
			return "%s - " + this.appSubTitle + " - %s %s";
		}
		else
		{
			return "%s - %s %s";
		}
	}

	public final void setAppSubTitle(String subTitle)
	{
		this.appSubTitle = subTitle;
	}

	@Override
	public final boolean hide(OPTIONS item)
	{
		if (!this.hiddenItems.contains(item))
		{
			this.hiddenItems.add(item);
		}
		return true;
	}

	@Override
	public final boolean hide(PARSINGMODE item)
	{
		if (!this.hiddenItems.contains(item))
		{
			this.hiddenItems.add(item);
		}
		return true;
	}

	@Override
	public final boolean hide(FEATURES item)
	{
		if (!this.hiddenItems.contains(item))
		{
			this.hiddenItems.add(item);
		}
		return true;
	}

	/**
	 * The project must be non-null; its statement tags are emptied only while statement_tags is
	 * hidden, and are left untouched otherwise.
	 */
	public final void clearTagsIfHidden(ReqProject currentProject)
	{
		// keep the tags invisible
		if (!isVisible(ApplicationGuiConf.FEATURES.statement_tags))
			currentProject.getStatTags().clear();
	}
}
