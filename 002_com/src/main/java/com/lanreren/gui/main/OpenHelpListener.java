/*
 * About menu handler: each click calls the static CoverWizardHandler.openHelp, which needs no
 * handler instance.
 */
package com.lanreren.gui.main;

import com.lanreren.gui.tabs.CoverWizardHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenHelpListener implements ActionListener	
{
	private MainFrame owner;
	
	OpenHelpListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		CoverWizardHandler.openHelp();
	}
}
