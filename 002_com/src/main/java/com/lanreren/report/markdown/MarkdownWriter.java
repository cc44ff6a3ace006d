package com.lanreren.report.markdown;

import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ItemList;
import com.lanreren.report.Paragraph;
import com.lanreren.report.ReportDocument;
import com.lanreren.report.Reference;
import com.lanreren.report.Table;

import net.steppschuh.markdowngenerator.text.code.CodeBlock;
import net.steppschuh.markdowngenerator.text.emphasis.BoldText;
import net.steppschuh.markdowngenerator.text.heading.Heading;

/**
 * Markdown writing implementation of {@link ReportDocument}.
 *
 */
public final class MarkdownWriter implements ReportDocument {
	/**
	 * Caller-owned buffer; every add method appends to it.
	 */
	private StringBuilder sb;

	public MarkdownWriter(StringBuilder sb) {
		this.sb = sb;
	}

	@Override
	public final void addTable(Table table) {
		// Only tables from newTable are accepted. The blank line ends the table so that following
		// text is not parsed as a row.
		sb.append(((MarkdownTable) table).table.build()).append("\n\n");
	}

	@Override
	public final Table newTable(String title, Object... head) {
		// The title is ignored. head becomes the table's first row.
		MarkdownTable table = new MarkdownTable(this);
		table.addRow(head);
		return table;
	}

	@Override
	public final void addHeading(String heading) {
		sb.append('\n');
		// Rendered as bold text, not as a Markdown heading.
		sb.append(new BoldText(escapeMarkdown(heading))).append("\n\n");
	}

    /**
     * Escape control characters from Markdown syntax.
     * 
     * @param md string to be escaped
     * @return escaped string
     */
    static String escapeMarkdown(String md) {
        // Throws on null. For example "a_b*c" becomes "a\_b\*c".
        return md.replace("_", "\\_").replace("*", "\\*");
    }

    /**
     * Lowercase title, drop invalid chars and replace blanks by '-'.
     * 
     * @param title title to convert
     * @return converted title
     */
	public static String toAnchorId(String title) {
		// Example: "  Open Items " becomes "user-content-open-items". Characters outside tab,
		// Latin letters, \xA0-\xFF, digits, space, '_' and '-' are dropped. toLowerCase uses the
		// default locale.
		return "user-content-" + title.trim().toLowerCase().replaceAll("[^\\x09\\xA0-\\xFF\\p{IsLatin} _0-9-]", "").replaceAll("[ \\t\\xA0]", "-");
	}


	/**
	 * Returns anchor of requirement section in rendered report.
	 * @param r requirement
	 * @return anchor
	 */
	public static String requirementAnchor(Requirement r) {
		return toAnchorId(ReportDocument.requirementLabel(r));
	}

	@Override
	public final void addParagraph(Paragraph p) {
		sb.append(((MarkdownInline) p).getBuilder()).append('\n');
	}

	@Override
	public final Paragraph newParagraph() {
		return new MarkdownInline(this);
	}

	@Override
	public final void addList(ItemList list) {
		sb.append(((MarkdownList) list).getBuilder());
	}

	@Override
	public final ItemList newList() {
		return new MarkdownList(this);
	}

	@Override
	public final void addRequirement(Requirement r) {
		// Links from requirementAnchor resolve only if this heading's text gives the same id as
		// requirementLabel(r).
		sb.append(new Heading(escapeMarkdown(describe(r)), 3)).append("\n\n");
	}

	@Override
	public final void addText(String text) {
		sb.append(new CodeBlock(text)).append('\n');
	}

	@Override
	public final Reference newReference(String target, String text) {
        // The target is dropped, so the reference renders as plain text with no link.
        return new PlainText(this, text);
	}

}
