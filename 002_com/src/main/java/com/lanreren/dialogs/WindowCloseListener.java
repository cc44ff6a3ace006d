/*
 * Disposes OptionsDialog when its window close control is used; settings edits made so far stay
 * applied.
 */
package com.lanreren.dialogs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
	private OptionsDialog owner;

	WindowCloseListener(OptionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		this.owner.dispose();
	}
}
