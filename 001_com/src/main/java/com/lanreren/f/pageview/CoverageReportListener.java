/*
 * Swing action that hands a fresh CoverXlsRunnable to the owning frame's controller through
 * runTask each time it fires.
 */
package com.lanreren.f.pageview;

import com.lanreren.runner.CoverXlsRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CoverageReportListener implements ActionListener {
	private MainFrame owner;
	CoverageReportListener(MainFrame owner){
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.runTask(new CoverXlsRunnable());
	}
}
