/*
 * Help-button action for OptionsDialog that opens the settings page of the manual through
 * DesktopUtils.openManualPage.
 */
package com.lanreren.dialogs;

import com.lanreren.core.DesktopUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpListener implements ActionListener {
	HelpListener(OptionsDialog owner) {
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		DesktopUtils.openManualPage("gui_settings.html");
	}
}
