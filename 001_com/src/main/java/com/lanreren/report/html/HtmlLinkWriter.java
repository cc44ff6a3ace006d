package com.lanreren.report.html;

import com.lanreren.report.Reference;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Html link output builder.
 */
final class HtmlLinkWriter implements Reference {
	/**
	 * Html writer.
	 */
	private HtmlReportWriter owner;
	/**
	 * Output buffer.
	 */
	private String html;

	/**
	 * C'tor.
	 * 
	 * @param owner  Html Writer
	 * @param target Link URL
	 * @param label  Link label
	 */
	HtmlLinkWriter(HtmlReportWriter owner, String target, String label) {
		this.owner = owner;
		// Both the target and the label are escaped, so a quote in the target cannot end the href
		// attribute early.
		this.html = new StringBuilder("<a href=\"").append(StringEscapeUtils.escapeHtml(target)).append("\">")
				.append(StringEscapeUtils.escapeHtml(label)).append("</a>")
				.toString();
	}

	@Override
	public final String toString() {
		// Returns markup that is already escaped, which is why table cells insert it unchanged.
		return this.html;
	}
}
