/*
 * Coverage report menu handler, bound to Ctrl+M: each click passes a new CoverXlsRunnable to the
 * owning frame's actions.configure, so no runnable is reused between clicks.
 */
package com.lanreren.gui.main;

import com.lanreren.runner.CoverXlsRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Configures the XLS coverage report.
 */

final class CoverageReportListener implements ActionListener	
{
	private MainFrame owner;
	
	CoverageReportListener(MainFrame owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.configure(new CoverXlsRunnable());
	}
}
