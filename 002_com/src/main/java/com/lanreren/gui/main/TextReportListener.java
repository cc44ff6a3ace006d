/*
 * Text report menu handler, present only when the text report is visible; each click passes a new
 * RunReportRunnable to the owning frame's actions.configure.
 */
package com.lanreren.gui.main;

import com.lanreren.runner.RunReportRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Configures the text report.
 */

final class TextReportListener implements ActionListener	
{
	private MainFrame owner;
	
	TextReportListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.configure(new RunReportRunnable());
	}
}
