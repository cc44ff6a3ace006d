package com.lanreren.ui;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Helpers to change the font style of Swing components.
 */
public final class ComponentStyler 
{
	public static void setBoldFont(final JComponent comp) 
	{
		comp.setFont(new Font(null, Font.BOLD, comp.getFont().getSize()));
	}

	public static void setBoldFontFamily(final JComponent comp, String family, boolean boldNimbus)
	{
		comp.setFont(new Font(family, Font.BOLD, comp.getFont().getSize()));
	}
}
