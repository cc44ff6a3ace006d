package com.lanreren.shared;

import java.awt.Color;

/**
 * Colours of the window's tables.
 */
public final class ColorScheme {

  /** text of a row that can't be edited */
  public static final Color TEXT_DISABLED = new Color(0x9E, 0x9E, 0x9E);

  private ColorScheme() {
  }
}
