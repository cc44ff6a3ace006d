/*
 * Builds a two-sheet Excel coverage report by loading a bundled template, either macro-enabled or
 * plain, and filling in the data. build loads the template and writes the status sheet, which
 * lists each requirement once with its status, rates and declaration. It then writes the coverage
 * sheet, with one row per coverage or one blank-coverage row per requirement, plus rows for extra
 * declarations. Finally it sizes columns, adds filters and headers and saves the file. The status
 * sheet must be written first, because the coverage sheet reads requirementRowIndexes to link its
 * ID cells back to it. writeCoverageHeaders sets linkColumn, which the coverage sheet's link pass
 * then reads.
 */
package com.lanreren.report.coverage;

import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementFormatter;
import com.lanreren.core.coverage.Messages;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.persistence.Requirement2;
import com.lanreren.report.ReportBuilder;
import com.lanreren.report.ReportMessages;
import com.lanreren.report.excel.CellStyles;
import com.lanreren.report.excel.CellValueBuilder;
import com.lanreren.report.excel.ColumnTitles;
import com.lanreren.report.excel.RequirementWriter;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.PositionInterface;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.stream.Collectors;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.PrintOrientation;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Coverage report builds a coverage report into an Excel file.
 * It is done by loading a report prepared as resource with formatting already in place,
 * just the data is filled.<br/>
 * Available columns
 * <ul compact="true">
 * <li>ID - requirement ID
 * <li>Status - requirement status
 * <li>Title - requirement title
 * <li>Document - document where declared
 * <li>Position - position in document where declared
 * <li>Version - requirement version
 * <li>Linked - to which requirements (comma separated list)
 * </ul><br>
 */
public final class CoverageReport extends ReportBuilder {

	/**
	 * Zero-based column of the covering-requirement ID on the coverage sheet; set by
	 * writeCoverageHeaders and read only after the headers are written, in the hyperlink pass of
	 * writeCoverageSheet.
	 */
	private int linkColumn;
	
	/**
	 * Constructor.
	 * @param ap		Associated project
	 */
	public CoverageReport(ReqProject ap) {
		
		// The settings and progress fields used throughout this class are not declared here and
		// come from the base class.
		super(ap);
		
	}
		
	// ************************************************************
	// Private Properties
	// ************************************************************

	private XSSFWorkbook workbook;
	/**
	 * Created once per build from the freshly loaded workbook, so every style belongs to that
	 * workbook.
	 */
	private CellStyles styles;
	/**
	 * Maps a requirement ID to the zero-based row of its first row on the coverage sheet; later
	 * rows for the same ID are not stored, so links land on the top of the requirement's block.
	 */
	private HashMap<String, Integer> coverageRowIndexes;
	/**
	 * Maps a requirement ID to the zero-based row of its first row on the status sheet; filled by
	 * writeStatusSheet and read by writeCoverageSheet for cross-sheet links.
	 */
	private HashMap<String, Integer> requirementRowIndexes;

	// ************************************************************
	// Public Methods
	// ************************************************************

