/*
 * Swing action that exports a CMS connection for the stored plugin. It scans the tabs of the
 * controller's refresher pane in order and hands the first PageFilesController page, with the
 * project file and owning frame, to CmsConnectionHelper.exportConnection.
 */
package com.lanreren.f.pageview;

import com.lanreren.f.page.PagePanel;
import com.lanreren.f.page.PageTabbedPane;
import com.lanreren.reader.common.api.CmsPlugin;
import com.lanreren.ui.cms.CmsConnectionHelper;
import com.lanreren.ui.cms.PageFilesController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

final class NewCmsConnectionListener implements ActionListener {
	private CmsPlugin plugin;
	private MainFrame owner;
	NewCmsConnectionListener(MainFrame owner, CmsPlugin plugin){
		this.owner = owner;
		this.plugin = plugin;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		final CmsPlugin thePlugin = plugin;
		final File projectFile = owner.project.getFile();
		final MainFrame refFrame = owner;
		
		PageTabbedPane pane = owner.controller.getRefresher();
		for(int i=0; i < pane.getTabCount(); i++){
			// Every tab component is cast to PagePanel, so a tab of another type throws
			// ClassCastException.
			PagePanel page = (PagePanel) pane.getComponentAt(i);
			if(page instanceof PageFilesController){
				CmsConnectionHelper.exportConnection(thePlugin, projectFile, refFrame, (PageFilesController) page);
				return;
			}
		}
		// Reached only when no tab holds a PageFilesController, including a pane with no tabs.
		throw new IllegalStateException("Unsable to find page files");
	}
}
