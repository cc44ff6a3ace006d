package com.lanreren.app;

import com.lanreren.core.messages.Messages;

/**
 * Strings related to the output report.
 * They are looked up from the message bundles.
 */
public final class ReportStrings {

    /**
     * Looked up once when the class loads and kept as constants. StandardProperties uses both as
     * property defaults.
     */
    public static final String defaultLogoText = Messages.lookup("DEFAULT_LOGO_TEXT");
    public static final String reportTitleTemplate = "{projectname} " + Messages.lookup("common.REPORT");
}