	/**
	 * Builds the report.
	 * @param output		Checker output
	 * @param file			Excel file to write
	 */
	@Override
	public final void build(Output output, File file) throws Exception {

	    // load predefined report template
		
		int requirements = output.getComputationInfo().getRequirementCount();
		
		// When the count exceeds 10000, only a red note is shown and the method returns before any
		// workbook is loaded or file written.
		if (requirements > 10000) {
			progress.note(String.format(
				Messages.getString("Report.SkippedMaxRow"),
				10000), 
				Color.RED);
			return;
		}

		// The extension chosen here matches getSuffix, so the saved file's name agrees with the
		// template format.
		String url = settings.getBoolean(ProjectProperties.MACRO_ENABLED) ? "/report/CoverageReport.xlsm" : "/report/CoverageReport.xlsx";
		String resourcePath = url;
		URL resourceUrl = getClass().getResource(resourcePath);
		InputStream inputStream = resourceUrl.openStream();
		workbook = new XSSFWorkbook(inputStream);
		
		if (workbook == null) {
			throw new AppException(ErrorCode.E07, file.getPath());
		}
		// The stream is only needed while the workbook is parsed and can be closed once the
		// XSSFWorkbook exists.
		inputStream.close();
		
		// prepare formats
		
		styles = new CellStyles(workbook);

		// get requirement list
		
		Collection<? extends Requirement> requirementList = output.getRequirementByVersionmax(
				settings.getBoolean(ProjectProperties.USE_VERSION_MAX),
				settings.getValue(ProjectProperties.VERSION_MAX));
		
		// The status sheet is renamed with the same message key that writeCoverageSheet uses to
		// build cross-sheet hyperlink addresses, so both must stay in step.
		XSSFSheet statusSheet = workbook.getSheetAt(0);
		workbook.setSheetName(0, ReportMessages.lookup("XLS_REPORT.STATUS_SHEET_NAME"));
		writeStatusSheet(output, requirementList, statusSheet, file);
		
		XSSFSheet covSheet = workbook.getSheetAt(1);
		// Must run after writeStatusSheet, because it reads requirementRowIndexes to link ID cells
		// to the status sheet.
		writeCoverageSheet(requirementList, covSheet, file);

		// formatting of columns
		
		for (XSSFSheet sheet : new XSSFSheet[] {statusSheet, covSheet}) {
			// The status sheet is always written with coverage columns, while the coverage sheet
			// has them only when COVERAGE_DETAILS is set; the widths below follow the same
			// conditional order as writeStatusHeaders so each width lands on its column.
			boolean hasCoverage = sheet == statusSheet	||	settings.getBoolean(ProjectProperties.COVERAGE_DETAILS);
			
			sheet.setDisplayGridlines(false);
			sheet.getPrintSetup().setOrientation(PrintOrientation.LANDSCAPE);

			// Example: with SHOW_TITLE off and no coverage details, ID is 0, status 1, document 2,
			// position 3 and version 4; the three fixed widths then go to 5, 6 and 7, and 8 and 9
			// are auto-sized.
			int cellIdx = 0;
			sheet.setColumnWidth(cellIdx++, 4000);										// ID
			sheet.autoSizeColumn(cellIdx++);											// status			
			if (settings.getBoolean(ProjectProperties.SHOW_TITLE)) sheet.setColumnWidth(cellIdx++, 6000);	// title
			if (hasCoverage) sheet.setColumnWidth(cellIdx++, 9000);						// text
			if (hasCoverage) sheet.setColumnWidth(cellIdx++, 3200);						// cov man
			if (hasCoverage) sheet.setColumnWidth(cellIdx++, 2900);						// cov cont
			sheet.setColumnWidth(cellIdx++, 4000);										// declared in file
			sheet.setColumnWidth(cellIdx++, 3000);										// position
			sheet.setColumnWidth(cellIdx++, 3000);										// version
			if (hasCoverage) {
				sheet.autoSizeColumn(cellIdx++);										// linked
				for (int idx = 0; idx < settings.getRequirementColumns().size(); idx++) {
					sheet.setColumnWidth(cellIdx++, 3000);
				}
			}
			// These three widths fall on the coverage document, position and requirement columns
			// of the coverage sheet, which follow the requirement part directly.
			for (int idx = 0; idx < 3; idx++) {
				sheet.setColumnWidth(cellIdx++, 4000);						
			}

			// These two auto-sized columns line up with the coverage status and version columns;
			// custom coverage tag columns after them keep the template widths.
			sheet.autoSizeColumn(cellIdx++);					
			sheet.autoSizeColumn(cellIdx);					
			
			// The loop pre-increments from 0 and stops at the first empty cell of header row 4, so
			// colIdx-1 is the last header column; e.g. headers in columns 0 to 8 stop the loop at
			// 9 and the filter spans 0 to 8.
			sheet.disableLocking();
			int colIdx = 0;
			while (sheet.getRow(4).getCell(++colIdx) != null);
			// The filter range runs from the header row down to the last written row.
			sheet.setAutoFilter(new CellRangeAddress(4, sheet.getLastRowNum(), 0, colIdx-1));
			// Writes the sheet header above row 4, titled "Coverage " followed by the sheet name.
			RequirementWriter.writeHeader(sheet, "Coverage " +  sheet.getSheetName(), styles);
		}

		// The whole workbook is serialised in one write, after both sheets and all formatting are
		// complete.
		FileOutputStream outputStream = new FileOutputStream(file);
		workbook.write(outputStream);
		outputStream.close();
		
		// Called only once the file exists on disk, since it receives the written file.
		RequirementWriter.registerTrustedLocation(file);
				
	}
	
