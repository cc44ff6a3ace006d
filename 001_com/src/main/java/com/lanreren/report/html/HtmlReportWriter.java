package com.lanreren.report.html;

import com.lanreren.app.ReqProject;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.Paragraph;
import com.lanreren.report.Reference;
import com.lanreren.report.ItemList;
import com.lanreren.report.ReportDocument;
import com.lanreren.report.Table;
import com.lanreren.report.RequirementReportWriter;

import java.util.function.UnaryOperator;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Html output builder.
 */
public final class HtmlReportWriter implements ReportDocument {

	/**
	 * Highlighter function.
	 */
	private UnaryOperator<String> highlighter;
	/**
	 * Output buffer.
	 */
	private StringBuilder out;

	/**
	 * C'tor.
	 * 
	 * @param out         Output buffer
	 * @param highlighter Highlighter function
	 */
	private HtmlReportWriter(StringBuilder out, UnaryOperator<String> highlighter) {
		this.out = out;
		this.highlighter = highlighter;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addTable(Table table) {
		// The table must come from newTable; closing it here means no rows can be added after it
		// is placed in the report.
		out.append(((HtmlTableWriter) table).closeTable()).append('\n');
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Table newTable(String id, Object... columns) {
		final HtmlTableWriter writer = new HtmlTableWriter(this, id, columns);
		return writer;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addHeading(String value) {
		out.append("<h2>").append(StringEscapeUtils.escapeHtml(value)).append("</h2>\n");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addParagraph(Paragraph value) {
		// Appends the paragraph's current buffer, so text appended to it later is not included.
		out.append(((HtmlItemWriter) value).out).append('\n');
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Paragraph newParagraph() {
		return new HtmlItemWriter(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addList(ItemList list) {
		// Accepts only lists from newList, and closes the list as it is appended.
		out.append(((HtmlListWriter) list).closeList());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ItemList newList() {
		return new HtmlListWriter(this);
	}

	/**
	 * Produce a Report for a requirement.
	 * 
	 * @param reqProject  Input project configuration
	 * @param output      Output index
	 * @param identifier  Highlighting key passed to the output index
	 * @param requirement Output requirement to write an Html Report for
	 * @return Report containing the data which can be written into a file
	 */
	public static String render(final ReqProject reqProject, final Output output, final Object identifier,
			final Requirement requirement) {
		// The report writer shares this buffer, so its content falls between the body tags written
		// before and after it.
		final StringBuilder out = new StringBuilder(4096);

		out.append("<html>");
		out.append("<head>");

		out.append("<style type=\"text/css\">");
		out.append("* {font-family: \"Trebuchet MS\", Arial, Helvetica, sans-serif; font-size: 0.95em;}");
		out.append("h1 {font-size: 1.3em;}");
		out.append("h2 {font-size: 1.1em;}");
		out.append(
				"table { border-collapse: collapse; width: 100%;}td, th { border: 1px solid #ddd; padding: 3px;}tr:hover {background-color: #ddd;}th { padding-top: 3px; padding-bottom: 3px; text-align: left; background-color: #017CB7; color: white;}\n");
		out.append(
				"pre { display: block; margin-top: 1em; margin-bottom: 1em; padding: 7px;white-space:pre-wrap; word-wrap:break-word; background: #f8f8f8; }");
		out.append(
				".highlightme { background-color:#d4e9ab; border-radius: 55px; border: 2px solid #C0C0C0;word-wrap: break-word; }");
		out.append("</style>");

		out.append("</head>");
		out.append("<body>");

		// The markers contain only letters and '!', so they pass through HTML escaping unchanged
		// and can be swapped for span tags afterwards.
		final UnaryOperator<String> highlighter = v -> output.highlight(identifier, v, "!REQMARKIN!",
				"!REQMARKOUT!");
		final HtmlReportWriter outWriter = new HtmlReportWriter(out, highlighter);
		// All requirement content is written here, after the head and opening body tag and before
		// the closing tags below.
		new RequirementReportWriter().writeRequirement(reqProject, requirement, outWriter);
		out.append("</body>");
		out.append("</html>");

		return out.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addRequirement(Requirement requirement) {
		String value = ReportDocument.requirementLabel(requirement);
		// The label goes through highlight, so highlight markers turn into spans inside the
		// heading.
		out.append("<h1>").append(highlight(value)).append("</h1>");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void addText(String value) {
		out.append("<pre>").append(highlight(value)).append("</pre>");
	}

	/**
	 * Highlight encoded code.
	 * 
	 * @param value Input plain text
	 * @return Highlighted code (if template provided)
	 */
	final String highlight(String value) {
		// Markers are inserted into plain text and escaped afterwards, so the span tags added
		// below are never escaped themselves.
		String templateCleansed = highlighter.apply(value);
		String htmlEncoded = StringEscapeUtils.escapeHtml(templateCleansed);
		// Merge adjacent highlighted fragments separated by a single space
		htmlEncoded = htmlEncoded.replace("!REQMARKOUT! !REQMARKIN!", " ");
		htmlEncoded = htmlEncoded.replace("!REQMARKIN!", "<span class=\"highlightme\">");
		htmlEncoded = htmlEncoded.replace("!REQMARKOUT!", "</span>");
		return htmlEncoded;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Reference newReference(String target, String label) {
		return new HtmlLinkWriter(this, target, label);
	}
}
