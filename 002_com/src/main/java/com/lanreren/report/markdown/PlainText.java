package com.lanreren.report.markdown;

import com.lanreren.report.Reference;

/**
 * Markdown implementation of reference.
 *
 */
final class PlainText implements Reference {
	/**
	 * Only the text is kept; the writer is not stored.
	 */
	private String text;

    /**
     * Init reference.
     * 
     * @param w writer
     * @param text reference description
     */
	PlainText(MarkdownWriter w, String text) {
		this.text = text;
	}

	@Override
	public final String toString() {
		// Returned without escaping, and may be null.
		return text;
	}
}
