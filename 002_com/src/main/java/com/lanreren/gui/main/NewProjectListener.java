/*
 * New-project handler (Ctrl+N): each click passes the GuiConfiguration the frame built at startup
 * to actions.newDocument on the owning frame.
 */
package com.lanreren.gui.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewProjectListener implements ActionListener	
{
	private MainFrame owner;
	private GuiConfiguration guiConfig;
	
	NewProjectListener(final MainFrame o, final GuiConfiguration guiConfig)
	{
		this.owner = o;
		this.guiConfig = guiConfig;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.newDocument(guiConfig);
	}
}
