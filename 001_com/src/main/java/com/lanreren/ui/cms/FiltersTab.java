/*
 * Keeps three newline-separated filter panes and a version-max field in step with the owning
 * project's filter lists and one of its properties. refresh copies project data into the widgets.
 * keyReleased copies the widget text back after each key release, edits the lists in place and
 * calls fireModified only when something changed. The tab registers itself on the shared
 * PageEventBus when it is built, but takes no action on any known event.
 */
package com.lanreren.ui.cms;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.project.file.TextValue;
import com.lanreren.f.page.AppEvent;
import com.lanreren.f.page.PageEventBus;
import com.lanreren.f.page.PageListener;
import com.lanreren.f.pageview.FilterPagePanel;
import com.lanreren.util.project.ObjectContainer;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JTextPane;

public final class FiltersTab extends FilterPagePanel implements PageListener {

	public FiltersTab(final ReqProject inOwner) {
		super(inOwner);
		PageEventBus.SINGLETON.addListener(this);
	}

	@Override
	public final void refresh() {
		// Reloading overwrites whatever the panes hold, and each list is shown as one line per
		// entry.
		populatePane(getOwner().getPositionFilters(), positionFilterPane);
		positionFilterPane.setBackground(new Color(0x99CCFF));
		populatePane(getOwner().getTitleFilters(), titleFilterPane);
		titleFilterPane.setBackground(new Color(0x99CCFF));
		populatePane(getOwner().getStyleNameFilters(), styleNameFilterPane);
		styleNameFilterPane.setBackground(new Color(0x99CCFF));
		versionMaxField.setText(owner.getString2(StandardProperties.positionFilterVersionMax));
	}

	/**
	 * Joins values with a newline between them and none at the end, so [a, b] becomes "a\nb",
	 * which is the form syncPane splits again.
	 */
	private static void populatePane(final ObjectContainer<TextValue> inList, final JTextPane inPane) {
		final StringBuilder sb = new StringBuilder();
		for (final TextValue tv : inList) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(tv.getValue());
		}
		inPane.setText(sb.toString());
	}

	@Override
	public final void keyPressed(final KeyEvent e) {
		// nop
	}

	@Override
	public final void keyReleased(final KeyEvent e) {
		boolean changed = false;
		// The non-short-circuit |= makes every pane and the version field sync even after an
		// earlier one has reported a change.
		changed |= syncPane(positionFilterPane, getOwner().getPositionFilters());
		changed |= syncPane(titleFilterPane, getOwner().getTitleFilters());
		changed |= syncPane(styleNameFilterPane, getOwner().getStyleNameFilters());
		{
			final String verMax = versionMaxField.getText();
			if (verMax.isEmpty()) {
				changed |= owner.setString(StandardProperties.positionFilterVersionMax, "");
			} else {
				changed |= owner.setString(StandardProperties.positionFilterVersionMax, verMax);
			}
		}
		// fireModified runs at most once per key release, however many parts changed.
		if (changed) {
			fireModified();
		}
	}

	/**
	 * Mirrors the pane's lines onto the list by position: line i is trimmed and written into entry
	 * i, a new TextValue is appended when the list is shorter, and entries past the last line are
	 * removed. Returns true if any value was written or any entry removed. Example: lines "a" and
	 * " b " against [a, x, y] sets entry 1 to "b", removes y and returns true.
	 */
	private static boolean syncPane(final JTextPane inPane, final ObjectContainer<TextValue> inFilters) {
		boolean retValue = false;
		// String.split drops trailing empty lines, but an empty pane still yields one empty
		// string, so the list then keeps a single entry with an empty value.
		final String[] readValues = inPane.getText().split("\n");
		for (int i = 0; i < readValues.length; i++) {
			final String readValue = readValues[i].trim();
			TextValue tv = inFilters.size() > i ? inFilters.get(i) : null;
			if (tv == null) {
				tv = new TextValue();
				inFilters.add(tv);
			}
			if (!readValue.equals(tv.getValue())) {
				tv.setValue(readValue);
				retValue = true;
				inFilters.setModifiedState();
			}
		}
		while (inFilters.size() > readValues.length) {
			// Removing at index readValues.length again and again trims the tail one entry at a
			// time until the sizes match.
			inFilters.remove(readValues.length);
			retValue = true;
			inFilters.setModifiedState();
		}
		return retValue;
	}

	@Override
	public final void keyTyped(final KeyEvent e) {
		// nop
	}

	@Override
	public final String getKind() {
		return "gui_filters_tab.html";
	}

	@Override
	public final void onEvent(final AppEvent e) {
		// Every listed event is ignored here, and an AppEvent constant not listed throws
		// IllegalArgumentException.
		switch (e) {
		case ON_CHANGE_ADVANCED_REGEXP:
			break;
		case ON_CHANGE_CONTROL_SETTINGS:
			break;
		case ON_LOAD:
			break;
		case ON_OPTION_CHANGED:
			break;
		case ON_PAGE_MODIFIED:
			break;
		case ON_SAVE:
			break;
		default:
			throw new IllegalArgumentException();
		}
	}
}
