/*
 * Swing action that passes a newly built JavaReportRunnable to the owning frame's controller
 * runTask on every event.
 */
package com.lanreren.f.pageview;

import com.lanreren.runner.JavaReportRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class JavaReportListener implements ActionListener {
	private MainFrame owner;
	JavaReportListener(MainFrame owner){
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.runTask(new JavaReportRunnable());
	}
}
