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
		// A null family gives the default logical font; only the size of the current font is kept.
		comp.setFont(new Font(null, Font.BOLD, comp.getFont().getSize()));
	}

	public static void setBoldFontFamily(final JComponent comp, String family, boolean boldNimbus)
	{
		// Only the size of the current font is kept; the style is always bold.
		comp.setFont(new Font(family, Font.BOLD, comp.getFont().getSize()));
	}

	/** Style of a label that titles a group of fields. */
	public static void style(final JComponent comp)
	{
		setBoldFont(comp);
	}

	/** Style of the header of a page. */
	public static void styleHeader(final JComponent comp)
	{
		setBoldFont(comp);
	}

	public static void applyFont(final JComponent comp, String family, boolean boldNimbus)
	{
		setBoldFontFamily(comp, family, boldNimbus);
	}
}
