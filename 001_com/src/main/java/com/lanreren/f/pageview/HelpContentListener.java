/*
 * Opens the help page for the kind of tab currently selected in the frame, looked up when the item
 * is clicked.
 */
package com.lanreren.f.pageview;

import com.lanreren.app.DesktopHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpContentListener implements ActionListener {

	private MainFrame frame;

	HelpContentListener(MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		DesktopHelper.openHelpPage(frame.tabs.getSelectedKind());
	}
}
