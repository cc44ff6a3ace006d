/*
 * Default-logo checkbox action that runs OptionsDialog.keyReleased with a null event, so the
 * checkbox state is saved at once.
 */
package com.lanreren.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DefaultLogoListener implements ActionListener {
	private OptionsDialog owner;

	DefaultLogoListener(OptionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.keyReleased(null);
	}
}
