/*
 * Swing action that opens the project editor factory's property editor for one named property of
 * the owning frame's project, passing the stored property list and leaving the three optional
 * arguments empty.
 */
package com.lanreren.f.pageview;

import com.lanreren.control.common.api.ProjectEditorFactory;
import com.lanreren.ui.editor.ProjectEditors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Optional;

final class AdvancedExtractionListener implements ActionListener {
	private MainFrame owner;
	private String propertyName;
	private List properties;
	AdvancedExtractionListener(MainFrame owner, String propertyName, List properties){
		this.owner = owner;
		this.propertyName = propertyName;
		this.properties = properties;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		// The cast assumes getEditorFactory returns a ProjectEditorFactory; any other type throws
		// ClassCastException when the action fires.
		final ProjectEditorFactory factory = (ProjectEditorFactory) ProjectEditors.getEditorFactory();
		factory.openPropertyEditor(owner.project.getPropertyContainer(), propertyName, Optional.empty(), Optional.empty(), properties, Optional.empty());
	}
}
