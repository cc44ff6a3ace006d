/*
 * Help-contents handler (F1): passes the tab page currently selected in the owning frame to
 * DesktopUtils.openManualPage, so the page requested depends on the active tab.
 */
package com.lanreren.gui.main;

import com.lanreren.core.DesktopUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the manual page.
 */
final class ManualPageListener implements ActionListener	
{
	private MainFrame owner;
	
	ManualPageListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		DesktopUtils.openManualPage(owner.tabs.getSelectedPage());
	}
}
