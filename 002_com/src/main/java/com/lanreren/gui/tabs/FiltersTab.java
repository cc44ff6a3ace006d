/*
 * Edits three lists of text filters and a maximum-version value for the current project. Each list
 * is shown in its own text pane with one record per line. refresh copies project data into the
 * panes and the version field. keyReleased reads every pane and the field back into the project,
 * and marks the page modified only when some value actually changed. The tab registers itself with
 * the shared event bus as soon as it is built.
 */
package com.lanreren.gui.tabs;

import com.lanreren.analysis.Analysis;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.persistence.StringRecord;
import com.lanreren.gui.events.AnalysisSettings;
import com.lanreren.gui.events.EventBus;
import com.lanreren.gui.main.PageFilterPanel;
import com.lanreren.util.project.ObjectContainer;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JTextPane;

/**
 * <code>FiltersTab</code> is for the Position, Title and Style name filter lists and the version filter setting.
 */
public final class FiltersTab extends PageFilterPanel implements Analysis {

    public FiltersTab(ReqProject p) {
        super(p);
        EventBus.SINGLETON.register(this);
    }

    @Override
    public final void refresh() {
        // populatePane joins the records with newlines, so the pane's line order matches the
        // container's index order, which syncLines later relies on.
        populatePane(getProject().getPositionFilters(), this.positionFilter);
        this.positionFilter.setBackground(new Color(0x99CCFF));
        populatePane(getProject().getTitleFilters(), this.titleFilter);
        this.titleFilter.setBackground(new Color(0x99CCFF));
        populatePane(getProject().getStyleNameFilters(), this.styleNameFilter);
        this.styleNameFilter.setBackground(new Color(0x99CCFF));
        // The version field shows the raw property string with no parsing or formatting.
        this.versionMaxField.setText(this.project.getStringProperty(ProjectProperties.POSITION_FILTER_VERSION_MAX));
    }

    @Override
    public final void keyPressed(final KeyEvent e) {
        //not used here
    }

    @Override
    public final void keyReleased(final KeyEvent e) {
        // Uses |= instead of || so every list and the version property are synced on each key
        // release, even after an earlier step has already reported a change.
        boolean bb = false;
        bb |= syncLines(this.positionFilter, getProject().getPositionFilters());
        bb |= syncLines(this.titleFilter, getProject().getTitleFilters());
        bb |= syncLines(this.styleNameFilter, getProject().getStyleNameFilters());
        final String s;
        if ((s = this.versionMaxField.getText()).isEmpty()) {
            bb |= project.setStringProperty(ProjectProperties.POSITION_FILTER_VERSION_MAX, "");
        } else {
            bb |= project.setStringProperty(ProjectProperties.POSITION_FILTER_VERSION_MAX, s);
        }
        // Keys that leave the content unchanged, such as arrow keys, make every sync return false,
        // so the page is not marked modified.
        if (bb) {
            markModified();
        }
    }

    /**
     * Synchronizes the text pane contents with the object container
     *
     * @param pane the text pane
     * @param objs the object container
     */
    private static boolean syncLines(final JTextPane pane, final ObjectContainer<StringRecord> objs) {
        // Matches pane line i to container record i, rewriting only values that differ, then trims
        // surplus records; returns true when anything was set or removed.
        boolean b = false;
        // String.split drops trailing empty strings, so blank lines at the end create no records;
        // a fully empty pane still yields one "" element and keeps one empty record.
        final String[] a = pane.getText().split("\n");
        for (int i = 0; i < a.length; i++) {
            // Lines are trimmed before comparing, so adding or removing surrounding spaces alone
            // does not count as a change.
            final String s = a[i].trim();
            StringRecord ab;
            // Because records are filled in index order, an index past the end means size equals
            // i, and the new record is appended exactly at position i.
            if (objs.size() > i) {
                ab = objs.get(i);
            } else {
                ab = null;
            }
            if (ab == null) {
                ab = new StringRecord();
                objs.add(ab);
            }
            // Only a differing value is written, so unchanged lines leave both the result flag and
            // the container's modified state untouched.
            if (!s.equals(ab.getValue())) {
                ab.setValue(s);
                b = true;
                objs.setModifiedState();
            }
        }
        // Removing at index a.length repeatedly drops the tail; with 5 records and 3 lines, index
        // 3 is removed twice, leaving 3.
        while (objs.size() > a.length) {
            objs.remove(a.length);
            b = true;
            objs.setModifiedState();
        }
        return b;
    }

    @Override
    public final void keyTyped(final KeyEvent e) {
        //not used here
    }

    /**
     * @param o objects
     * @param p text pane
     */
    private static void populatePane(final ObjectContainer<StringRecord> o, final JTextPane p) {
        // A separator is added only before non-first values, so "A", "B", "C" become "A\nB\nC"
        // with no leading or trailing newline.
        final StringBuilder sb = new StringBuilder();
        for (StringRecord s : o) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(s.getValue());
        }
        p.setText(sb.toString());
    }

    @Override
    public final String getTabResource() {
        return "gui_filters_tab.html";
    }

    @Override
    public final void configure(AnalysisSettings e) {
        // Every listed event is ignored by this tab; any other setting value throws
        // IllegalArgumentException.
        switch (e) {
            case ON_CHANGE_ADVANCED_REGEXP:
            case ON_CHANGE_CONTROL_SETTINGS:
            case ON_LOAD:
            case ON_OPTION_CHANGED:
            case ON_SAVE:
            case ON_PAGE_MODIFIED:
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

}
