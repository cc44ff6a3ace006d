/*
 * Disposes RegexEditorDialog when its window is closed, leaving result null so edit() treats it as
 * a cancel and returns false.
 */
package com.lanreren.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class RegexWindowCloseListener extends WindowAdapter {
	private RegexEditorDialog owner;

	RegexWindowCloseListener(RegexEditorDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		this.owner.dispose();
	}
}
