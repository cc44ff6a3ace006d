/*
 * Swing action listener that forwards a click on one check box, together with the property
 * definition it edits, to the owning frame's actions object.
 */
package com.lanreren.gui.main;

import com.lanreren.util.project.PropertyDefinition;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

final class CheckBoxPropertyListener implements ActionListener {

	/**
	 * The outer instance.
	 */
	private MainFrame owner;

	private JCheckBox checkBox;
	private PropertyDefinition property;

	CheckBoxPropertyListener(MainFrame aOwner, JCheckBox aCheckBox, PropertyDefinition aProperty) {
		owner = aOwner;
		checkBox = aCheckBox;
		property = aProperty;
	}

	@Override
	public final void actionPerformed(ActionEvent aEvent) {
		// The check box and property are fixed at construction, so every event updates the same
		// pair, whatever the event's source.
		owner.actions.updateProperty(checkBox, property);
	}

}
