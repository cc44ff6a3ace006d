/*
 * Enter-key action for RegexEditorDialog that copies the pattern text into result before
 * disposing, which makes edit() write it back and return true.
 */
package com.lanreren.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener {
	private RegexEditorDialog owner;

	OkListener(RegexEditorDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.result = this.owner.patternField.getText();
		this.owner.dispose();
	}
}
