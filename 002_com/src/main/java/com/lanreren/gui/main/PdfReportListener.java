/*
 * PDF report menu handler (Ctrl+R): each click passes a new PdfRunnable to the owning frame's
 * actions.configure.
 */
package com.lanreren.gui.main;

import com.lanreren.runner.PdfRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Configures the PDF report.
 */

final class PdfReportListener implements ActionListener	
{
	private MainFrame owner;
	
	PdfReportListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.configure(new PdfRunnable());
	}
}
