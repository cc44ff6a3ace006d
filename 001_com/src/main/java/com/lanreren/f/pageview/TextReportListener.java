/*
 * Swing action that passes a newly created RunReportRunnable to the owning frame's controller
 * runTask on each event.
 */
package com.lanreren.f.pageview;

import com.lanreren.runner.RunReportRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextReportListener implements ActionListener {
	private MainFrame owner;
	TextReportListener(MainFrame owner){
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.runTask(new RunReportRunnable());
	}
}