	// ************************************************************
	// Private Methods
	// ************************************************************

	/**
	 * Writes requirement status sheet.
	 * @param output		Computed output
	 * @param linkList		Requirement list
	 * @param statusSheet	Sheet where to write
	 * @param file			Excel file being written
	 */
	private void writeStatusSheet(
		final Output output,
		final Collection<? extends Requirement> linkList,
		XSSFSheet statusSheet,
		File file) {

		// write header

		requirementRowIndexes = new HashMap<>(linkList.size());
		// Header goes in zero-based row 4, data starts at row 5, and the rate summary is placed in
		// row 2; the status sheet always includes the coverage columns.
		writeStatusHeaders(statusSheet, statusSheet.createRow(4), true);
		
		// write requirements

		int rowIdx = 5;

		// One row per requirement, in list order; only the first row for an ID is recorded, so
		// duplicate IDs all resolve to the first.
		for (Requirement req : linkList) {
			Row statusRow = statusSheet.createRow(rowIdx++);
			if (requirementRowIndexes != null) {
				if (requirementRowIndexes.get(req.getID()) == null) {
					requirementRowIndexes.put(req.getID(), statusRow.getRowNum());
				}
			}
			// A null position makes writeRequirementRow fall back to the requirement's first
			// statement for the declaration columns.
			writeRequirementRow(statusRow, 0, req, file, null, true);
		}
		
		// Overall management and coverage rates are formatted as "title : rate" text from the
		// computation info.
		String textRate = String.format("%s : %s", ColumnTitles.manualRateColumn, Requirement.rate2String(output.getComputationInfo().getManagementRate()));
		String textCoverage = String.format("%s : %s", ColumnTitles.coverageRateColumn, Requirement.rate2String(output.getComputationInfo().getCoverageRate()));

		// Row 2 is created once and then fetched again so both summary cells, at columns 0 and 2,
		// share it.
		RequirementWriter.writeStringCell(statusSheet.createRow(2), 0, textRate, styles.summary()); 
		RequirementWriter.writeStringCell(statusSheet.getRow(2), 2, textCoverage, styles.summary());
		
	}

