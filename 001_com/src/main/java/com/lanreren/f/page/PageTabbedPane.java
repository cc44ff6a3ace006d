/*
 * Tabbed pane holding PagePanel pages. refreshSelected refreshes the current page and, on its
 * first call, installs a listener that refreshes each newly selected page.
 */
package com.lanreren.f.page;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public final class PageTabbedPane extends JTabbedPane {
	private boolean listenerAdded = false;
	
	public final void refreshSelected() {
		int index = this.getSelectedIndex();
		PagePanel panel = (PagePanel)this.getComponentAt(index);
		panel.refresh();
			// update view when user clicks on tab
			if (!listenerAdded)
			this.addChangeListener(new ChangeListener() {
				public final void stateChanged(ChangeEvent e) {
					int newIndex = ((JTabbedPane)e.getSource()).getSelectedIndex();	
					PagePanel panel = (PagePanel)PageTabbedPane.this.getComponentAt(newIndex);
					panel.refresh();
		 } });	
		
		listenerAdded = true;
		this.setFocusable(false);
	}
	
	public final int addPage(PagePanel pagePanel) {
		String title = pagePanel.getTitle();
		this.addTab("<html><b><span style=\"color:#424242\"> " + title + " </b></html>", pagePanel);
		// Returns the count after adding, e.g. 3 for the third page, which is the new tab's index
		// plus one.
		return this.getTabCount();
	}
	
	public final String getSelectedKind() {
		int index = this.getSelectedIndex();
		PagePanel panel = (PagePanel)this.getComponentAt(index);
		// The cast assumes the selected tab holds a PagePanel, as addPage puts there.
		return panel.getKind();
	}
}
