/*
 * Swing action listener bound to a single Controler; each action event hands that controler to the
 * owning frame's actions object to run.
 */
package com.lanreren.gui.main;

import com.lanreren.control.common.api.Controler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ControlerActionListener implements ActionListener {

	/**
	 * The outer instance.
	 */
	private MainFrame owner;

	/**
	 * The associated Controler.
	 */
	private Controler controler;

	ControlerActionListener(MainFrame aOwner, Controler aControler) {
		owner = aOwner;
		controler = aControler;
	}

	@Override
	public final void actionPerformed(ActionEvent aEvent) {
		// The event itself is ignored.
		owner.actions.runControler(controler);
	}

}
