/*
 * Button action that calls OptionsDialog.browseLogo to pick an image file and save its path as the
 * report logo setting.
 */
package com.lanreren.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LogoBrowseListener implements ActionListener {
	private OptionsDialog owner;

	LogoBrowseListener(OptionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.browseLogo();
	}
}
