/*
 * Opens the first sheet of a workbook read-only, takes the cells of its first row as column names,
 * then returns each following row as an array of the cells' shown text. open sets the workbook,
 * sheet, formula evaluator and row cursor. read, eof and getPosition move along or report that
 * cursor. closeFile releases the workbook and clears the sheet, so eof reports true afterwards.
 */
package com.lanreren.reader.xlsx;

import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.reader.common.implement.position.CellPosition;
import com.lanreren.util.plugin.PluginInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reader plug-in of Excel tables for the DATABASE mode: the first sheet of a workbook is a table,
 * its first row names the columns (ID, Title, Text, Version, ...), each following row is a record.
 * Cells are read as the text Excel shows.
 */
public class XlsxPlugin implements ReaderObject, PluginInterface {

	private static final String[] EXTENSIONS = { "xlsx" };

	private File file;
	private Workbook workbook;
	private Sheet sheet;
	private FormulaEvaluator evaluator;
	private final DataFormatter formatter = new DataFormatter();
	private String[] columnNames = new String[0];
	private int nextRow;

	@Override
	public void open(final File inputFile) throws IOException, UnsupportedOperationException {
		if (!isReadableExtension(inputFile)) {
			throw new UnsupportedOperationException(inputFile.getName());
		}
		file = inputFile;
		// The workbook is opened read-only, with no password.
		workbook = WorkbookFactory.create(inputFile, null, true);
		sheet = workbook.getSheetAt(0);
		evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		// The first used row is the header; the post-increment leaves the cursor on the first
		// record row.
		nextRow = sheet.getFirstRowNum();
		final List<String> names = new ArrayList<>();
		for (Object cell : readRow(sheet.getRow(nextRow++))) {
			names.add(cell.toString());
		}
		columnNames = names.toArray(new String[0]);
	}

	/** @return the shown text of each cell of the row, empty for an empty cell */
	private Object[] readRow(final Row row) {
		// A missing row, or a row without cells (getLastCellNum is -1), gives an empty record.
		if (row == null || row.getLastCellNum() < 0) {
			return new Object[0];
		}
		// getLastCellNum is one past the last cell index, so the array reaches the last filled
		// cell, gaps before it become empty strings, and formulas show their evaluated result.
		final Object[] values = new Object[row.getLastCellNum()];
		for (int i = 0; i < values.length; i++) {
			final Cell cell = row.getCell(i);
			values[i] = cell == null ? "" : formatter.formatCellValue(cell, evaluator);
		}
		return values;
	}

	@Override
	public boolean eof() {
		return sheet == null || nextRow > sheet.getLastRowNum();
	}

	@Override
	public PositionInterface getPosition() throws IOException {
		// The cursor counts sheet rows from 0 and the position counts them from 1, hence the +1.
		return new CellPosition(file, sheet.getSheetName(), 0, nextRow + 1);
	}

	@Override
	public Object[] read() throws IOException {
		// A blank row between records yields an empty array rather than ending the table.
		return readRow(sheet.getRow(nextRow++));
	}

	@Override
	public String[] getColumnNames() {
		return columnNames.clone();
	}

	@Override
	public void closeFile() throws IOException {
		if (workbook != null) {
			workbook.close();
			workbook = null;
			sheet = null;
		}
	}

	@Override
	public Reader prototype() {
		return new XlsxPlugin();
	}

	@Override
	public String[] getExtensions() {
		return EXTENSIONS.clone();
	}

	@Override
	public File getFile() {
		return file;
	}
}
