/*
 * Edits the project's position, title and style-name filters, one regex per line in three text
 * panes, plus a maximum version field. refresh copies the project values into the panes.
 * saveFilters copies the pane lines back item by item and signals a page modification only on a
 * real change. It runs on every key release and after each double-click edit. The advanced-regex
 * option sets the pane colours, the tooltip help text and how lines are normalized.
 */
package com.lanreren.wizard.cover;

import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.serial.TextValue;
import com.lanreren.parsing.PageFilter;
import com.lanreren.shared.ColorScheme;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.wizard.dialog.RegexEditorDialog;
import com.lanreren.wizard.framework.Event;
import com.lanreren.wizard.framework.WizardEventBus;
import com.lanreren.wizard.framework.WizardListener;
import com.lanreren.wizard.gui.FilterPage;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.JTextPane;
import javax.swing.text.Element;

/**
 * Settings for removing certain elements from the analysis.
 */
public final class PageFilterTab extends FilterPage implements WizardListener {
	
	/**
	 * Create a new {@link PageFilterTab} wizard page.
	 */
	public PageFilterTab(ReqProject p) {
		super(p);
		// register event listener
		WizardEventBus.SINGLETON.addListener(this);
		
		var list = List.of(positionFilter, titleFilter, styleFilter);
		for (var pane : list) {
			pane.addMouseListener(new MouseAdapter() {
				@Override
				public final void mouseClicked(final MouseEvent e) {
					// Disabled or read-only panes ignore double clicks.
					if (e.getClickCount() == 2 && pane.isEnabled() && pane.isEditable()) {
						// select only the clicked line
						int start = pane.viewToModel2D(e.getPoint());
						// viewToModel2D returns -1 when the point maps to no text position.
						if (start < 0) {
							return;
						}
						Element paragraph = pane.getStyledDocument().getParagraphElement(start);
						start = paragraph.getStartOffset();
						// A paragraph's end offset covers its newline, so one is subtracted, and
						// min clamps the last paragraph. In "ab\ncd" (length 5) the lines give
						// 0..2 and 3..5.
						int end = Math.min(paragraph.getEndOffset() - 1, pane.getDocument().getLength());
						pane.select(start, end);
						
						// open dialog and insert the result
						String current = pane.getSelectedText();
						// getSelectedText gives null for an empty selection, such as a click on an
						// empty line.
						current = current == null ? "" : current;
						String result = RegexEditorDialog.showDialog(current,
							getProject().getBoolean(ProjectProperties.OPTION_ADVREGEXP));
						// A null result leaves the line unchanged and skips the save.
						if (result != null) {
							pane.replaceSelection(result);
							saveFilters();
						}
					}
				}
			});
		}
	}
	
	@Override
	public final void refresh() {
		// filters (use special color if advanced regexes are enabled)
		var adv = getProject().getBoolean(ProjectProperties.OPTION_ADVREGEXP);
		final Color fgColor = adv ? ColorScheme.REGEX_ADVANCED : ColorScheme.REGEX_SIMPLE;
		final String helpTextRegexFlavor = I18N.of(adv ? "PageFilter.HELP_ADVANCED" : "PageFilter.HELP_SIMPLE");
		
		populatePane(getProject().getPositionFilters(), positionFilter);
		positionFilter.setBackground(fgColor);
		positionFilter.setToolTipText(String.format(I18N.of("PageFilter.TOOLTIP_POSITION_FILTER"), helpTextRegexFlavor));
		
		populatePane(getProject().getTitleFilters(), titleFilter);
		titleFilter.setBackground(fgColor);
		titleFilter.setToolTipText(String.format(I18N.of("PageFilter.TOOLTIP_TITLE_FILTER"), helpTextRegexFlavor));
		
		populatePane(getProject().getStyleNameFilters(), styleFilter);
		styleFilter.setBackground(fgColor);
		styleFilter.setToolTipText(String.format(I18N.of("PageFilter.TOOLTIP_STYLE_NAME_FILTER"), helpTextRegexFlavor));
		
		// load data
		versionMaxField.setText(project.getString(ProjectProperties.POSITION_FILTER_VERSION_MAX));
	}
	
