/*
 * Checks that PropertyTableModel tests enable predicates against its unsaved edits and writes to
 * the container only on apply, using two standard title options on an empty memory container.
 */
package com.lanreren.ui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanreren.app.StandardProperties;
import com.lanreren.util.project.PropertyContainerMemory;

import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectEditorsTest {

  @Test
  void editedValueDecidesWhichRowsAreEnabledAndIsStoredOnlyOnApply() {
    PropertyContainerMemory stored = new PropertyContainerMemory();
    ProjectEditors.PropertyTableModel model = new ProjectEditors.PropertyTableModel(stored,
        List.of(StandardProperties.optionTitleNextLine, StandardProperties.optionNoTitle));
    assertTrue(model.isCellEditable(0, 1), "title on next line, with titles on");

    // Sets the second row, optionNoTitle, to false; the first row's enable test reads the edited
    // copy, so it turns off at once.
    model.setValueAt(false, 1, 1);
    assertFalse(model.isCellEditable(0, 1), "titles turned off in the dialog disable title on next line");
    assertTrue(stored.getBoolean(StandardProperties.optionNoTitle), "nothing stored before Save");

    model.apply();
    // The false written by apply reads back as the string "0".
    assertEquals("0", stored.getString("OPTION_NOTITLE", null));
  }
}
