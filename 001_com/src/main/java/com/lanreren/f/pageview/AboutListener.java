/*
 * Menu action listener that calls startWizard on the frame's shared handler each time it fires.
 */
package com.lanreren.f.pageview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AboutListener implements ActionListener {

	private MainFrame frame;

	AboutListener(MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		frame.controller.startWizard();
	}
}
