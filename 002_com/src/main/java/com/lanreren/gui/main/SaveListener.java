/*
 * Save handler (Ctrl+S), enabled only while the project is modified; each click calls
 * actions.save.
 */
package com.lanreren.gui.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveListener implements ActionListener	
{
	private MainFrame owner;
	
	SaveListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.actions.save();
	}
}