	/**
	 * Writes coverage report sheet.
	 * @param linkList		Requirement list
	 * @param covSheet		Sheet where to write
	 * @param file			Excel file being written
	 */
	private void writeCoverageSheet(
			final Collection<? extends Requirement> linkList,
			XSSFSheet covSheet,
			File file) {

			// write header

			coverageRowIndexes = new HashMap<>(linkList.size());
			// On this sheet the requirement part carries coverage columns only when
			// COVERAGE_DETAILS is set.
			boolean hasCoverage = settings.getBoolean(ProjectProperties.COVERAGE_DETAILS);
			XSSFRow row = covSheet.createRow(4);
			// Coverage headers start at the column writeStatusHeaders returns, so the requirement
			// and coverage parts sit side by side; this call also sets linkColumn.
			writeCoverageHeaders(covSheet, row, writeStatusHeaders(covSheet, row, hasCoverage));
			
			// write links

			int rowIdx = 5;

			if (linkList.size() > 0) {
			    for (Requirement header : linkList) {
					// A requirement with null or empty coverages still gets one row, with blank
					// coverage cells, so every requirement appears on the sheet.
					if (header.getCoverages() == null  ||  header.getCoverages().isEmpty()) {
						XSSFRow coverageRow = covSheet.createRow(rowIdx++);
						if (coverageRowIndexes != null) {
							if (coverageRowIndexes.get(header.getID()) == null) {
								coverageRowIndexes.put(header.getID(), coverageRow.getRowNum());
							}
						}				
						int col = writeRequirementRow(coverageRow, 0, header, file, null, hasCoverage);
						writeCoverageRow(coverageRow, col, null, file);
					} else {
					
				        // Each coverage gets its own row that repeats the requirement cells, so
				        // filtering on any coverage column still shows the requirement data.
				        for (Coverage cov : header.getCoverages()) {
	                       XSSFRow coverageRow = covSheet.createRow(rowIdx++);
							if (coverageRowIndexes != null) {
								if (coverageRowIndexes.get(header.getID()) == null) {
									coverageRowIndexes.put(header.getID(), coverageRow.getRowNum());
								}
							}
							
							int col = writeRequirementRow(coverageRow, 0, header, file, null, hasCoverage);
							writeCoverageRow(coverageRow, col, cov, file);
				        }						
					}
			        
			        // Statements after index 0 each get an extra row with that statement as the
			        // declaration position; index 0 is already shown through the first-statement
			        // fallback. These rows are not recorded in coverageRowIndexes.
			        if (header.getStatements() != null  &&  header.getStatements().size() >= 2) {
					    for (int idx = 1; idx < header.getStatements().size(); idx++) {
							XSSFRow coverageRow = covSheet.createRow(rowIdx++);
							int col = writeRequirementRow(coverageRow, 0, header, file, header.getStatements().get(idx), hasCoverage);
							Cell cell = RequirementWriter.getOrCreateCell(coverageRow, 1);
							cell.setCellValue(REQSTATUS.of(6).title());
							// Fills the coverage part: five fixed coverage columns plus one per
							// configured coverage column, matching writeCoverageHeaders.
							for (int c = col; c < col + (5 + settings.getCoverageColumns().size()); c++) { 
								cell = RequirementWriter.getOrCreateCell(coverageRow, c);
								RequirementWriter.setStyleIfPresent(cell, styles.detail());
								RequirementWriter.getOrCreateCell(coverageRow, c).setCellValue(REQSTATUS.of(6).title());
							}
					    }
					}
			    }
			}
			
			// Runs after all rows exist, so a link can point to any row, including one written
			// later.
			for (int rowNum = 5; rowNum < rowIdx; rowNum++) {
				Row coverageRow = covSheet.getRow(rowNum);
				Cell cell = coverageRow.getCell(linkColumn);
				if (cell != null) {
					String value = cell.getStringCellValue();
					if (value != null  && !value.isEmpty()) {
						Integer index = coverageRowIndexes.get(value);
						if (index != null) {
							CreationHelper creationHelper = workbook.getCreationHelper();
							Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
							// POI row numbers are zero-based while A1 references are one-based, so
							// a target in row 5 becomes "A6".
							hyperlink.setAddress("A" + (index+1));
							cell.setHyperlink(hyperlink);
							cell.setCellStyle(styles.link());
						}
					}
				}
				// Reads column 0 of the same row to link the requirement ID to its row on the
				// status sheet.
				coverageRow = covSheet.getRow(rowNum);
				cell = coverageRow.getCell(0);
				if (cell != null) {
					String value = cell.getStringCellValue();
					if (value != null  && !value.isEmpty()) {
						Integer index = requirementRowIndexes.get(value);
						if (index != null) {
							CreationHelper creationHelper = workbook.getCreationHelper();
							Hyperlink hyperlink = creationHelper.createHyperlink(HyperlinkType.DOCUMENT);
							// The address is qualified with the status sheet's name, which build
							// set with the same message key.
							hyperlink.setAddress(ReportMessages.lookup("XLS_REPORT.STATUS_SHEET_NAME") + "!" + "A" + (index+1));
							cell.setHyperlink(hyperlink);
							cell.setCellStyle(styles.link());
						}
					}
				}
			}
			
	}
	
	// ************************************************************
	// Private Methods
	// ************************************************************

