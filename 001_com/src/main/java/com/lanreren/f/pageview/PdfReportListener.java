/*
 * Swing action that hands a fresh PdfRunnable to the owning frame's controller through runTask
 * whenever it is triggered.
 */
package com.lanreren.f.pageview;

import com.lanreren.runner.PdfRunnable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PdfReportListener implements ActionListener {
	private MainFrame owner;
	PdfReportListener(MainFrame owner){
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.runTask(new PdfRunnable());
	}
}
