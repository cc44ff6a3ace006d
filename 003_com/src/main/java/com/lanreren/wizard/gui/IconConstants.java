/*
 * Holds the classpath paths of the 16x16 GUI icons as static string constants and lets callers
 * look one up by its field name. resolveConstant reads the named field by reflection, so a
 * constant added here can be reached by name with no other change.
 */
package com.lanreren.wizard.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Logical names for GUI icons used by menus, toolbars, and viewers.
 */
public class IconConstants {

    /**
     * Each path starts with "/", so Class.getResource resolves it from the classpath root rather
     * than relative to this package.
     */
    static final String ICON_MENU_HELP = "/icons/help-icon-16x16.png"; //$NON-NLS-1$
    static final String ICON_MENU_SAVE = "/icons/save-icon-16x16.png"; //$NON-NLS-1$
    static final String ICON_MENU_OPEN = "/icons/load-icon-16x16.png"; //$NON-NLS-1$

    static final String ICON_STOP_ACTIVE = "/icons/stop-active-icon-16x16.png"; //$NON-NLS-1$
    static final String ICON_STOP_INACTIVE = "/icons/stop-inactive-icon-16x16.png"; //$NON-NLS-1$

    static final String ICON_REPORT_VERIF = "/icons/matrice-icon-16x16.png"; //$NON-NLS-1$

    static final String ICON_OPTION_REPORT_TABLE_FORMAT_TAB = "/icons/option-report-table-format-tab-icon-16x16.png"; //$NON-NLS-1$
    static final String ICON_OPTION_REPORT_TABLE_FORMAT_RC = "/icons/option-report-table-format-rc-icon-16x16.png"; //$NON-NLS-1$
    static final String ICON_OPTION_REPORT_TABLE_FORMAT_GRID = "/icons/option-report-table-format-grid-icon-16x16.png"; //$NON-NLS-1$

    static final String ICON_OPTION_AI_EFFORT_NONE = "/icons/option-ai-effort-none-icon-16x16.png"; //$NON-NLS-1$
    static final String ICON_OPTION_AI_EFFORT_SEMANTIC = "/icons/option-ai-effort-semantic-icon-16x16.png"; //$NON-NLS-1$
    static final String ICON_OPTION_AI_EFFORT_GENERATIVE_LOW = "/icons/option-ai-effort-generative-low-icon-16x16.png"; //$NON-NLS-1$
    static final String ICON_OPTION_AI_EFFORT_GENERATIVE_HIGH = "/icons/option-ai-effort-generative-high-icon-16x16.png"; //$NON-NLS-1$

    static final String ICON_PROJECT_VIEWER = "/icons/viewer-icon-16x16.png"; //$NON-NLS-1$

    static final String ICON_NETWORK_LOCK_OPEN = "/icons/network-lock-open-icon-16x16.png"; //$NON-NLS-1$
    static final String ICON_NETWORK_LOCK_CLOSED = "/icons/network-lock-closed-icon-16x16.png"; //$NON-NLS-1$

    /**
     * Returns the value of the static String field whose name equals constant; for example
     * "ICON_MENU_SAVE" gives "/icons/save-icon-16x16.png". The name must match exactly, including
     * case. A name with no matching field, or a field that is not a static String, raises
     * IllegalArgumentException.
     */
    static String resolveConstant(String constant) {
        try {
            Field f = IconConstants.class.getDeclaredField(constant);
            if (!f.getType().equals(String.class) || !Modifier.isStatic(f.getModifiers())) {
                throw new IllegalArgumentException(
                        "GUI constant is not a static string: " + constant); //$NON-NLS-1$
            }
            // Passing null as the instance is valid here because the check above has confirmed the
            // field is static.
            return (String) f.get(null);
        } catch (NoSuchFieldException | IllegalAccessException ex) {
            // Reflection failures are wrapped with the original exception as their cause, so
            // callers only have to handle one unchecked exception type.
            throw new IllegalArgumentException("Unknown GUI constant: " + constant, ex); //$NON-NLS-1$
        }
    }
}
