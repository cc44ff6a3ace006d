/*
 * Refreshes the first sheet of an existing verification workbook against the current requirements,
 * then saves it to a new file. build loads the source workbook and calls findHeaderRow, which
 * locates the header row and maps each report column to a sheet column index in the shared column
 * array. Each existing data row then goes through appendRequirement, which rewrites it and records
 * its identifier. Requirements not yet present are inserted below the row of their predecessor in
 * the output order. The fields hold per-build state, so build must run before the helpers use
 * them.
 */
package com.lanreren.report.excel2;

import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.core.i18n.Messages;
import com.lanreren.persistence.Requirement2;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportBuilder;
import com.lanreren.report.ReportMessages;
import com.lanreren.report.excel.CellStyles;
import com.lanreren.report.excel.ColumnTitles;
import com.lanreren.report.excel.RequirementWriter;
import com.lanreren.report.excel.StatusLabels;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates an existing verification workbook with the current requirements.
 */
public final class ExcelAppendReportBuilder extends ReportBuilder {
	/**
	 * <p>Constructor for ExcelAppendReportBuilder.</p>
	 *
	 * @param project a {@link com.lanreren.core.ReqProject} object.
	 * @param sourceFile a {@link java.io.File} object.
	 */
	public ExcelAppendReportBuilder(ReqProject project, File sourceFile) {
		super(project);
		this.sourceFile = sourceFile;
	}

	private static Logger logger = LoggerFactory.getLogger(ExcelAppendReportBuilder.class);
	private File sourceFile;
	/**
	 * Index of the last sheet row; set by findHeaderRow and raised by one for each inserted row.
	 */
	private int lastRow;
	private XSSFSheet sheet;
	private XSSFWorkbook workbook;
	private CellStyles styles;
	/**
	 * Slots 0 to 9 hold the fixed report columns (0 identifier, 8 results) and slot 10 onward the
	 * statistic tags in settings order; -1 marks a column the sheet lacks.
	 */
	private int[] column;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void build(Output output, File file) throws Exception {
		int count = output.getComputationInfo().getRequirementCount();
		// Oversized outputs are reported to the progress listener and no file is written.
		if (count > 10000) {
			progress.note(String.format(
			    Messages.get("Report.SkippedMaxRow"), 10000), Color.RED);
			return;
		}

		logger.info("Copying workbook..");
		workbook = new XSSFWorkbook(sourceFile.toURI().toURL().openStream());
		sourceFile.toURI().toURL().openStream().close();
		sheet = workbook.getSheetAt(0);
		HashSet<String> visitedRequirements = new HashSet<>();
		styles = new CellStyles(workbook);
		
		// Sized to match the slot layout: ten fixed slots plus one per statistic tag.
		column = new int[10 + settings.getStatTags().size()];
		
		int headerRow = findHeaderRow();
		int rq = headerRow + 1;
		// findHeaderRow returns -1 when no identifier column exists, which makes rq zero; a found
		// header always gives rq of at least 1.
		if (rq <= 0)// error
		{
			workbook.close();
			workbook = null;
			throw new AppException(ErrorCode.E34, file.getName(), ColumnTitles.idColumn);
		} 

		// update existing rows
		for (int i = rq; i <= lastRow; i++) {
			// Each rewritten row adds its identifier to visitedRequirements, so the insertion pass
			// below skips it.
			appendRequirement(i, output, file, column, visitedRequirements);
		}

		// append new lines
		Collection<Requirement> reqs = output.getRequirementByVersionmax(
				settings.getBooleanProperty(ProjectProperties.OPTION_REPORT_EXCEL_ID_SORT),
				settings.getStringProperty(ProjectProperties.POSITION_FILTER_VERSION_MAX));
		// Array copy used to find each requirement's predecessor in the same order the collection
		// is iterated.
		Requirement[] rList = reqs.toArray(new Requirement[0]);
		for (Requirement req : reqs) {
			if (req != null && !visitedRequirements.contains(req.getID())) {
				int row = rq;
				String idAfter = null;
				for (int j = 0; j < rList.length; j++) {
					if (rList[j] == req) {
						if (j > 0) idAfter = rList[j - 1].getID();
						break;
					}
				}
				// insert after the row of the preceding requirement, or at the end
				if (idAfter != null) {
					// Falls back to the end of the sheet when the predecessor's identifier is not
					// in any row. The search also covers rows inserted earlier in this loop, so a
					// run of new requirements keeps its order.
					row = lastRow;
					for (int j = rq; j <= lastRow; j++) {
						XSSFRow rj = sheet.getRow(j);
						XSSFCell cj = rj == null ? null : rj.getCell(column[0]);
						if (cj != null && cj.toString().equals(idAfter)) {
							row = j;
							break;
						}
					}
				} else 
					row--;
				// Post-increment passes the old lastRow to shiftRows. Example: header at 2,
				// lastRow 7, predecessor at row 5: rows 6 to 7 move to 7 to 8, lastRow becomes 8,
				// and the new row is created at 6.
				if (row + 1 <= lastRow) sheet.shiftRows(row + 1, lastRow++, 1);
				else
					lastRow++;
				XSSFRow r = sheet.createRow(row + 1);
				boolean hyperlinks = settings.getBooleanProperty(ProjectProperties.OPTION_REPORT_EXCEL_HYPERLINKS);
				RequirementWriter.writeRequirementRow(file, req, r, settings, styles, column, false, hyperlinks);
				// Inserted rows are marked with the new-status label whenever the sheet has a
				// results column.
				if (column[8] >= 0) {
					XSSFCell c = r.getCell(column[8]);
					RequirementWriter.writeText(c, StatusLabels.newStatusLabel, true,
							styles);
				}
			}
		}

		logger.info("Opening stream..");
		FileOutputStream stream = new FileOutputStream(file);
		logger.info("Writing stream..");
		XSSFCreationHelper helper = workbook.getCreationHelper();
		// Recomputes all formulas so that cached results reflect the rewritten and shifted rows
		// before saving.
		helper.createFormulaEvaluator().evaluateAll();
		workbook.write(stream);
		logger.info("Closing stream..");
		stream.close();
		logger.info("Closed.");
		RequirementWriter.registerTrustedLocation(file);
	}

