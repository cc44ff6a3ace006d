/*
 * Swing action listener that asks the owning frame's actions object to refresh on every action
 * event, ignoring the event's details.
 */
package com.lanreren.gui.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener implements ActionListener {

	/**
	 * The outer instance.
	 */
	private MainFrame owner;

	RefreshActionListener(MainFrame aOwner) {
		owner = aOwner;
	}

	@Override
	public final void actionPerformed(ActionEvent aEvent) {
		owner.actions.refresh();
	}

}
