/*
 * Swing action that creates a new RecaRunnable on every event and passes it to the owning frame's
 * controller runTask.
 */
package com.lanreren.f.pageview;

import com.lanreren.runner.RecaRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EclipseReportListener implements ActionListener {
	private MainFrame owner;
	EclipseReportListener(MainFrame owner){
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.runTask(new RecaRunnable());
	}
}
