package com.lanreren.control.common.api;

import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.PropertyDefinition;

import java.net.URI;
import java.util.List;
import java.util.Optional;

/**
 * Opens the editor of project properties.
 */
public interface ProjectEditorFactory {

  /**
   * Edit the given properties of a container in a dialog.
   *
   * @param helpPage page of the online help, if any
   * @return true when the user accepted the changes
   */
  boolean openPropertyEditor(PropertyContainer container, String title, Optional<?> header, Optional<?> footer,
      List<PropertyDefinition> properties, Optional<URI> helpPage);
}
