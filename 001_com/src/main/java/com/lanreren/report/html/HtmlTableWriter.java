package com.lanreren.report.html;

import com.lanreren.report.Reference;
import com.lanreren.report.Table;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Html table output builder.
 */
final class HtmlTableWriter implements Table {

	/**
	 * Html Renderer.
	 */
	private HtmlReportWriter owner;
	/**
	 * Output buffer.
	 */
	private StringBuilder out;

	/**
	 * C'tor.
	 * 
	 * @param owner Html Renderer
	 * @param id    Id
	 * @param cols  Headers
	 */
	HtmlTableWriter(HtmlReportWriter owner, String id, Object... cols) {
		this.owner = owner;
		out = new StringBuilder();
		// Column headers must be Strings; any other type throws ClassCastException here.
		out.append("<table id=\"").append(StringEscapeUtils.escapeHtml(id)).append("\">");
		out.append("<thead>");
		out.append("<tr>");
		for (Object col : cols) {
			out.append("<th>").append(StringEscapeUtils.escapeHtml((String) col)).append("</th>");
		}
		out.append("</tr>");
		out.append("</thead>");
		// The body stays open until closeTable, so rows can be appended until then.
		out.append("<tbody>");
	}

	@Override
	public final Table addAttribute(Object... cols) {
		// Needs at least two values, and they must not be null; with fewer, cols[1] throws. Extra
		// values are dropped.
		out.append("<tr>");
		// Only the first two cells are rendered
		for (int i = 0; i < 2; i++) {
			Object col = cols[i];
			// Attribute cells are highlighted and then escaped, unlike addRow cells, which are
			// only escaped.
			out.append("<td>").append(owner.highlight(col.toString())).append("</td>");
		}
		out.append("</tr>");
		return this;
	}

	/**
	 * Add a table row.
	 * 
	 * @return This
	 */
	@Override
	public final Table addRow(Object... cols) {
		out.append("<tr>");
		for (Object col : cols) {
			out.append("<td>").append(cellHtml(col)).append("</td>");
		}
		out.append("</tr>");
		return this;
	}

	/**
	 * Render a cell value; links are already Html, other values are text.
	 * 
	 * @param col Cell value
	 * @return Html
	 */
	private static String cellHtml(Object col) {
		// A Reference renders as an escaped anchor already, so escaping it again would show its
		// tags as text.
		if (col instanceof Reference) {
			return col.toString();
		}
		return StringEscapeUtils.escapeHtml(col.toString());
	}

	/**
	 * Terminate Html table.
	 * 
	 * @return Output buffer
	 */
	public final StringBuilder closeTable() {
		out.append("</tbody>");
		out.append("</table>");
		return out;
	}
}
