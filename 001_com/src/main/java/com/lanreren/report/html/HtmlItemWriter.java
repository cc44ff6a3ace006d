/*
 * Collects one inline HTML fragment in a buffer: appendText escapes the value, appendNote escapes
 * it and wraps it in italic tags, and each call returns this so calls chain. HtmlReportWriter and
 * HtmlListWriter later copy the buffer into their own output.
 */
package com.lanreren.report.html;

import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.Paragraph;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Html item output builder.
 */
final class HtmlItemWriter implements Paragraph {
	/**
	 * Html Writer.
	 */
	private HtmlReportWriter owner;
	/**
	 * Output buffer.
	 */
	StringBuilder out;

	/**
	 * Constructor.
	 * 
	 * @param owner Html Writer
	 */
	HtmlItemWriter(HtmlReportWriter owner) {
		super();
		this.owner = owner;
		this.out = new StringBuilder();
	}

	@Override
	public final Paragraph appendText(String value) {
		out.append(StringEscapeUtils.escapeHtml(value));
		return this;
	}

	@Override
	public final Paragraph appendLink(Requirement requirement) {
		String value = requirement.getID();
		appendText(StringEscapeUtils.escapeHtml(value));
		return this;
	}

	@Override
	public final Paragraph appendNote(String value) {
		out.append("<i>").append(StringEscapeUtils.escapeHtml(value)).append("</i>");
		return this;
	}

	/**
	 * Get generated item.
	 * 
	 * @return Item
	 */
	public final StringBuilder getOut() {
		// Returns the live buffer rather than a copy, so appends made after this call still show
		// in it.
		return this.out;
	}
}
