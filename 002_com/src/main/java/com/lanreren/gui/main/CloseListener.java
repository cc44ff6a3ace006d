/*
 * Menu handler for Close: calls the owning frame's actions.close with false, whereas a
 * window-closing event passes true.
 */
package com.lanreren.gui.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener	
{
	private MainFrame owner;
	
	CloseListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.close(false);
	}
}
