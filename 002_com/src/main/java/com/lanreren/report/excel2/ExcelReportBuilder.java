/*
 * Builds a new verification report from one of four bundled workbook templates and writes it to
 * the given file. build picks the template from the title and hyperlink options, fills in the
 * header row through writeHeaders, writes one row per requirement from row 5 onward, and adds
 * filters. A second sheet lists the statistics rows that ErrorReports.registerRules passes to a
 * callback. The workbook and styles fields are set in build before writeHeaders reads styles, so
 * writeHeaders needs build to have run first.
 */
package com.lanreren.report.excel2;

import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.i18n.Messages;
import com.lanreren.persistence.Requirement2;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportBuilder;
import com.lanreren.report.ReportMessages;
import com.lanreren.report.excel.CellStyles;
import com.lanreren.report.excel.ColumnTitles;
import com.lanreren.report.excel.ErrorReports;
import com.lanreren.report.excel.RequirementWriter;
import com.lanreren.util.helpers.LambdaCounter;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the verification report into a new workbook built from a bundled template.
 */
public class ExcelReportBuilder extends ReportBuilder {
	/**
	 * <p>Constructor for ExcelReportBuilder.</p>
	 *
	 * @param project a {@link com.lanreren.core.ReqProject} object.
	 */
	public ExcelReportBuilder(ReqProject project) {
		super(project);
	}

	private static Logger logger = LoggerFactory.getLogger(ExcelReportBuilder.class);
	private XSSFWorkbook workbook;
	private CellStyles styles;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void build(Output output, File file) throws Exception {
		logger.info("Creating workbook..");
		
		boolean linked = settings.getBooleanProperty(ProjectProperties.OPTION_REPORT_EXCEL_HYPERLINKS);
		// Passed as the comparison flag to writeRequirementRow; unlike the append builder, rows
		// here are always written as fresh rows.
		final boolean comparative = false;
		boolean notitle = settings.getBooleanProperty(ProjectProperties.OPTION_NOTITLE);
		
		int count = output.getComputationInfo().getRequirementCount();
		// Same row limit as the append builder: too many requirements produce a red progress note
		// and no file.
		if (count > 10000) {
			progress.note(String.format(
			    Messages.get("Report.SkippedMaxRow"), 10000), Color.RED);
			return;
		}
		
		// Slots follow the same layout as the append builder: ten fixed report columns, then one
		// per statistic tag.
		int[] column = new int[10 + settings.getStatTags().size()];		
		for (int i = 0; i < column.length; i++)
			column[i] = i;
		// without the linked column, the following columns move one to the left
		if (!notitle) {
			// Example with two statistic tags when notitle is off: column becomes
			// 0,1,2,3,-1,4,5,6,7,8,9,10, so slot 5 writes to sheet column 4.
			column[4] = -1;
			for (int i = 5; i < column.length; i++) column[i]--;
		} 

		String object = null;
		// The hyperlink option selects the macro-enabled .xlsm template, and getSuffix chooses the
		// matching extension; when notitle is off, the -notitle template is used.
		if (notitle && linked) object = "/report/VerificationReport.xlsm";
		if (notitle && !linked) object = "/report/VerificationReport.xlsx";
		if (!notitle && linked) object = "/report/VerificationReport-notitle.xlsm";
		if (!notitle && !linked) object = "/report/VerificationReport-notitle.xlsx";
		if (object == null) throw new IllegalStateException("Missing EXCEL report template");
		URL resource;
		InputStream stream = (resource = ExcelReportBuilder.class.getResource(object)).openStream();
		workbook = new XSSFWorkbook(stream);
		stream.close();
		XSSFSheet sheetMain = workbook.getSheetAt(0);
		styles = new CellStyles(workbook);
		Collection<Requirement> reqs = output.getRequirementByVersionmax(
				settings.getBooleanProperty(ProjectProperties.OPTION_REPORT_EXCEL_ID_SORT),
				settings.getStringProperty(ProjectProperties.POSITION_FILTER_VERSION_MAX));
		
		writeHeaders(sheetMain, column);
		logger.info("Writing rows..");
				
		if (reqs.size() > 0) {
			// Row 4 of the template holds the column titles, so data starts at zero-based row 5.
			int i = 5;
			for (Requirement req : reqs) {
				XSSFRow row = sheetMain.createRow(i++);
				boolean hyperlinks = settings.getBooleanProperty(ProjectProperties.OPTION_REPORT_EXCEL_HYPERLINKS);
				RequirementWriter.writeRequirementRow(file, req, row, settings, styles, column, comparative, hyperlinks);
			}
		}
		
		sheetMain.disableLocking();
		// Filter spans from the title row to the last written row.
		sheetMain.setAutoFilter(new CellRangeAddress(4, sheetMain.getLastRowNum(), 0, column.length - 1));
		RequirementWriter.writeSheetHeader(sheetMain, Messages.get("WizardCover.MENU_EXTRACT"), styles);
		
		// second sheet: statistics
		ExcelReportBuilder self = this;
		XSSFSheet sheet = workbook.createSheet();
		XSSFSheet statSheet = sheet;
		int sheetIndex = workbook.getSheetIndex(sheet);
		self.workbook.setSheetName(sheetIndex, ReportMessages.lookup("control.statistics.TITLE"));
		
		// Counter object shared with the lambda below; a plain local int could not be changed from
		// inside it, since captured locals must be effectively final.
		LambdaCounter c = new LambdaCounter();
		XSSFRow row = statSheet.createRow(c.value());
		
		RequirementWriter.writeStringCell(row, 0, ReportMessages.lookup("control.statistics.ORIGIN"), self.styles.getHeaderStyle());
		RequirementWriter.writeStringCell(row, 1, ReportMessages.lookup("control.statistics.COUNT"), self.styles.getHeaderStyle());
		RequirementWriter.writeStringCell(row, 2, ReportMessages.lookup("control.statistics.DESC"), self.styles.getHeaderStyle());
		RequirementWriter.writeStringCell(row, 3, ReportMessages.lookup("control.statistics.WORKAROUND"), self.styles.getHeaderStyle());
		
		// The callback adds one body row per reported rule, with origin, count, description and
		// workaround in columns 0 to 3.
		ErrorReports.registerRules(reqs, (origin, number, desc, work) -> {
			XSSFRow row2 = statSheet.createRow(c.inc());
			RequirementWriter.writeStringCell(row2, 0, origin, styles.getBodyStyle());
			RequirementWriter.writeIntCell(row2, 1, number, styles.getBodyStyle());
			RequirementWriter.writeStringCell(row2, 2, desc, styles.getBodyStyle());
			RequirementWriter.writeStringCell(row2, 3, work, styles.getBodyStyle());
		});
		
		statSheet.setDisplayGridlines(false);
		statSheet.autoSizeColumn(0);
		statSheet.autoSizeColumn(1);
		statSheet.autoSizeColumn(2);
		statSheet.autoSizeColumn(3);
		// Filter spans the statistics header row through the last row the counter reached.
		statSheet.setAutoFilter(new CellRangeAddress(0, c.value(), 0, 3));
		
		logger.info("Opening stream..");
		FileOutputStream fos = new FileOutputStream(file);
		logger.info("Writing stream..");
		// The report is marked and the file registered as a trusted location only after the
		// workbook content is complete; registration follows closing the stream.
		RequirementWriter.markAsReport(workbook);
		workbook.write(fos);
		logger.info("Closing stream..");
		fos.close();
		logger.info("Closed.");
		RequirementWriter.registerTrustedLocation(file);
	}
	