	private void appendRequirement(int row, Output output, File file, int[] column,
			HashSet<String> requirementMap) {
		assert (file != null);
		XSSFRow r = sheet.getRow(row);
		if (r == null) return;
		XSSFCell c = r.getCell(column[0]);
		if (c == null) {
			assert (false);
			return;
		}
		String id = c.toString();
		Requirement req;
		// A requirement counts as deleted when its identifier is absent from the output or it has
		// no statement; rows without an identifier cell are skipped earlier.
		boolean deleted = (req = output.getRequirementByID(id)) == null
				|| !req.hasStatement();
		if (req != null) requirementMap.add(req.getID());
		boolean hyperlinks = settings.getBooleanProperty(ProjectProperties.OPTION_REPORT_EXCEL_HYPERLINKS);
		int vstatus = RequirementWriter.writeRequirementRow(file, req, r, settings, styles, column, true, hyperlinks);
		// Deleted rows always get status code 4, whatever writeRequirementRow returned.
		if (deleted) vstatus = 4;
		if (vstatus > 0 && column[8] >= 0) {
			XSSFCell cs = r.getCell(column[8]);
			RequirementWriter.writeText(cs, StatusLabels.describeStatus(vstatus), true,
					styles);
		}
		if (deleted) {
			// Every mapped column of a deleted row is restyled as faded.
			for (int i = 0; i < column.length; i++) {
				if (column[i] >= 0) {
					XSSFCell cd = r.getCell(column[i]);
					cd.setCellStyle(styles.getFadedStyle());
				}
			}
		}
	}

	private XSSFRow headerRow;

	private int findHeaderRow() {
		int start = -1;
		lastRow = sheet.getLastRowNum();
		column[0] = -1;
		// Scans rows from the top and stops at the first row whose cells contain the identifier
		// title; start ends as that row's index.
		while(column[0] < 0 && start < lastRow) {
			headerRow = sheet.getRow(++start);
			column[0] = findColumn(headerRow, ColumnTitles.idColumn);
		}
		
		if (column[0] >= 0) {
			// found identifier column
			column[1] = findColumn(headerRow, ColumnTitles.documentColumn);
			column[2] = findColumn(headerRow, ColumnTitles.positionColumn);
			column[3] = findColumn(headerRow, ColumnTitles.versionColumn);
			column[4] = findColumn(headerRow, ColumnTitles.linkedColumn);
			column[5] = findColumn(headerRow, ColumnTitles.textColumn);
			column[6] = findColumn(headerRow, ColumnTitles.controlColumn);
			column[8] = findColumn(headerRow, ColumnTitles.resultsColumn);
			// Slots 7 and 9 use localized titles, not ColumnTitles constants.
			column[7]= findColumn(headerRow, ReportMessages.lookup("XLS_COLUMN_ASSIGNED"));
			column[9] = findColumn(headerRow, ReportMessages.lookup("XLS_COLUMN_COMMENT"));
			int c = 10;
			for (Requirement2 tag : settings.getStatTags()) {
				column[c++] = findColumn(headerRow, tag.getTitle());
			}
			return start;
		} else
			return -1;
	}

	private static int findColumn(XSSFRow row, String tag) {
		if (tag == null || row == null) return -1;
		// Only the first 20 cells are checked; titles match after trimming, ignoring case.
		for (int c = 0; c < 20; c++) {
			if (row != null && row.getCell(c) != null) {
				String value = row.getCell(c).toString();
				if (value.trim().equalsIgnoreCase(tag))
					return c;
			}
		}
		return -1;
	}

	/** {@inheritDoc} */
	@Override
	public final String getSuffix() {
		String ext = "." + FilenameUtils.getExtension(sourceFile.getPath());
		// The number changes every two seconds (for example 1,000,000 ms gives 500), so repeated
		// runs get distinct names; the extension copies the source file's.
		return "-verif-" + (Instant.now().toEpochMilli() / 2000) + ext;
	}

}
