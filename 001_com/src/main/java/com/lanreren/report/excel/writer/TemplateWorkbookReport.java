/*
 * Builds an Excel report from a bundled template, picked by the no-title and hyperlink options,
 * and adds a statistics sheet. build maps each report field to a sheet column, loads the template,
 * and has writeData fill the header row 4 and one row per requirement from row 5 onward. It then
 * sets an auto-filter over the data, writes the title via SheetWriter, and creates a second sheet
 * that lists the errors reported by ErrorSummary. Finally, the workbook is marked as a report and
 * saved. The workbook and styles fields are assigned inside build, so writeData and writeTitle are
 * valid only after build has set them.
 */
package com.lanreren.report.excel.writer;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.messages.Messages;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportMessages;
import com.lanreren.report.Report;
import com.lanreren.report.excel.ColumnHeaders;
import com.lanreren.report.excel.ErrorSummary;
import com.lanreren.report.excel.SheetWriter;
import com.lanreren.report.excel.WorkbookStyles;
import com.lanreren.util.helpers.LambdaCounter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateWorkbookReport extends Report {

	private XSSFWorkbook workbook;
	private WorkbookStyles styles;
	
	private static Logger logger = LoggerFactory.getLogger(TemplateWorkbookReport.class);
	
	public TemplateWorkbookReport(ReqProject settings) {
		super(settings);
	}

	@Override
	public void build(Output output, File outputfile) throws Exception {
		
		logger.info("Creating workbook..");
		
		boolean printHyperlinks = settings.getBoolean2(StandardProperties.optionReportExcelHyperlinks);
		boolean noPrintTitle = settings.getBoolean2(StandardProperties.optionNoTitle);
		
		int maxrow = output.getComputationInfo().getRequirementCount();
		// Reports above 40000 requirements are skipped with a red progress note, and nothing is
		// written.
		if (maxrow > 40000) {
			this.progress.note(String.format(Messages.lookup("Report.SkippedMaxRow"), 40000), Color.RED);
			return;
		}
		
		// Slot layout: slots 0 to 9 are fixed fields and slot 10 onward follows
		// settings.getStatTags(); each slot starts on the column of the same index.
		int[] columns = new int[10 + settings.getStatTags().size()];
		for(int i = 0; i < columns.length; i++) {
			columns[i] = i;
		}
		
		// When optionNoTitle is false, the title slot 4 is dropped (-1) and every later slot moves
		// one column left. For example, with two stat tags, slot 5 maps to column 4 and slot 11
		// maps to column 10.
		if (!noPrintTitle) {
			columns[4] = -1;
			for(int i = 5; i < columns.length; i++) {
				columns[i] -= 1;
			}
		}

		// The four flag combinations select a template: .xlsm when hyperlinks are on, .xlsx
		// otherwise, and the "-notitle" variants when optionNoTitle is false, which matches the
		// dropped title column above.
		@SuppressWarnings("null")
		String templateLocation = noPrintTitle && printHyperlinks ? "/report/VerificationReport.xlsm" :
							noPrintTitle && !printHyperlinks ? "/report/VerificationReport.xlsx" :
							!noPrintTitle && printHyperlinks ? "/report/VerificationReport-notitle.xlsm" :
							!noPrintTitle && !printHyperlinks ? "/report/VerificationReport-notitle.xlsx" :
							null;
		if (templateLocation == null) {
			throw new IllegalStateException("Missing EXCEL report template");
		}
		
		URL templateURL = TemplateWorkbookReport.class.getResource(templateLocation);
		InputStream instream = templateURL.openStream();		
		this.workbook = new XSSFWorkbook(instream);
		instream.close();
		
		XSSFSheet sheet = this.workbook.getSheetAt(0);
		this.styles = new WorkbookStyles(this.workbook);
		
		//get versions etc
		Collection<Requirement> data;
		boolean sorted = settings.getBoolean2(StandardProperties.optionReportExcelIdSort);
		String versionmax = settings.getString2(StandardProperties.positionFilterVersionMax);
		
		data = output.getRequirementByVersionmax(sorted, versionmax);
		
		int[] finalColumns = columns;
		XSSFSheet finalSheet = sheet;
		this.writeData(finalSheet, data, finalColumns, outputfile);
		
		sheet.disableLocking();
		// Row 4 is the header row written by writeData, so the filter covers the header through
		// the last requirement, across every mapped slot count.
		sheet.setAutoFilter(new CellRangeAddress(4, sheet.getLastRowNum(), 0, columns.length-1));
		
		//writetitle
		XSSFWorkbook finalWorkbook = this.workbook;
		this.writeTitle(finalSheet, Messages.lookup("WizardCover.MENU_EXTRACT"), finalWorkbook);
		
		//stats
		XSSFSheet sheetStat = workbook.createSheet();
		// The statistics sheet is named after a localized title and gets its header row at the
		// counter's starting value.
		workbook.setSheetName(workbook.getSheetIndex(sheetStat), ReportMessages.lookup("control.statistics.TITLE"));
		
		LambdaCounter r = new LambdaCounter();
		
		XSSFRow rowh = sheetStat.createRow(r.value());
		SheetWriter.writeStringCell(rowh, 0, ReportMessages.lookup("control.statistics.ORIGIN"), styles.getHeaderStyle());
		SheetWriter.writeStringCell(rowh, 1, ReportMessages.lookup("control.statistics.COUNT"), styles.getHeaderStyle());
		SheetWriter.writeStringCell(rowh, 2, ReportMessages.lookup("control.statistics.DESC"), styles.getHeaderStyle());
		SheetWriter.writeStringCell(rowh, 3, ReportMessages.lookup("control.statistics.WORKAROUND"), styles.getHeaderStyle());
		
		XSSFSheet finalSheetStat = sheetStat;
		// Each reported error group becomes one row, placed at the row index returned by r.inc(),
		// with origin, count, description and workaround in columns 0 to 3.
		ErrorSummary.countAndRegisterErrors(data, (String origin, int count, String description, String workaround) -> {
			XSSFRow row = finalSheetStat.createRow(r.inc());
			SheetWriter.writeStringCell(row, 0, origin, styles.getBaseStyle());
			SheetWriter.writeIntCell(row, 1, count, styles.getBaseStyle());
			SheetWriter.writeStringCell(row, 2, description, styles.getBaseStyle());
			SheetWriter.writeStringCell(row, 3, workaround, styles.getBaseStyle());
		});
		
		sheetStat.setDisplayGridlines(false);
		sheetStat.autoSizeColumn(0);
		sheetStat.autoSizeColumn(1);
		sheetStat.autoSizeColumn(2);
		sheetStat.autoSizeColumn(3);
		
		// The filter ends at the counter's final value, so it spans the header and every error row
		// written by the callback.
		sheetStat.setAutoFilter(new CellRangeAddress(0, r.value(), 0, 3));
		
		//we create stream and we write
		logger.info("Opening stream..");
		FileOutputStream outstream = new FileOutputStream(outputfile);
		
		logger.info("Writing stream..");
		// The workbook is marked as a report before writing so that the mark is part of the saved
		// file.
		SheetWriter.markAsReport(this.workbook);
		this.workbook.write(outstream);
		
		logger.info("Closing stream..");
		outstream.close();
		logger.info("Closed.");
		
		SheetWriter.registerTrustedLocation(outputfile);
	}

	/**
	 * Fills header row 4 of the template with column labels, adds a header cell, hint comment and
	 * width for each stat tag, and writes one row per requirement starting at row 5.
	 */
	private void writeData(XSSFSheet sheet, Collection<Requirement> requirements, int[] columns, File outputfile) {
		
		logger.info("Writing title..");
		
		//titles
		XSSFRow rowTitle = sheet.getRow(4);
		
		// Title cells are taken from the template row with getCell, so the template must already
		// contain cells at these columns; only stat-tag headers use getOrCreateCell.
		rowTitle.getCell(columns[0]).setCellValue(ColumnHeaders.idHeader);
		rowTitle.getCell(columns[1]).setCellValue(ColumnHeaders.documentHeader);
		rowTitle.getCell(columns[2]).setCellValue(ColumnHeaders.positionHeader);
		rowTitle.getCell(columns[3]).setCellValue(ColumnHeaders.versionHeader);
		
		if (columns[4] >= 0) {
			rowTitle.getCell(columns[4]).setCellValue(ColumnHeaders.titleHeader);
		}
		
		rowTitle.getCell(columns[5]).setCellValue(ColumnHeaders.textHeader);
		rowTitle.getCell(columns[6]).setCellValue(ColumnHeaders.controlHeader);
		int index = 0;
		for(PropertyDefinition2 stat : settings.getStatTags()) {
			int colIndex = 10 + index++;
			
			Cell cell = SheetWriter.getOrCreateCell(rowTitle, columns[colIndex]);
			cell.setCellValue(stat.getLabel());
			cell.setCellStyle(styles.getHeaderStyle());
			
			SheetWriter.setComment(sheet, stat.getHint(), cell);
			
			// Widths are in 1/256ths of a character, so 6000 is about 23 characters, 10000 about
			// 39, and 3000 about 11.
			switch (stat.getType()) {
			case CELL_TEXT:
			case LIST:
			case TEXT:
				sheet.setColumnWidth(colIndex, 6000);
				break;
			case MULTILINE_TEXT:
				sheet.setColumnWidth(colIndex, 10000);
				break;
			case YESNO:
				sheet.setColumnWidth(colIndex, 3000);
				break;
			default:
				assert(false);
				break;
			}
		}
		
		logger.info("Writing rows..");
		
		// An empty collection leaves only the template rows above the header plus the header
		// itself.
		if (requirements.size() > 0) {
			int rownum = 5;
			for(Requirement data : requirements) {
				XSSFRow row = sheet.createRow(rownum++);
				
				boolean printHyperlinks = settings.getBoolean2(StandardProperties.optionReportExcelHyperlinks);
				SheetWriter.writeRequirementRow(outputfile, data, row, settings, styles, columns, false, printHyperlinks);
			}
		}
	}
	
	private void writeTitle(XSSFSheet sheet, String reportTitle, XSSFWorkbook workbook) {
		SheetWriter.writeHeader(sheet, reportTitle, styles);
	}

	@Override
	public String getSuffix() {
		String suffix;
		
		// The extension follows the hyperlink option, so it matches the .xlsm or .xlsx template
		// that build selects.
		boolean printHyperlinks = settings.getBoolean2(StandardProperties.optionReportExcelHyperlinks);
		if (printHyperlinks) {
			suffix = "-verif.xlsm";
		}
		else {
			suffix = "-verif.xlsx";
		}
		
		return suffix;
	}
}
