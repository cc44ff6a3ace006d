/*
 * Eclipse report handler in the developers submenu: each click hands a new RecaRunnable to the
 * owning frame's actions.configure.
 */
package com.lanreren.gui.main;

import com.lanreren.runner.RecaRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EclipseReportListener implements ActionListener	
{
	private MainFrame owner;
	
	EclipseReportListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.configure(new RecaRunnable());
	}
}
