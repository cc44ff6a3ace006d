/*
 * Escape-key action for RegexEditorDialog that disposes it without setting result, so edit()
 * returns false.
 */
package com.lanreren.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
	private RegexEditorDialog owner;

	CancelListener(RegexEditorDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.dispose();
	}
}
