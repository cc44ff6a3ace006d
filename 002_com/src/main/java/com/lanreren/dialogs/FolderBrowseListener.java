/*
 * Button action that hands control to OptionsDialog.browseFolder, which picks a directory and then
 * validates and saves the output path.
 */
package com.lanreren.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FolderBrowseListener implements ActionListener {
	private OptionsDialog owner;

	FolderBrowseListener(OptionsDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.browseFolder();
	}
}
