package com.lanreren.shared;

import java.awt.Color;

/**
 * Colours of the reports.
 */
public final class LanrerenColors {

  /** headers (the blue of the HTML and workbook headers) */
  public static final Color DARK_BLUE = new Color(0x01, 0x7C, 0xB7);
  /** highlighted cells */
  public static final Color BEIGE = new Color(0xF5, 0xF5, 0xDC);

  private LanrerenColors() {
  }
}
