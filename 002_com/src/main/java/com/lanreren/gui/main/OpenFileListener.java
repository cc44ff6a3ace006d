/*
 * Open menu handler (Ctrl+O): each click calls actions.chooseOpenFile on the owning frame's
 * handler.
 */
package com.lanreren.gui.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenFileListener implements ActionListener	
{
	private MainFrame owner;
	
	OpenFileListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.chooseOpenFile();
	}
}
