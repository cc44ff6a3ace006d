package com.lanreren.report.excel;

import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementFormatter;
import com.lanreren.core.TextUtils;
import com.lanreren.core.coverage.Messages;
import com.lanreren.persistence.Requirement2;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.report.ReportMessages;
import com.lanreren.reader.common.api.PositionInterface;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RequirementWriter {
	
	/**
	 * Prefixed to the title and to the text of deleted requirements.
	 */
	private static final String deletedLabel = ReportMessages.lookup("commonreport.value.DELETED_E");

	/**
	 * Indexed by column slot: 0 ID, 1 document, 2 position, 3 version, 4 title, 5 text, 6 error
	 * summary. writeRequirementRow pairs slots 1 to 6 with publicColumns at the same index, so
	 * reordering this array breaks both.
	 */
	private static final CellValueProvider[] valueProviders = { 
			(Requirement req, CellStyles styles) -> CellValueBuilder.of(req.getID(), styles.defaultFont()),
	
			(Requirement req, CellStyles styles) -> {
				String value;

				// With two or more statements, the document cell shows a fixed REQSTATUS title
				// instead of a single file name. writeRequirementRow also highlights that cell.
				if (req.getStatements()!=null && req.getStatements().size() >= 2) {
					value = REQSTATUS.of(6).title();
				} else {
					PositionInterface pi = req.getFirstStatement();
					value = pi != null ? pi.getFile().getName() : "";
				}

				return CellValueBuilder.of(value, styles.defaultFont());
			},
	
			(Requirement req, CellStyles styles) -> {
				String value;
				PositionInterface pi = req.getFirstStatement();
				value = pi != null ? pi.getPosInFile() : "";
				return CellValueBuilder.of(value, styles.defaultFont());
			},
			
				
			(Requirement req, CellStyles styles) -> {
				String value = req != null ? req.getVersionOrPrint() :"";
				return CellValueBuilder.of(value, styles.defaultFont());
			},
	
			(Requirement req, CellStyles styles) -> {
				String value = req != null ? ((req.isDeleted() ? deletedLabel : "") + req.getTitle())
				             : "";
				return CellValueBuilder.of(value, styles.defaultFont());
			},
	
			(Requirement req, CellStyles styles) -> {
				// Capped at 32760 characters, ellipsis included, which stays under Excel's
				// 32767-character cell limit.
				String value = StringUtils.abbreviate((req.isDeleted() ? deletedLabel : "") + req.getText(), 32760);
				return CellValueBuilder.of(value, styles.defaultFont());
			},
	
			(Requirement req, CellStyles styles) -> ErrorReports.errorSummary(req.getComputed().getErrors(), styles),

	};

	/**
	 * Returns the provider of cell content for the requirement text column,
	 * whatever column is given.
	 */
	public static CellValueProvider providerFor(int column) {
		return valueProviders[5];
	}

	/** Adds a comment to a cell */
	public static void addCellComment(final Sheet sheet, String text, Cell cell) {
		CreationHelper factory = sheet.getWorkbook().getCreationHelper();
		RichTextString comment = factory.createRichTextString(text);
		addCommentWithAnchor(sheet, comment, cell);
	}

	private static void addCommentWithAnchor(final Sheet sheet, RichTextString comment, Cell cell) {
		// Do nothing for invalid comment content
		if (comment == null || comment.getString() == null || comment.length()==0)
			return;

		CreationHelper factory = sheet.getWorkbook().getCreationHelper();
		ClientAnchor anchor = factory.createClientAnchor();
		anchor.setCol1(cell.getColumnIndex());
		// The comment box spans 5 columns and 8 rows from the cell. For example, cell C3 (column
		// 2, row 2) gives an anchor from C3 to H11.
		anchor.setCol2(cell.getColumnIndex() + 5);
		anchor.setRow1(cell.getRowIndex());
		anchor.setRow2(cell.getRowIndex() + 8);
		Drawing drawing = sheet.createDrawingPatriarch();

		try {
			// Retrieves or creates comment
			Comment cellComment = cell.getCellComment();
			// An existing comment is reused, so the new anchor only applies when no comment exists
			// yet.
			if (cellComment == null) {
				cellComment = drawing.createCellComment(anchor);
			}
			cellComment.setVisible(false);
			// Adds previous comment, if any
			RichTextString oldComment = cellComment.getString();
			// The previous text is appended under a localized heading only for XSSF rich text.
			// With any other implementation the old text is replaced.
			if (oldComment != null && (comment instanceof XSSFRichTextString) ) {
				((XSSFRichTextString)comment).append("\n"+ReportMessages.lookup("XLS_REPORT.OLDCOMMENT")+"\n"+ oldComment.toString());
			}
			cellComment.setString(comment);
			cell.setCellComment(cellComment);
		} catch (IllegalArgumentException e) {
			// With assertions disabled, the exception is swallowed and the cell gets no new
			// comment.
			assert (false);
		}
	}

	/** Fills the specified cell with a text value and sets a hyperlink
	 * @param cell
	 * @param pi Position in file which provides the link URI and label
	 * @param styles
	 * @param reportFolder report file
	 * @param relative	if true and the report is an xlsm workbook, links are made relative to the report location
	 */
	public static void setHyperlinkCell(Cell cell, PositionInterface pi, CellStyles styles, File reportFolder, boolean relative) {
		String linkAddress = null;

		if (pi != null) {
			linkAddress = pi.getUri();
		}
		// With no position or no URI, any existing hyperlink is removed and the style is reset,
		// but the cell value is left as it is.
		if (linkAddress == null) {
			cell.setCellStyle(styles.defaultStyle());
			cell.setHyperlink(null);
			return;
		}

		// Links are made only in relative mode for a report ending in .xlsm, in any case.
		// Otherwise the position is written as plain text.
		Hyperlink link;
		XSSFCellStyle style = null;

		// Hyperlinks to local xlsm follow xlsm model
		if (relative && "xlsm".equals(FilenameUtils.getExtension(reportFolder.getPath()).toLowerCase())) {
			Workbook wb = cell.getSheet().getWorkbook();
			// reportFolder is the report file itself. Its parent URI, e.g. file:/C:/reports/,
			// yields the prefix C:/reports/.
			String currentDirectory = reportFolder.getParentFile().toURI().toString();
			String directoryPrefix = null;
			if (currentDirectory.startsWith("file:/"))
				directoryPrefix = currentDirectory.substring("file:/".length());
			
			// Hyperlink to PDF links to local document with fragment syntax
			if (linkAddress.contains(".pdf#")) {
				if (directoryPrefix != null) {
					linkAddress = linkAddress.replace(directoryPrefix, "%cd%/");
				}
				// For PDF targets, the cell value holds the path, with the report directory
				// replaced by %cd%/. The link is an internal DOCUMENT link to the cell's own
				// reference, e.g. B5.
				link = cell.getSheet().getWorkbook().getCreationHelper()
						.createHyperlink(HyperlinkType.DOCUMENT);
				link.setAddress(new CellReference(cell.getRowIndex(), cell.getColumnIndex()).formatAsString());
				cell.setCellValue(linkAddress);
				style = styles.linkStyle();
			}
			// Hyperlink to local document
			else {
				// Example: file:/C:/reports/doc.docx becomes ./doc.docx. The cell value is not set
				// on this branch, so the label already written stays.
				if (directoryPrefix != null)
					linkAddress = linkAddress.replace(currentDirectory, "./");

				try {
					link = wb.getCreationHelper().createHyperlink(HyperlinkType.URL);
					link.setAddress(new URI(linkAddress).toString());
					style = styles.linkStyle();
				}
				catch (URISyntaxException e) {
					// For a malformed URI the link is empty and the default style is used, so the
					// cell does not look like a link.
					link = wb.getCreationHelper().createHyperlink(HyperlinkType.URL);
					link.setAddress("");
					link.setLabel("");
					style = styles.defaultStyle();
				}
			}
		}

		// Otherwise writes the position as plain text, without hyperlink
		else {
			String label = pi != null ? pi.getPosInFile() : "";
			cell.setCellValue(label);
			style = styles.defaultStyle();
			link = null;
		}
		
		// link is null on the plain-text branch, which removes any previous hyperlink.
		cell.setHyperlink(link);
		cell.setCellStyle(style);
	}

	/**
	 * Prints a report header at the top of a sheet: a given title line followed by a generated-by line.
	 */
	public static void writeHeader(final XSSFSheet sheet, String date, CellStyles styles) {
		// Rows 0 and 1 are taken by the header, so data rows must start below them.
		Row row0 = sheet.createRow(0);
		row0.createCell(0).setCellValue(date);
		sheet.getRow(0).getCell(0).setCellStyle(styles.titleStyle());
		Row row1 = sheet.createRow(1);
		row1.createCell(0).setCellValue(ReportMessages.lookup("commonreport.GENERATED_BY"));
		sheet.getRow(1).getCell(0).setCellStyle(styles.subtitleStyle());
	}

	/**
	 * Writes a requirement to a row: details, tags and error messages.
	 * When {@code compare} boolean is set, cells whose value differs from the
	 * existing content are highlighted and annotated with the difference.
	 * @return flags of the changes made to the row
	 */
	public static int writeRequirementRow(File parentFile, Requirement req, Row row, ReqProject project, CellStyles styles, int[] publicColumns, boolean compare, boolean relative) {
		// Returns 0 (no modification) if passed null
		if (req == null)
			return 0;
		
		Workbook wb = row.getSheet().getWorkbook();

		// ID
		Cell cell;
		// The ID column is never rewritten in compare mode.
		if (!compare)
			if ((cell = getOrCreateCell(row, publicColumns[0])) != null) {
				cell.setCellValue(req.getID());
				cell.setCellStyle(styles.defaultStyle());
			}

		int rowChanged = 0;
		// Slots 1 to 6 use valueProviders and publicColumns at the same index. A negative
		// publicColumns entry skips that column.
		for (int i = 1; i<=6; i++) {
			if ((cell = getOrCreateCell(row, publicColumns[i])) != null) {
				CellValueBuilder value = valueProviders[i].value(req, styles);
				if (i==5) {		// highlights errors in the text
					value.highlightErrors(req.getComputed().getErrors(), ControlError.RequirementPart.TEXT, styles.errorFont());
				} else if (i==4) {		// highlights errors in the title
					value.highlightErrors(req.getComputed().getErrors(), ControlError.RequirementPart.TITLE, styles.errorFont());
				}
				// Don't compare positioning field
				if (compare && i!=1 && i!=2)
					rowChanged |= writeStyledText(cell, value, true,styles);
				else
					writeStyledText(cell, value, false,styles);
				// Link to file at position
				if (i==2) {
					// Runs after the text is written. In relative xlsm mode it adds the link,
					// replacing the value for PDFs; otherwise it rewrites the position as plain
					// text.
					setHyperlinkCell(cell, req.getFirstStatement(), styles, parentFile, relative);
				}
			}
		}

		// Tag columns start at publicColumns[10], one per project tag, in getStatTags order.
		// publicColumns needs at least 10 plus the number of tags entries.
		int i = 10;
		// Tags
		for (Requirement2 tag : project.getStatTags()) {
			if ((cell = getOrCreateCell(row, publicColumns[i++])) != null)
				rowChanged |= writeText(cell, RequirementFormatter.getRequirementTag(tag, req), compare,styles);
		}

		// Highlights the document cell of requirements with several statements
		if (req.getStatements()!=null && req.getStatements().size() >= 2)
			setStyleIfPresent(getOrCreateCell(row, publicColumns[1]), styles.highlightStyle());

		
		// TEST RESULTS (not written in compare mode)
		if (!compare) {
			// Result value
			if ((cell = getOrCreateCell(row, publicColumns[7])) != null) {
				cell.setCellValue("");
				cell.setCellStyle(styles.defaultStyle());
			}
			// Result comment
			if ((cell = getOrCreateCell(row, publicColumns[8])) != null) {
				// Marked incorrect if there is any control error at all, whatever its category.
				if (req.getComputed().getErrors().size()>0)
					cell.setCellValue(Messages.lookup("common.INCORRECT"));
				else
					cell.setCellValue("");
				cell.setCellStyle(styles.defaultStyle());
			}
			// Coverage rate
			if ((cell = getOrCreateCell(row, publicColumns[9])) != null) {
				cell.setCellValue("");
				cell.setCellStyle(styles.textStyle());
			}
		}

		// OR of the write flags. In compare mode it is 2 if any compared cell changed. Otherwise
		// it is 8 if at least one tag column was written, and 0 if none was.
		return rowChanged;
	}

	/**
	 * Writes a text value to a cell. When {@code compare} boolean is set, the cell
	 * is only written if the provided text differs from the value already in the cell.
	 * @return 2 if the cell was changed in compare mode, 8 if written outside compare mode, 0 otherwise
	 */
	public static int writeText(Cell cell, String text, boolean compare, CellStyles styles) {
		if (cell == null)
			return 0;
		String content = TextUtils.toPlainText(text);
		if (compare) {
			String cellValue = cell.toString();
			if (!cellValue.equals(content)) {
				cell.setCellStyle(styles.highlightStyle());
				// Highlighted and given a diff comment so the old value stays visible. Any
				// existing comment text is kept below the diff.
				cell.setCellValue(content);
				CellValueBuilder diff = CellValueBuilder.compare(cellValue, content, cell.getRow().getSheet().getWorkbook());
				addCommentWithAnchor(cell.getRow().getSheet(), diff, cell);
				return 2;
			}
			return 0;
		} else {
			// Written as rich text with the text style. The value 8 marks a write outside compare
			// mode.
			cell.setCellValue(new XSSFRichTextString(content));
			cell.setCellStyle(styles.textStyle());
			return 8;
		}
	}

	private static int writeStyledText(Cell cell, CellValueBuilder text, boolean diff, CellStyles styles) {
		if (cell == null)
			return 0;
		if (diff) {
			// In POI, getStringCellValue throws for numeric cells, unlike the toString comparison
			// in writeText.
			String cellValue = cell.getStringCellValue();
			if (!cellValue.equals(text.toString())) {
				cell.setCellStyle(styles.highlightStyle());
				cell.setCellValue(text);
				CellValueBuilder diffStyled = text.compareWith(cellValue, cell.getRow().getSheet().getWorkbook());
				addCommentWithAnchor(cell.getRow().getSheet(), diffStyled, cell);
				return 2;
			}
			return 0;
		} else {
			cell.setCellValue(text);
			cell.setCellStyle(styles.textStyle());
			return 8;
		}
	}
	
	/** 
	 * Checks if a file is marked as a verification report
	 */
	public static boolean isReportFile(File file) {
		try {
			XSSFWorkbook wb = new XSSFWorkbook(file.toURI().toURL().openStream());
			// To get the core properties, you need an OOXML file...
			POIXMLProperties proper = wb.getProperties();
			POIXMLProperties.CoreProperties core = proper.getCoreProperties();
			String descrip = core.getSubject();
			wb.close();
			// Must match the subject string set in markAsReport exactly.
			return "Verification Report".equals(descrip);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * The subject written here is the marker isReportFile checks. Changing one without the other
	 * stops reports from being recognized.
	 */
	public static void markAsReport(XSSFWorkbook wb) {
		// Marks output workbook as verification report
		POIXMLProperties properties = wb.getProperties();
		POIXMLProperties.CoreProperties properties2 = properties.getCoreProperties();
		properties2.setSubjectProperty("Verification Report");
	}

	/** Gets a cell at the specified column index in a row. If cell doesn't
	 * exist, creates it. Returns null if row is null or index is negative
	 */
	public static Cell getOrCreateCell(final Row row, final int col) {
		if (row != null && col>=0) {
			Cell cell = row.getCell(col);
			if (cell == null) {
				cell = row.createCell(col);
			}
			return cell;
		}
		return null;
	}

	/** Sets cell style if both cell and style are not null */
	public static void setStyleIfPresent(Cell cell, XSSFCellStyle style) {
		if (cell != null && style != null) {
			cell.setCellStyle(style);
		}
	}

	/**
	 * A null style keeps the current style and null text keeps the current value. Returns null
	 * when the row is null or the index is negative.
	 */
	public static Cell writeStringCell(Row row, int columnWriteIndex, String text, XSSFCellStyle style) {
		Cell cell;
		if ((cell = getOrCreateCell(row, columnWriteIndex)) != null) {
			if (style != null) {
				cell.setCellStyle(style);
			}
			if (text != null)
				cell.setCellValue(text);
		}
		return cell;
	}
	public static void writeStyledCell(Row row, int columnWriteIndex, CellValueBuilder value, boolean compareMode, CellStyles styles) {
		Cell cell;
		if ((cell = getOrCreateCell(row, columnWriteIndex)) != null) {
			writeStyledText(cell, value, false,styles);
		}
	}

	/**
	 * Registers report folder directory as a trusted folder in the windows
	 * registry
	 */
	public static boolean registerTrustedLocation(File report) {
		try {
			// Check that the file parent folder exists
			File parent = report.getParentFile();
			if (parent == null)
				return false;
			String filePath = parent.getAbsolutePath();
			if (!new File(filePath).exists())
				return false;

			// Reads the default value of CurVer, e.g. Excel.Application.16, where 16 gives the
			// Office key 16.0.
			String current = Advapi32Util.registryGetStringValue(WinReg.HKEY_LOCAL_MACHINE,
					"SOFTWARE\\Classes\\Excel.Application\\CurVer", "");
			if (current == null || current.isEmpty()) {
				return false;
			}
			// Keeps the version number after the last dot of the version string
			int lastDot = current.lastIndexOf('.');
			// Without a dot no version can be extracted, and nothing is written.
			if (lastDot < 0)
				return false;
			String excelVer = current.substring(lastDot + 1, current.length());

			String keyName = String
					.format("Software\\Microsoft\\Office\\%s.0\\Excel\\Security\\Trusted Locations\\LanrerenTrusted", excelVer);
			// Writes only under HKEY_CURRENT_USER. The fixed subkey name means each call replaces
			// the path stored by the previous one.
			Advapi32Util.registryCreateKey(WinReg.HKEY_CURRENT_USER, keyName);
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, keyName, "Path", filePath);
			Advapi32Util.registrySetStringValue(WinReg.HKEY_CURRENT_USER, keyName, "Description",
					"Lanreren Last Report Location. This key can be removed without effect.");
			return true;

		} catch (IllegalArgumentException | Win32Exception e) {
			// A missing Excel key or a refused registry access returns false instead of throwing.
			return false;
		}

	}

	/**
	 * Same null rules as writeStringCell, but a value is always written.
	 */
	public static Cell writeIntCell(Row row, int columnWriteIndex, int value, XSSFCellStyle style) {
		Cell cell;
		if ((cell = getOrCreateCell(row, columnWriteIndex)) != null) {
			if (style != null)
				cell.setCellStyle(style);
			cell.setCellValue(value);
		}
		return cell;
	}
	
	public static Cell writeDoubleCell(Row row, int columnWriteIndex, double value, XSSFCellStyle style) {
		Cell cell;
		if ((cell = getOrCreateCell(row, columnWriteIndex)) != null) {
			if (style != null) {
				cell.setCellStyle(style);
			}
			cell.setCellValue(value);
		}
		return cell;
	}

}
