package com.lanreren.report.markdown;

import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.Paragraph;

import net.steppschuh.markdowngenerator.link.Link;
import net.steppschuh.markdowngenerator.text.emphasis.ItalicText;

/**
 * Markdown representation of {@link Paragraph}.
 *
 */
final class MarkdownInline implements Paragraph {

	/**
	 * Kept only as the owner of this paragraph; no method here reads it.
	 */
	private MarkdownWriter writer;
	private StringBuilder sb;

    /**
     * Init inline paragraph.
     * 
     * @param w writer
     */
	MarkdownInline(MarkdownWriter w) {
		this.writer = w;
		sb = new StringBuilder();
	}

	@Override
	public final Paragraph appendText(String text) {
		// Only '_' and '*' are escaped, so other Markdown syntax in the text still renders as
		// markup.
		sb.append(MarkdownWriter.escapeMarkdown(text));
		return this;
	}

	/**
	 * Append link to requirement.
	 * @param r requirement to reference
	 * @return paragraph
	 */
	@Override
	public final Paragraph appendLink(Requirement r) {
		// The target goes through requirementAnchor, as in MarkdownReport's per-status link list,
		// so both kinds of link reach the same anchor.
		sb.append(
				new Link(MarkdownWriter.escapeMarkdown(r.getID()), '#' + MarkdownWriter.requirementAnchor(r)));
		return this;
	}

	@Override
	public final Paragraph appendNote(String note) {
		sb.append(new ItalicText(MarkdownWriter.escapeMarkdown(note)));
		return this;
	}

    /**
     * Returns markdown repr. of inline paragraph.
     * 
     * @return buffer
     */
	final StringBuilder getBuilder() {
		// Returns the live buffer. A caller that appends it copies the content at that moment, so
		// later appends to this paragraph are not seen.
		return sb;
	}

}
