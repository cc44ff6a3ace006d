/*
 * Builds a Markdown bullet list by writing one "* " line for each appended cell.
 */
package com.lanreren.report.markdown;

import com.lanreren.report.InlineBuilder;
import com.lanreren.report.ListBuilder;

final class MarkdownList implements ListBuilder {
    private StringBuilder buffer;
    private Markdown owner;

    MarkdownList(Markdown owner) {
        this.owner = owner;
        this.buffer = new StringBuilder();
    }

    final StringBuilder getBuffer() {
        return buffer;
    }

    @Override
    public final ListBuilder append2(InlineBuilder text) {
        // The cast means only MarkdownCell instances can be appended; any other InlineBuilder
        // throws ClassCastException.
        buffer.append("* ").append(((MarkdownCell)text).getBuffer()).append('\n');
        return this;
    }
}
