package com.lanreren.wizard.table.style;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Backgrounds and borders of the cells of the property tables.
 */
public final class CellStyles {

  /** background of a cell that can't be edited */
  public static final Color defaultBackground = new Color(0xF2, 0xF2, 0xF2);
  /** background of an editable text cell */
  public static final Color textBackground = Color.WHITE;
  /** border of a cell without focus */
  public static final Border noFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

  private CellStyles() {
  }
}
