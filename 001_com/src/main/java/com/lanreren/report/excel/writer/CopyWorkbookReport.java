/*
 * Produces an Excel report by filling in a copy of an existing workbook instead of a template.
 * build opens the source file, finds the first row on sheet 0 that holds the id column header, and
 * records where each known column lies in columnIndexes. It then rewrites each existing data row
 * through writeData and inserts a new row for each requirement whose id was not met in the sheet,
 * placing it under its predecessor in the sorted requirement list. Before saving, it evaluates all
 * formulas and then writes to the destination file. The sheet, workbook, styles, lastRow and
 * columnIndexes fields are shared state between build and writeData, so writeData depends on build
 * having set them first.
 */
package com.lanreren.report.excel.writer;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.core.messages.Messages;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportMessages;
import com.lanreren.report.Report;
import com.lanreren.report.excel.StatusLabels;
import com.lanreren.report.excel.ColumnHeaders;
import com.lanreren.report.excel.SheetWriter;
import com.lanreren.report.excel.WorkbookStyles;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.util.HashSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CopyWorkbookReport extends Report {

	/**
	 * Workbook read as the base of the report; getSuffix also takes its file extension from this
	 * path.
	 */
	private File sourceFile;
	
	/**
	 * Index of the last row in the sheet; it grows by one with each inserted row, so later scans
	 * and shifts see the rows that were added.
	 */
	private int lastRow;
	private XSSFSheet sheet;
	private XSSFRow currentRow;
	private XSSFWorkbook workbook;
	private WorkbookStyles styles;
	
	/**
	 * Sheet column for each report field, with -1 when a header is absent. Slots 0 to 9 are the
	 * fixed fields (0 id, 1 document, 2 position, 3 version, 4 title, 5 text, 6 control, 7
	 * assigned, 8 results, 9 comment), and slots 10 and above follow the order of
	 * settings.getStatTags().
	 */
	private int[] columnIndexes;

	private static Logger logger = LoggerFactory.getLogger(CopyWorkbookReport.class);
	
	public CopyWorkbookReport(ReqProject settings, File sourceFile) {
		super(settings);

		this.sourceFile = sourceFile;
	}
	
	@Override
	public final void build(Output output, File destinationFile) throws Exception {

		// Reports above 40000 requirements are refused with a red progress note, and no file is
		// written.
		int maxrow = output.getComputationInfo().getRequirementCount();
		if (maxrow > 40000) {
			this.progress.note(String.format(Messages.lookup("Report.SkippedMaxRow"), 40000), Color.RED);
			return;
		}

		logger.info("Copying workbook..");
		
		this.workbook = new XSSFWorkbook(this.sourceFile.toURI().toURL().openStream());
		this.sourceFile.toURI().toURL().openStream().close();
		this.sheet = this.workbook.getSheetAt(0);

		HashSet<String> writtenIds = new HashSet<>();
		this.styles = new WorkbookStyles(this.workbook);

		this.columnIndexes = new int[10 + this.settings.getStatTags().size()];
		int firstDataRow = -1;

		// look for the header row holding the id column
		this.lastRow = this.sheet.getLastRowNum();
		this.columnIndexes[0] = -1;
		// i starts at -1 and is pre-incremented, so rows 0 through lastRow are scanned and the
		// loop stops at the first row containing the id header.
		for (int i = -1; i < this.lastRow;) {

			this.currentRow = this.sheet.getRow(++i);
			this.columnIndexes[0] = findColumnIndex(this.currentRow, ColumnHeaders.idHeader);

			if (this.columnIndexes[0] < 0) {
				continue;
			}

			this.columnIndexes[1] = findColumnIndex(this.currentRow, ColumnHeaders.documentHeader);
			this.columnIndexes[2] = findColumnIndex(this.currentRow, ColumnHeaders.positionHeader);
			this.columnIndexes[3] = findColumnIndex(this.currentRow, ColumnHeaders.versionHeader);

			this.columnIndexes[4] = findColumnIndex(this.currentRow, ColumnHeaders.titleHeader);
			this.columnIndexes[5] = findColumnIndex(this.currentRow, ColumnHeaders.textHeader);
			this.columnIndexes[6] = findColumnIndex(this.currentRow, ColumnHeaders.controlHeader);
			this.columnIndexes[8] = findColumnIndex(this.currentRow, ColumnHeaders.resultsHeader);
			this.columnIndexes[7] = findColumnIndex(this.currentRow, ReportMessages.lookup("XLS_COLUMN_ASSIGNED"));
			this.columnIndexes[9] = findColumnIndex(this.currentRow, ReportMessages.lookup("XLS_COLUMN_COMMENT"));

			int col = 10;
			for(PropertyDefinition2 stat : this.settings.getStatTags()) {
				this.columnIndexes[col++] = findColumnIndex(this.currentRow, stat.getLabel());
			}

			firstDataRow = i;
			break;
		}
		
		// firstDataRow is still -1 only when no row holds the id header; in that case the workbook
		// is closed and an error naming the id header is thrown.
		if (firstDataRow + 1 <= 0) {
			this.workbook.close();
			this.workbook = null;
			
			throw new AppException(ErrorCode.E34, destinationFile.getName(), ColumnHeaders.idHeader);
		}
		
		for(int rowIndex = firstDataRow + 1; rowIndex <= this.lastRow; rowIndex += 1) {
			writeData(this.columnIndexes, writtenIds, output, destinationFile, rowIndex);
		}
		
		//get versions etc

		Requirement[] data = output.getRequirementByVersionmax(
				this.settings.getBoolean2(StandardProperties.optionReportExcelIdSort),
				this.settings.getString2(StandardProperties.positionFilterVersionMax)).toArray(new Requirement[0]);
		
		//output all rows that do not exist yet in the document - all ids, that only are in the data array
		for(Requirement d : data) {
			if (d == null) {
				continue;
			}
			
			if (writtenIds.contains(d.getID())) {
				continue;
			}
			
			String previd = null;
			for(int i = 0; i < data.length; i++) {
				if (data[i] == d) {
					if (i > 0) {
						previd = data[i - 1].getID();
					}
					break;
				}
			}
			
			int row;
			if (previd != null) {
				// Starts at lastRow, so if the predecessor id is not in the sheet the new row is
				// appended at the end.
				row = this.lastRow;
				for(int r = firstDataRow + 1; r <= this.lastRow; r++) {
					XSSFRow _row = this.sheet.getRow(r);
					if (_row == null || _row.getCell(this.columnIndexes[0]) == null) {
						continue;
					}
					String _id = _row.getCell(this.columnIndexes[0]).toString();
					
					if (_id.equals(previd)) {
						row = r;
						break;
					}
				}
			}
			else {
				// A requirement with no predecessor, because it is first in data, goes directly
				// below the header row.
				row = firstDataRow;
			}
			
			// Rows below the insertion point move down one place before the new row is created.
			// For example, with lastRow 10 and the predecessor on row 6, shiftRows(7, 10, 1) runs,
			// lastRow becomes 11, and row 7 is created empty.
			if (row + 1 <= this.lastRow) {
				this.sheet.shiftRows(row + 1, this.lastRow++, 1);
			}
			else {
				this.lastRow++;
			}
			
			XSSFRow _row = this.sheet.createRow(row + 1);
			boolean printHyperlinks = this.settings.getBoolean2(StandardProperties.optionReportExcelHyperlinks);
			SheetWriter.writeRequirementRow(destinationFile, d, _row, this.settings, this.styles, this.columnIndexes, false, printHyperlinks);
			
			// Rows added here had no line in the source sheet, so their results cell is labelled
			// with the new-status text when that column exists.
			if (this.columnIndexes[8] >= 0) {
				XSSFCell cell = _row.getCell(this.columnIndexes[8]);
				SheetWriter.writeText(cell, StatusLabels.newStatusLabel, true, this.styles);
			}
		}
		
		logger.info("Opening stream..");
		FileOutputStream outstream = new FileOutputStream(destinationFile);

		logger.info("Writing stream..");
		XSSFCreationHelper helper = this.workbook.getCreationHelper();
		FormulaEvaluator evaluator = helper.createFormulaEvaluator();
		// Formulas are recomputed so that cached values match the rewritten and shifted data.
		evaluator.evaluateAll();

		this.workbook.write(outstream);

		logger.info("Closing stream..");
		outstream.close();
		logger.info("Closed.");
		
		SheetWriter.registerTrustedLocation(destinationFile);
	}

	/**
	 * Only the first 20 cells of the row are checked; a cell matches when its trimmed text equals
	 * label ignoring case. The result is -1 for a null row, a null label or no match.
	 */
	private static int findColumnIndex(XSSFRow row, String label) {
		if (label == null || row == null)
			return -1;
		
		for(int i = 0; i < 20; i++) {
			if (row != null && row.getCell(i) != null && row.getCell(i).toString().trim().equalsIgnoreCase(label)) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Refreshes one existing sheet row from the requirement whose id is in its id cell, and adds
	 * that id to writtenIds so build does not insert it again.
	 */
	private void writeData(int[] columns, HashSet<String> writtenIds, Output output, File outputfile, int rownum) {
		
		assert outputfile != null;
		
		XSSFRow row = this.sheet.getRow(rownum);
		if (row == null) {
			return;
		}
		
		XSSFCell idCell = row.getCell(this.columnIndexes[0]);
		if (idCell == null) {
			assert false;
			return;
		}
		
		String id = idCell.toString();
		Requirement data = output.getRequirementByID(id);

		// True when no requirement has this id or the requirement has no statement; such rows get
		// status code 4 and a grey fill across every mapped column.
		boolean reqid_fatherw = data != null && data.hasStatement() ? false : true;
		
		if (data != null) {
			writtenIds.add(data.getID());
		}
		
		boolean printHyperlinks = this.settings.getBoolean2(StandardProperties.optionReportExcelHyperlinks);
		int numberOfChildrens = SheetWriter.writeRequirementRow(outputfile, data, row, this.settings, this.styles, columns, true, printHyperlinks);
		if (reqid_fatherw) {
			numberOfChildrens = 4;
		}
		
		if (numberOfChildrens > 0 && this.columnIndexes[8] >= 0) {
			XSSFCell cell = row.getCell(this.columnIndexes[8]);
			SheetWriter.writeText(cell, StatusLabels.describeStatus(numberOfChildrens), true, this.styles);
		}
		
		if (reqid_fatherw) {
			// Apply a background color
			for(int j = 0; j < columns.length; j++) {
				if (columns[j] >= 0) {
					//get a hold on the original cell
					XSSFCell original = row.getCell(columns[j]);
					original.setCellStyle(this.styles.getGreyFillStyle());
				}
			}
		}
	}

	@Override
	public final String getSuffix() {
		String ext = "." + FilenameUtils.getExtension(this.sourceFile.getPath());
		// The timestamp is epoch milliseconds divided by 2000, so it changes every two seconds;
		// for example, 4001 ms gives 2, so the suffix is "-verif-2.xlsx" for an .xlsx source.
		String suffix = "-verif-" + (Instant.now().toEpochMilli() / 2000) + ext;

		return suffix;
	}
}
