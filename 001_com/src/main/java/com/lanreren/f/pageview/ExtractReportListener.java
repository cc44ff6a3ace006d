/*
 * Swing action that forwards each event to verifyReport on the owning frame's controller, ignoring
 * the event itself.
 */
package com.lanreren.f.pageview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExtractReportListener implements ActionListener {
	private MainFrame owner;
	ExtractReportListener(MainFrame owner){
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.verifyReport();
	}
}
