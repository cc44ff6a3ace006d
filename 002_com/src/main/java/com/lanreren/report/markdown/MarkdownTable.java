/*
 * Wraps a Markdown table builder so report code can add rows, with attribute rows written the same
 * way as ordinary rows.
 */
package com.lanreren.report.markdown;

import com.lanreren.report.Table;

import net.steppschuh.markdowngenerator.table.Table.Builder;

/**
 * Markdown implementation of a reporting table.
 *
 */
final class MarkdownTable implements Table {
	Builder table;

	MarkdownTable(MarkdownWriter writer) {
		table = new Builder().withAlignments(1, 1);
	}

	@Override
	public final Table addRow(Object... items) {
		for (int i = 0; i < items.length; i++) {
			// Null or empty cells become "-", so no cell is blank; the caller's array is changed
			// in place.
			if (items[i] == null || items[i].toString().length() == 0) {
				items[i] = "-";
			}
		}
		table.addRow(items);
		return this;
	}

	@Override
	public final Table addAttribute(Object... attributes) {
		return addRow(attributes);
	}

}
