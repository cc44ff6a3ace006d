package com.lanreren.f.pageview;

import com.lanreren.app.task.TextReportType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextReportListener implements ActionListener {
	private MainFrame owner;
	TextReportListener(MainFrame owner){
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.generateReport(new TextReportType());
	}
}
