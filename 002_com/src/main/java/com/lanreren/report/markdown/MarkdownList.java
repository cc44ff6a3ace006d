package com.lanreren.report.markdown;

import com.lanreren.report.ItemList;
import com.lanreren.report.Paragraph;

/**
 * Markdown repr. of item list.
 *
 */
final class MarkdownList implements ItemList {
	/**
	 * One bullet line per item, each ending with a newline.
	 */
	private StringBuilder sb;

    /**
     * Init list.
     * 
     * @param writer writer
     */
	MarkdownList(MarkdownWriter writer) {
		sb = new StringBuilder();
	}

    /**
     * Return markdown repr. of list.
     * 
     * @return buffer
     */
	final StringBuilder getBuilder() {
		return sb;
	}

	@Override
	public final ItemList addItem(Paragraph p) {
		// Only accepts paragraphs made by MarkdownWriter.newParagraph, because of the cast. A
		// newline inside the item breaks the bullet.
		sb.append("* ").append(((MarkdownInline) p).getBuilder()).append('\n');
		return this;
	}
}
