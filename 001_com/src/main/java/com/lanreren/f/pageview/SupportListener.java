/*
 * Rechecks support availability on every click: hides the menu item when it is no longer available
 * and calls verifyLicense only when it is.
 */
package com.lanreren.f.pageview;

import com.lanreren.core.feature.Feature;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SupportListener implements ActionListener {

	private MainFrame frame;

	SupportListener(MainFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		frame.supportItem.setVisible(Feature.Support.isAvailable());
		if (Feature.Support.isAvailable()) {
			frame.controller.verifyLicense();
		}
	}
}
