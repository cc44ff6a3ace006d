/*
 * Opens editing for one controler: each listener keeps the controler its menu item was built for
 * and passes it to the shared handler's onEdit.
 */
package com.lanreren.f.pageview;

import com.lanreren.control.common.api.Controler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ControlerSettingsListener implements ActionListener {

	private MainFrame frame;
	private Controler controler;

	ControlerSettingsListener(MainFrame frame, Controler controler) {
		this.frame = frame;
		this.controler = controler;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		frame.controller.onEdit(controler);
	}
}
