package com.lanreren.report.html;

import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.InlineBuilder;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Html item output builder.
 */
final class HtmlItemWriter implements InlineBuilder {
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
	public final InlineBuilder addText(String value) {
		out.append(StringEscapeUtils.escapeHtml(value));
		return this;
	}

	@Override
	public final InlineBuilder addRequirementId(Requirement requirement) {
		String value = requirement.getID();
		addText(StringEscapeUtils.escapeHtml(value));
		return this;
	}

	@Override
	public final InlineBuilder addItalic(String value) {
		out.append("<i>").append(StringEscapeUtils.escapeHtml(value)).append("</i>");
		return this;
	}

	/**
	 * Get generated item.
	 * 
	 * @return Item
	 */
	public final StringBuilder getOut() {
		return this.out;
	}
}