	/**
	 * Writes one value per line, the inverse of the split in updateFilters. An empty container
	 * leaves the pane empty.
	 */
	private static void populatePane(final ObjectContainer<TextValue> container, final JTextPane pane) {
		// load data directly via StringJoiner
		StringJoiner joiner = new StringJoiner("\n");
		for (TextValue v : container) {
			joiner.add(v.getValue());
		}
		pane.setText(joiner.toString());
	}
	
	@Override
	public final String describe() {
		return "gui_filters_tab.html";
	}
	@Override
	public final void notify(Event e, Object o) {
		// Only the advanced-regex change does work here. The other listed events are ignored, and
		// an unlisted event throws, so any new Event constant needs a case here.
		switch (e) {
		case ON_CHANGE_ADVANCED_REGEXP:
			refresh();
			// fall through
		case ON_SAVE:
		case ON_OPTION_CHANGED:
		case ON_LOAD:
		case ON_CHANGE_CONTROL_SETTINGS:
		case ON_PAGE_MODIFIED:
		case ON_EXCLUSION_MODIFIED_SWING:
		case ON_EXCLUSION_MODIFIED_HTML:
			break;
			
		default:
			throw new IllegalArgumentException();
		}
	}
	
	@Override
	public final void keyPressed(KeyEvent e) {
		// do nothing
	}
	@Override
	public final void keyTyped(KeyEvent e) {
		// do nothing
	}
	/**
	 * Any key release runs a full save, but saveFilters flags a modification only when the content
	 * differs.
	 */
	@Override
	public final void keyReleased(KeyEvent e) {
		saveFilters();
	}
	
	final void saveFilters() {
		// check for modifications
		var modified = false;
		// The non-short-circuit |= runs every update even after an earlier one reports a change.
		modified |= updateFilters(positionFilter, getProject().getPositionFilters());
		modified |= updateFilters(titleFilter, getProject().getTitleFilters());
		modified |= updateFilters(styleFilter, getProject().getStyleNameFilters());
		String version = versionMaxField.getText();
		if (version.isEmpty()) {
			modified |= project.putString(ProjectProperties.POSITION_FILTER_VERSION_MAX, "");
		} else {
			modified |= project.putString(ProjectProperties.POSITION_FILTER_VERSION_MAX, version);
		}
		
		if (modified) {
			notifyPageModified();
		}
	}
	
	/**
	 * Matches the pane's lines to the container's items by position and returns true if any item
	 * was changed, added or removed.
	 */
	private boolean updateFilters(final JTextPane pane, final ObjectContainer<TextValue> container) {
		boolean ret = false;
		// Limit -1 keeps trailing empty strings: "a\n" gives ["a", ""], and an empty pane still
		// yields one empty line.
		String[] contents = pane.getText().split("\n", -1);
		final boolean advancedRegex = getProject().getBoolean(ProjectProperties.OPTION_ADVREGEXP);
		for (int i = 0; i < contents.length; i++) {
			// add missing items
			String normalized = PageFilter.normalize(contents[i], advancedRegex);
			// Line i overwrites item i, and a line past the end appends a new TextValue.
			TextValue modificationTarget = container.size() > i ? container.get(i) : null;
			if (modificationTarget == null) {
				// newly added
				modificationTarget = new TextValue();
				container.add(modificationTarget);
			}
			if (!normalized.equals(modificationTarget.getValue())) {
				modificationTarget.setValue(normalized);
				ret = true;
				container.setModifiedState();
			}
		}
		// remove surplus items
		while (container.size() > contents.length) {
			// Each pass removes the item at index contents.length, trimming the tail. For example,
			// 5 items and 3 lines remove index 3 twice.
			container.remove(contents.length);
			ret = true;
			container.setModifiedState();
		}
		return ret;
	}
}
