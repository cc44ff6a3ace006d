/*
 * Button action that binds one pie-chart color property to the button showing it. A click passes
 * both to OptionsDialog.chooseColor, which updates the setting and repaints this same button.
 */
package com.lanreren.dialogs;

import com.lanreren.util.project.PropertyDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class PieColorListener implements ActionListener {
	private PropertyDefinition property;

	private OptionsDialog owner;
	private JButton button;

	PieColorListener(OptionsDialog owner, PropertyDefinition property, JButton button) {
		this.owner = owner;
		this.property = property;
		this.button = button;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.chooseColor(property, this.button);
	}
}
