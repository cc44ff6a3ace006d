/*
 * Calls newCover on the frame's shared handler, passing the AppGuiConfig that was in use when the
 * File menu was built.
 */
package com.lanreren.f.pageview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewFileListener implements ActionListener {

	private MainFrame frame;
	private AppGuiConfig guiConfig;

	NewFileListener(MainFrame frame, AppGuiConfig guiConfig) {
		this.frame = frame;
		this.guiConfig = guiConfig;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		frame.controller.newCover(guiConfig);
	}
}
