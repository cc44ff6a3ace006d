/*
 * Mouse listener for the owner's pathFilter pane. A double click opens the regex editor on it
 * under the project's advanced-regex option, and a true result is passed on to the owner.
 */
package com.lanreren.wizard.cover;

import com.lanreren.app.ProjectProperties;
import com.lanreren.wizard.dialog.RegexEditorDialog;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

final class GClosure4 extends MouseAdapter {
	private GuiFilterTab owner;
	GClosure4(GuiFilterTab owner) { Objects.requireNonNull(owner); this.owner = owner; }
	
	@Override
	public final void mouseClicked(final MouseEvent e) {
		if (e.getClickCount() == 2) {
			if (RegexEditorDialog.showDialog(owner.pathFilter,
					owner.getProject().getBoolean(ProjectProperties.OPTION_ADVREGEXP))) {
				// The synthetic event is sourced from the pane and calls the owner's handler
				// directly.
				owner.keyReleased(new KeyEvent(owner.pathFilter, 0, 0L, 0, KeyEvent.VK_UNDEFINED, '\0'));
			}
		}
	}
}
