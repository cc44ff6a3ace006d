/*
 * Handler for the extract menu item (Ctrl+E): each click calls actions.verifyReport directly, with
 * no runnable passed.
 */
package com.lanreren.gui.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts the verification report.
 */

final class VerifyReportListener implements ActionListener	
{
	private MainFrame owner;
	
	VerifyReportListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.verifyReport();
	}
}
