/*
 * Forwards every action event it receives to the owning PageFilesController's addFolder method and
 * ignores the event's details.
 */
package com.lanreren.ui.cms;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddFolderListener implements ActionListener {

	private PageFilesController owner;

	AddFolderListener(final PageFilesController owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		owner.addFolder();
	}
}
