/*
 * Passes a window-closing event to the handler's quit with false; MainFrame.processWindowEvent
 * then follows with quit(true).
 */
package com.lanreren.f.pageview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MainWindowListener extends WindowAdapter {

	private MainFrame frame;

	MainWindowListener(MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void windowClosing(WindowEvent event) {
		frame.controller.quit(false);
	}
}
