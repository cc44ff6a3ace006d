/*
 * Builds an HTML unordered list: the constructor opens the list, addItem wraps each item's current
 * buffer in a list-item tag, and closeList closes the list, so it belongs after the last item.
 */
package com.lanreren.report.html;

import com.lanreren.report.Paragraph;
import com.lanreren.report.ItemList;

/**
 * Html list output builder.
 */
final class HtmlListWriter implements ItemList {
	/**
	 * Html Renderer.
	 */
	private HtmlReportWriter owner;
	/**
	 * Output buffer.
	 */
	private StringBuilder html;

	/**
	 * C'tor.
	 * 
	 * @param reportWriter Html Renderer
	 */
	HtmlListWriter(HtmlReportWriter reportWriter) {
		this.owner = reportWriter;
		this.html = new StringBuilder();
		html.append("<ul>");
	}

	final StringBuilder closeList() {
		html.append("</ul>");
		return html;

	}

	@Override
	public final ItemList addItem(Paragraph htmlItemWriter) {
		// Only HtmlItemWriter instances are accepted; any other Paragraph type fails this cast.
		StringBuilder value = ((HtmlItemWriter) htmlItemWriter).getOut();
		html.append("<li>").append(value).append("</li>");
		return this;
	}

}