	private void writeHeaders(XSSFSheet sheet, int[] column) {
		logger.info("Writing title..");
		// The template's title row and its fixed-column cells must already exist, because getCell
		// is used without creating them; tag cells use getOrCreateCell instead.
		Row titles = sheet.getRow(4);
		titles.getCell(column[0]).setCellValue(ColumnTitles.idColumn);
		titles.getCell(column[1]).setCellValue(ColumnTitles.documentColumn);
		titles.getCell(column[2]).setCellValue(ColumnTitles.positionColumn);
		titles.getCell(column[3]).setCellValue(ColumnTitles.versionColumn);
		if (column[4] >= 0)titles.getCell(column[4]).setCellValue(ColumnTitles.linkedColumn);
		titles.getCell(column[5]).setCellValue(ColumnTitles.textColumn);
		titles.getCell(column[6]).setCellValue(ColumnTitles.controlColumn);
		int c = 0;
		for (Requirement2 tag : settings.getStatTags()) {
			// Tag slots start at 10 in the same order as findHeaderRow in the append builder, so a
			// report written here can be updated later.
			int col = 10 + c++;
			int index = column[col];
			Cell cell = RequirementWriter.getOrCreateCell(titles, index);
			cell.setCellValue(tag.getTitle());
			cell.setCellStyle(styles.getHeaderStyle());
			RequirementWriter.addCellComment(sheet, tag.getNote(), cell);
			switch (tag.getType()) {
			case CELL_TEXT:
			case LIST:
			case TEXT:
				// Widths are in 1/256 of a character, so 6000 is about 23 characters, 10000 about
				// 39 and 3000 about 12.
				sheet.setColumnWidth(index, 6000);
				break;
			case MULTILINE_TEXT:
				sheet.setColumnWidth(index, 10000);
				break;
			case YESNO:
				sheet.setColumnWidth(index, 3000);
				break;
			default:
				assert false;
			}
		}
	}
	
	
	/** {@inheritDoc} */
	@Override
	public String getSuffix() {
		// The suffix extension must match the template chosen in build: .xlsm for hyperlinked
		// reports, .xlsx otherwise.
		if (settings.getBooleanProperty(ProjectProperties.OPTION_REPORT_EXCEL_HYPERLINKS))
			return MACRO_SUFFIX;
		else
			return SUFFIX;
	}

	private final static String SUFFIX = "-verif.xlsx";
	private final static String MACRO_SUFFIX = "-verif.xlsm";
}
