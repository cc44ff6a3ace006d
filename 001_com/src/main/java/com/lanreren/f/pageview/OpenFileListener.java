/*
 * Calls chooseAndOpen on the frame's shared handler whenever the Open menu item fires.
 */
package com.lanreren.f.pageview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenFileListener implements ActionListener {

	private MainFrame frame;

	OpenFileListener(MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		frame.controller.chooseAndOpen();
	}
}
