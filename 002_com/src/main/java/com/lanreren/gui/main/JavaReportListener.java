/*
 * Java report handler in the developers submenu: each click hands a new JavaReportRunnable to the
 * owning frame's actions.configure.
 */
package com.lanreren.gui.main;

import com.lanreren.runner.JavaReportRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class JavaReportListener implements ActionListener	
{
	private MainFrame owner;
	
	JavaReportListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.configure(new JavaReportRunnable());
	}
}
