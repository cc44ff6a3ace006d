/*
 * Holds one fixed string, and toString returns it unchanged for writing into the Markdown report.
 */
package com.lanreren.report.markdown;

import com.lanreren.report.ReportText;

/**
 * A text in Markdown report
 *
 */
final class RawText implements ReportText {

    private String text;
    private Markdown owner;

    RawText(Markdown owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final String toString() {
        return text;
    }
}
