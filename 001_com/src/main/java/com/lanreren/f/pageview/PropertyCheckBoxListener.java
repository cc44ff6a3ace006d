/*
 * Links one option check box to its property definition; on each click it passes both to the
 * handler's onOptionToggled, which can read the box's new selection. The updater registered in
 * MainFrame later resets the box from the project.
 */
package com.lanreren.f.pageview;

import com.lanreren.util.project.PropertyDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class PropertyCheckBoxListener implements ActionListener {

	private MainFrame frame;
	private JCheckBox checkBox;
	private PropertyDefinition definition;

	PropertyCheckBoxListener(MainFrame frame, JCheckBox checkBox, PropertyDefinition definition) {
		this.frame = frame;
		this.checkBox = checkBox;
		this.definition = definition;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		frame.controller.onOptionToggled(checkBox, definition);
	}
}
