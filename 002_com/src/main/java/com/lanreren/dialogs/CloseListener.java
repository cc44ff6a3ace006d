/*
 * Close-button action for OptionsDialog that only disposes it, because every edit was already
 * written to the settings.
 */
package com.lanreren.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {
	private OptionsDialog owner;

	CloseListener(OptionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.dispose();
	}
}
