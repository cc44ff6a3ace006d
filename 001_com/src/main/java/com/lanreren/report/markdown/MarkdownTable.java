/*
 * Wraps a markdowngenerator Table.Builder. Each row is cleaned before it is added: null or empty
 * cells become "-". addRowOfCells uses the same path.
 */
package com.lanreren.report.markdown;

import com.lanreren.report.ReportTable;

import net.steppschuh.markdowngenerator.table.Table;

final class MarkdownTable implements ReportTable {
    Table.Builder table;
    private Markdown owner;

    MarkdownTable(Markdown owner) {
        this.owner = owner;
        table = new Table.Builder().withAlignments(1, 1);
    }

    @Override
    public final ReportTable addRow(Object... cells) {
        // The replacement writes into the caller's array in place, so that array is changed too.
        for (int i =0; i<cells.length; i++)
            if ((cells[i] == null) || (cells[i].toString().length() == 0))
                cells[i] = "-";

        table.addRow(cells);
        return this;
    }

    @Override
    public final ReportTable addRowOfCells(Object... cells) {
        return addRow(cells);
    }
}