	/**
	 * Writes coverage header.
	 * @param sheet			Sheet where to write
	 * @param row			Row where to write
	 * @param column		Column where to start
	 * @return				Column index of next cell after written
	 */
	private int writeCoverageHeaders(
			XSSFSheet sheet,
			Row row,
			int column) {

		// Order is document, position, covering requirement, status, version, then the configured
		// coverage columns; writeCoverageRow writes its cells in the same order.
		int cellIdx = column;

		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.coverageDocColumn, styles.coverageHeader());
		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.coveragePosColumn, styles.coverageHeader());
		// Recorded before the increment, so linkColumn is the index of the covering-requirement
		// column just written.
		linkColumn = cellIdx;
		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.coverageReqColumn, styles.coverageHeader());
		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.coverageStatusColumn, styles.coverageHeader());
		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.coverageVersionColumn, styles.coverageHeader());
		for (Requirement2 h : settings.getCoverageColumns()) {
			RequirementWriter.writeStringCell(row, cellIdx++, h.getTitle(), styles.coverageHeader());
			// cellIdx was already advanced, so cellIdx-1 is the header cell just written that
			// receives the note.
			RequirementWriter.addCellComment(sheet, h.getNote(), row.getCell(cellIdx-1));
		}
		return cellIdx;
		
	}
	
	/**
	 * Writes requirement header.
	 * @param sheet			Sheet where to write
	 * @param row			Row where to write
	 * @param hasCoverage	Has coverage data
	 * @return				Column index of next cell after written
	 */
	private int writeStatusHeaders(
			XSSFSheet sheet,
			Row row,
			boolean hasCoverage) {

		// Always starts at column 0; the conditions here must match those in writeRequirementRow
		// and the width sequence in build, or headers and data shift apart.
		int cellIdx = 0;

		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.idColumn, styles.header());
		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.statusColumn, styles.header());
		if (settings.getBoolean(ProjectProperties.SHOW_TITLE)) RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.titleColumn, styles.header());
		if (hasCoverage) RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.textColumn, styles.header());
		if (hasCoverage) RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.manualRateColumn, styles.header());
		if (hasCoverage) RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.coverageRateColumn, styles.header());
		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.documentColumn, styles.header());
		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.positionColumn, styles.header());
		RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.versionColumn, styles.header());
		if (hasCoverage) {
			RequirementWriter.writeStringCell(row, cellIdx++, ColumnTitles.linkedColumn, styles.header());
			for (Requirement2 h : settings.getRequirementColumns()) {
				RequirementWriter.writeStringCell(row, cellIdx++, h.getTitle(), styles.header());
				RequirementWriter.addCellComment(sheet, h.getNote(), row.getCell(cellIdx-1));
			}
		}
		return cellIdx;
		
	}
	

	/**
	 * Writes coverage part of a detail row.
	 * @param row		Row (Excel) where to write
	 * @param column	Column where to start
	 * @param coverage	Coverage to write, may be null
	 * @param file		Excel file being written
	 */
	private void writeCoverageRow(
			Row row,
			final int column,
			final Coverage coverage,
			File file) {

		// For a null coverage every cell is still created with an empty value, so the row keeps
		// the same cell layout as rows that have a coverage.
		int cellIdx = column;
		
		String value = coverage != null ? coverage.getFile().getName() : "";
		row.createCell(cellIdx++).setCellValue(value);
		row.getCell(cellIdx-1).setCellStyle(styles.detail());
		
		value = coverage != null ? coverage.getPosInFile() : "";
		row.createCell(cellIdx++).setCellValue(value);

		// Passed to the hyperlink writer together with the source position, and depends on whether
		// the macro-enabled template is in use.
		boolean composite = settings.getBoolean(ProjectProperties.MACRO_ENABLED);

		// Only a real coverage has a source position to link; otherwise the position cell just
		// gets the detail style.
		if (coverage != null) { // hyperlink
			Cell cell = row.getCell(cellIdx-1);
			RequirementWriter.setHyperlinkCell(cell, coverage.getPosition(), styles, file, composite);
		} else {
			row.getCell(cellIdx-1).setCellStyle(styles.detail());
		}
		
		value = coverage != null  &&  coverage.getParentRequirement() != null ? coverage.getParentRequirement().getID() : "";
		row.createCell(cellIdx++).setCellValue(value);
		row.getCell(cellIdx-1).setCellStyle(styles.detail());

		value = coverage != null  ? coverage.getStatusText() : "";
		row.createCell(cellIdx++).setCellValue(value);
		row.getCell(cellIdx-1).setCellStyle(styles.detail());

		if (coverage != null)
		     value = coverage.getVersion().toString();
		else
			 value = "";
		row.createCell(cellIdx++).setCellValue(value);
		row.getCell(cellIdx-1).setCellStyle(styles.detail());
		
			// Each configured tag is parsed as a double where possible so Excel stores it as a
			// number; a value that fails to parse, such as "high", is kept as text.
			for (Requirement2 h : settings.getCoverageColumns()) {
				value = coverage != null ? RequirementFormatter.getCoverageTag(h, coverage) : "";
				// convert to number
				try {
					double numberValue = Double.parseDouble(value);
					row.createCell(cellIdx++).setCellValue(numberValue);
				} catch (NumberFormatException e) {
					row.createCell(cellIdx++).setCellValue(value);
				}
				row.getCell(cellIdx-1).setCellStyle(styles.detail());				
			}

	}

	/**
	 * Writes detail row.
	 * @param row		Row (Excel) where to write
	 * @param column	Column to write
	 * @param req		Requirement to write
	 * @param file		Excel file being written
	 * @param position	Declaration position, or null for the first statement
	 * @param hasCoverage	Has coverage data
	 * @return			Column index of next cell after written
	 */
	private int writeRequirementRow(
			Row row,
			final int column,
			final Requirement req,
			File file,
			final PositionInterface position,
			boolean hasCoverage) {

		Cell cell;
		// Columns are written from 0, in the order writeStatusHeaders uses.
		int cellIdx = 0;
		
		XSSFCellStyle detailStyle = styles.detail();
		
		RequirementWriter.writeStringCell(row, cellIdx++, req.getID(), detailStyle);
		RequirementWriter.writeStringCell(row, cellIdx++, req.getErrorStatus().title(), detailStyle);
		if (settings.getBoolean(ProjectProperties.SHOW_TITLE)) RequirementWriter.writeStringCell(row, cellIdx++, req.getTitle(), detailStyle);
		if (hasCoverage) {
			// The text cell is built with the computed errors for the TEXT part highlighted in the
			// error style.
			CellValueBuilder builder = RequirementWriter.providerFor(5).value(req, styles);
			builder.highlightErrors(req.getComputed().getErrors(), ControlError.RequirementPart.TEXT, styles.errorText());
			RequirementWriter.writeStyledCell(row, cellIdx++, builder, false, styles);	
			cell = RequirementWriter.getOrCreateCell(row, cellIdx++);
			cell.setCellValue(req.getManagementRateString());
			cell.setCellStyle(styles.rate());
			cell = RequirementWriter.getOrCreateCell(row, cellIdx++);
			// A coverage rate of -1.0f marks a requirement without one; it gets an empty
			// detail-styled cell instead of a rate-styled number.
			if (req.getCoverageRate() != -1.0f) {
				cell.setCellValue(req.getCoverageRate());
				cell.setCellStyle(styles.rate());
			} else {
				cell.setCellValue("");
				cell.setCellStyle(detailStyle);
			}
		}
		
		PositionInterface declPos = position;
		// When no position is given, the first statement is used; if that is also null, two empty
		// cells keep the document and position columns aligned.
		if (declPos == null) declPos = req.getFirstStatement();
		
		if (declPos != null) {
			RequirementWriter.writeStringCell(row, cellIdx++, declPos.getFile().getName(), detailStyle);
			cell = RequirementWriter.getOrCreateCell(row, cellIdx++);
			cell.setCellValue(declPos.getPosInFile());
			boolean composite = settings.getBoolean(ProjectProperties.MACRO_ENABLED);
			RequirementWriter.setHyperlinkCell(cell, declPos, styles, file, composite);
		} else {
			RequirementWriter.writeStringCell(row, cellIdx++, "", detailStyle);
			RequirementWriter.writeStringCell(row, cellIdx++, "", detailStyle);
		}
	
		RequirementWriter.writeStringCell(row, cellIdx++, req.getVersionOrPrint(), detailStyle);

		if (hasCoverage) {
			// Linked IDs are joined with commas and no spaces, e.g. "R1,R2".
			if (req.getLinked().size() > 0) {
				String value = req.getLinked().stream().map(l -> l.getID()).collect(Collectors.joining(","));
				RequirementWriter.writeStringCell(row, cellIdx++, value, detailStyle);
			} else {
				RequirementWriter.writeStringCell(row, cellIdx++, "", detailStyle);
			}
			// Requirement tags use the same numeric conversion as coverage tags, but are written
			// with the tag style.
			for (Requirement2 h : settings.getRequirementColumns()) {
				String value = RequirementFormatter.getRequirementTag(h, req);
				try {
					double numberValue = Double.parseDouble(value);
					RequirementWriter.writeDoubleCell(row, cellIdx++, numberValue, styles.tag());
				} catch (NumberFormatException e) {
					RequirementWriter.writeStringCell(row, cellIdx++, value, styles.tag());
				}
			}
		}
		// The returned column is where writeCoverageRow begins the coverage part on the coverage
		// sheet.
		return cellIdx;		
		
	}

	// ************************************************************
	// Public properties
	// ************************************************************

	@Override
	public final String getSuffix() {

		// Must agree with the template choice in build so the extension matches the saved workbook
		// format.
		if (settings.getBoolean(ProjectProperties.MACRO_ENABLED)) {
			return "-coverage.xlsm";
		} else {
			return "-coverage.xlsx";
		}
		
	}
	
}
