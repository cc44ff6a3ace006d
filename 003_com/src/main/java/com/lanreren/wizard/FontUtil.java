package com.lanreren.wizard;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Font related utility functions.
 */
public final class FontUtil {

    /**
     * Apply bold font to a component.
     *
     * <p>
     * The font is re-created from scratch, keeping only the current size.
     */
    public static void applyBold(JComponent component) {
        // Only the size survives; the previous family and style (such as italic) are dropped and
        // replaced by plain bold in the default family.
        component.setFont(
                new Font(null, Font.BOLD, component.getFont().getSize()));
    }

    /**
     * Apply bold font of the given family to a component, keeping the current size.
     *
     * @param comp         the target component to apply bold
     * @param family       the font family to be re-used
     * @param fixSizeOnArm not used
     */
    public static void applyBoldWithFamily(JComponent comp, String family, boolean fixSizeOnArm) {
        // The family comes from the caller rather than the current font, and the flag has no
        // effect on the result.
        comp.setFont(new Font(family, Font.BOLD, comp.getFont().getSize()));
    }

}
