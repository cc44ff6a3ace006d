/*
 * Collects one inline Markdown fragment in a buffer that callers chain into, escaping every piece
 * of text with Markdown.escape before it is appended. A requirement becomes a link to its in-page
 * anchor, and italic text is wrapped with ItalicText. MarkdownList reads the finished text back
 * through getBuffer.
 */
package com.lanreren.report.markdown;

import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.InlineBuilder;

import net.steppschuh.markdowngenerator.link.Link;
import net.steppschuh.markdowngenerator.text.emphasis.ItalicText;

final class MarkdownCell implements InlineBuilder
{
    private StringBuilder buffer;
    private Markdown owner;

    MarkdownCell(Markdown owner) {
        this.owner = owner;
        this.buffer = new StringBuilder();
    }

    @Override
    public final InlineBuilder append(String text) {
        buffer.append(Markdown.escape(text));
        return this;
    }

    @Override
    public final InlineBuilder appendRequirement(Requirement requirement) {
        // The link label is the escaped requirement ID, and the target is "#" plus the anchor that
        // Markdown.requirementAnchor builds for that requirement.
        buffer.append(new Link(Markdown.escape(requirement.getID()), "#" + Markdown.requirementAnchor(requirement)));
        return this;
    }

    @Override
    public final InlineBuilder appendItalic(String text) {
        buffer.append(new ItalicText(Markdown.escape(text)));
        return this;
    }

    final StringBuilder getBuffer() {
        return buffer;
    }
}
