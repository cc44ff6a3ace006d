package com.lanreren.report.coverage;

import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.core.messages.Messages;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.data.outapi.Rate;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.report.Report;
import com.lanreren.report.excel.ColumnHeaders;
import com.lanreren.report.excel.HighlightedText;
import com.lanreren.report.excel.SheetWriter;
import com.lanreren.report.excel.WorkbookStyles;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.PrintOrientation;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFCreationHelper;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Builds the coverage workbook from a bundled template with three sheets: matrix (index 0),
 * coverage (1) and tree (2). On each sheet the subtitle is in row 2, the headers in row 4, and
 * data starts at row 5.
 */
public final class CoverageReport extends Report {
	/**
	 * Create the coverage report
	 *
	 * @param project project to create report on
	 */
	public CoverageReport (ReqProject project) {
		super(project);
		// Controls whether requirements without a statement are shown in the tree sheet, and
		// whether the tree sheet note about them is written.
		includeUnstated = project.getBoolean(StandardProperties.optionMultilevelShowNoStatError);
	}

	/**
	 * Above this number of requirements, build only notes the skip and writes no file.
	 */
	private static final int MAX_ROWS_SUPPORTED = 40000;

	private boolean includeUnstated;
	private XSSFWorkbook workbook;
	private int linkColumn;
	private WorkbookStyles styles;
	private HashMap<String, Integer> coverageRows;
	private HashMap<String, Integer> requirementRows;

    /**
     * Generate the coverage report
     *
     * @param output - Output to use for generating report
     */
    @Override
    public final void build (Output output, File reportFile) throws Exception {

        // - Exit early if number of rows in the output exceeds supported limit
        int totalRows = output.getComputationInfo().getRequirementCount();
        if (totalRows > MAX_ROWS_SUPPORTED) {
            progress.note(String.format(Messages.lookup("Report.SkippedMaxRow"), MAX_ROWS_SUPPORTED), Color.RED);
            return;
        }

		// The macro-enabled template is used when hyperlinks are on. getSuffix picks the matching
		// extension.
		final String reportTemplate = (settings.getBoolean(StandardProperties.optionReportExcelHyperlinks)?
				"/report/CoverageReport.xlsm": "/report/CoverageReport.xlsx");

		URL url = this.getClass().getResource(reportTemplate);
		InputStream stream = url.openStream();

		workbook = new XSSFWorkbook(stream);

		if (workbook ==  null)  {
			//Invalid report template
			throw new AppException(ErrorCode.E07,  reportFile.getPath());
		}
		stream.close();

		styles = new WorkbookStyles(workbook);

		Collection<Requirement> all = output.getRequirementByVersionmax(settings.getBoolean(StandardProperties.optionReportExcelIdSort),
				settings.getString(StandardProperties.positionFilterVersionMax));

		    //Matrix sheet
	        //------------
		    XSSFSheet requirementSheet = workbook.getSheetAt(0);
            // Maps each requirement ID to the 0-based row index of its first row on the matrix
            // sheet. linkToSheet reads it, so it must be filled before any link is made.
            requirementRows = new HashMap<String, Integer> (all.size());
            writeHeaders(requirementSheet,requirementSheet.createRow(4), true);

            int row_index =5;
            for (Requirement req : all) {
                Row row = requirementSheet.createRow(row_index++);

                //Save first occurring row number for this requirement ID
                if (requirementRows != null) {
                    // When an ID occurs more than once, only its first row is kept as the link
                    // target.
                    if (requirementRows.get(req.getID()) == null)
                        requirementRows.put(req.getID(), row.getRowNum());
                }

                // Matrix rows always use the full column set.
                writeRequirementRow(row, 0, req, reportFile, null, true);
            }
            String requirementsTitle = String.format("%s : %s", ColumnHeaders.manualRateHeader,
                        output.getComputationInfo().getManagementRate().toText(1));
            String coverageTitle = String.format("%s : %s", ColumnHeaders.coverageRateHeader,
                    output.getComputationInfo().getCoverageRate().toText(1));
            SheetWriter.writeStringCell(requirementSheet.createRow(2), 0, requirementsTitle, styles.getSubtitleStyle());
            // Row 2 was just created above, so getRow returns it, and the coverage title goes into
            // column 2 of the same row.
            SheetWriter.writeStringCell(requirementSheet.getRow(2), 2, coverageTitle, styles.getSubtitleStyle());

		    // Coverage sheet
	        // --------------
	        XSSFSheet covSheet = workbook.getSheetAt(1);
	        String matrixSheetLocator = requirementSheet.getSheetName();
	        coverageRows = new HashMap<String, Integer> (all.size());
	        boolean extended = settings.getBoolean (StandardProperties.optionExtendedCoverageMatrix);

	        // - Write header row for main section
	        Row headerRow = covSheet.createRow(4);
	        // writeHeaders returns the next free column, and the coverage section headers start
	        // there. The same index is returned by writeRequirementRow for each data row, so the
	        // two must keep the same column order.
	        int colNo = writeHeaders(covSheet, headerRow, extended);

	        // - Write header row for section that lists positions of recognized references
	        SheetWriter.writeStringCell(headerRow, colNo++, ColumnHeaders.coverageDocHeader, styles.getSubHeaderStyle());
	        SheetWriter.writeStringCell(headerRow, colNo++, ColumnHeaders.coveragePosHeader,styles.getSubHeaderStyle());
	        // The coverage "requirement" column holds the ID of the enclosing requirement. The
	        // later pass turns it into a link within this sheet.
	        linkColumn = colNo;
	        SheetWriter.writeStringCell(headerRow, colNo++, ColumnHeaders.coverageReqHeader, styles.getSubHeaderStyle());
	        SheetWriter.writeStringCell(headerRow, colNo++, ColumnHeaders.coverageStatusHeader, styles.getSubHeaderStyle());
	        SheetWriter.writeStringCell(headerRow, colNo++, ColumnHeaders.versionCoverageHeader, styles.getSubHeaderStyle());
	        for (var coverTag: settings.getCoverTags()) {
	            SheetWriter.writeStringCell(headerRow, colNo++, coverTag.getLabel(), styles.getSubHeaderStyle());
	            SheetWriter.setComment(covSheet, coverTag.getHint(), headerRow.getCell(colNo-1));
	        }

	        // - Write section that lists positions of recognized references
	        int row_count = 5;
	        // A requirement without coverages still gets one row with blank coverage columns, so
	        // every requirement appears on this sheet and has an entry in coverageRows.
	        if (all.size() > 0) {
	            for (Requirement req : all) {

	                if (req.getCoverages()!=null && !req.getCoverages().isEmpty()) {
	                    for (Coverage cov : req.getCoverages()) {
	                        Row row = covSheet.createRow(row_count++);

	                        // Save first occurring row number for this requirement ID
	                        if (coverageRows != null) {
	                            if (coverageRows.get(req.getID()) == null)
	                                coverageRows.put(req.getID(), row.getRowNum());
	                        }

	                        int colNr = writeRequirementRow(row, 0, req, reportFile, null, extended);
	                        writeCoverageRow(row, colNr, cov, reportFile);
	                    }
	                }
	                //No coverage found
	                else {
	                    Row row = covSheet.createRow(row_count++);
	                    if (coverageRows != null) {
	                        if (coverageRows.get(req.getID()) == null)
	                            coverageRows.put(req.getID(), row.getRowNum());
	                    }
	                    writeCoverageRow(row, writeRequirementRow(row, 0, req, reportFile, null, extended), null, reportFile);
	                }

	                // Each statement after the first gets its own row, showing that statement's
	                // position. The status and all coverage columns are marked with the
	                // several-statements title instead of coverage data.
	                if (req.getStatements() !=null && req.getStatements().size()>=2) {
	                    for (int k=1;k<req.getStatements().size();k++) {
	                        XSSFRow row = covSheet.createRow(row_count++);
	                        int columnEnd = writeRequirementRow(row, 0, req, reportFile, req.getStatements().get(k), extended);
	                        SheetWriter.getOrCreateCell(row, 1).setCellValue(REQSTATUS.SEVERAL_STAT_ERROR.title());
	                        // Five fixed coverage columns (document, location, requirement,
	                        // status, version) plus one per cover tag, the same layout
	                        // writeCoverageRow produces. With 2 cover tags, 7 cells after
	                        // columnEnd are filled.
	                        int columnStop = columnEnd + 5 + settings.getCoverTags().size();
	                        for (int i=columnEnd; i<columnStop;i++) {
	                            SheetWriter.applyStyle(SheetWriter.getOrCreateCell(row,i), styles.getBaseStyle());
	                            SheetWriter.getOrCreateCell(row,i).setCellValue(REQSTATUS.SEVERAL_STAT_ERROR.title());
	                        }
	                    }
	                }
	            }
	        }

	        // - Link requirement cells to their first row in this sheet and in the Matrix sheet
	        for (int i = 5; i < row_count; i++) {
	            Row r = covSheet.getRow(i);
	            Cell c = r.getCell(linkColumn);
	            if (c != null) {
	                String cellValue = c.getStringCellValue();
	                if (cellValue!=null && !cellValue.isEmpty()){
	                    // Only IDs that have a row on this sheet are linked. The "A" address
	                    // carries no sheet name, and the row is the requirement's first row taken
	                    // from coverageRows, plus 1 for Excel's 1-based rows.
	                    Integer rowNo = coverageRows.get(cellValue);
	                    if (rowNo != null) {
	                        // The marker is added only after the lookup, because the lookup needs
	                        // the bare ID.
	                        c.setCellValue(String.format("\uD83D\uDCCB %s", cellValue));
	                        XSSFCreationHelper createHelper = workbook.getCreationHelper();
	                        Hyperlink link = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
	                        String address = "A" + (rowNo+1);
	                        link.setAddress(address);
	                        c.setHyperlink(link);
	                        c.setCellStyle(styles.getNoteStyle());
	                    }
	                }
	            }
	            // Column 0 holds this row's own requirement ID and links to the matrix sheet. This
	            // is independent of linkColumn.
	            linkToSheet(covSheet.getRow(i), 0, matrixSheetLocator);
	        }

	        //Tree sheet
	        //----------
	        XSSFSheet treeSheet = workbook.getSheetAt(2);
	        // Tree cells link to the matrix sheet, not to the tree sheet.
	        String sheetLocator = requirementSheet.getSheetName();
	        XSSFRow headerRowTree = treeSheet.createRow(4);
	        // The counter is wrapped in a one-element array so the recursive calls can advance it.
	        int[] treeRowNr = new int [1];
	        treeRowNr[0] =5;
	        HashSet<Requirement> unwritten = new HashSet<>();
	        unwritten.addAll(all);
	        // maxLevel grows inside the loop, so the outer loop keeps going down to the deepest
	        // level any written branch reached. Requirements already placed in a branch are
	        // removed from unwritten and are not started again as roots.
	        int maxLevel = 1;
	        //Start with the lowest level to make sure the children are on the top
	        for (int level = 1; level <= maxLevel; level++) {
	            for (Requirement req: all) {
	                if (req.getComputed().getLevel()==level && unwritten.contains(req)) {
	                    int maxLevelTmp = writeRequirementTree(treeSheet, new ArrayList<Object>(), req, treeRowNr, reportFile, sheetLocator, unwritten);
	                    // A result above 100 only comes from a branch cut at the depth limit (100
	                    // path entries plus "..."). It is kept out of maxLevel so the level
	                    // headers and column widths stay bounded.
	                    if (maxLevelTmp > 100)
	                        continue;
	                    if(maxLevel < maxLevelTmp)
	                        maxLevel = maxLevelTmp;
	                }
	            }
	        }
	        //Write requirements without a level to the Tree sheet
	        for (Requirement req: all) {
	            // Requirements without a level are written one per row after the tree. Those
	            // without a statement are written only when includeUnstated is set.
	            boolean errorAllowed = (!req.getComputed().getErrorStatus().equals(REQSTATUS.NO_STATEMENT_ERROR) || includeUnstated);
	            if (req.getComputed().getLevel()<=0 && errorAllowed) {
	                XSSFRow row = treeSheet.createRow(treeRowNr[0]++);
	                writeRowCells(List.of(req), row, reportFile, sheetLocator, unwritten);
	            }
	        }
	        //Write headers for each level
	        for (int i=0;i<maxLevel;i++) {
	            SheetWriter.writeStringCell(headerRowTree, 0+i, String.format("Level %d", i+1), styles.getHeaderStyle());
	            //Loop for each level, and add data cells to relevant rows
	            for (int rowTree=5;rowTree<treeRowNr[0];rowTree++) {
	                XSSFRow currentRow = treeSheet.getRow(rowTree);
	                Cell currentCell = SheetWriter.getOrCreateCell(currentRow, i);
	                if (currentCell!=null) {
	                    String value = currentCell.getStringCellValue();
	                    if (value.length()==0)
	                        currentCell.setCellStyle(styles.getBaseStyle());
	                    Requirement req = null;
	                    if (value!= null && value.length()> 0)
	                        req = output.getRequirementByID(value);
	                    if (req!=null)
	                        SheetWriter.setComment(treeSheet, HighlightedText.fromRequirement(req, styles), currentCell);
	                }
	            }
	        }

	        //Column formatting
	        int rowLevel = maxLevel;
	        XSSFSheet[] allSheets = new XSSFSheet[] {requirementSheet, covSheet, treeSheet};
	        for(XSSFSheet currentSheet: allSheets) {
	            currentSheet.setDisplayGridlines(false);
	            currentSheet.getPrintSetup().setOrientation(PrintOrientation.LANDSCAPE);
	            if (currentSheet == treeSheet) //Tree sheet formatting
	                for (int i =0;i<rowLevel;i++)
	                    currentSheet.setColumnWidth(i, 4000);
	            else { //Requirement and Coverage sheet formatting
	                // The matrix sheet is always written with full columns. The coverage sheet
	                // follows the extended option. The widths below must follow the column order
	                // of writeHeaders.
	                boolean isExtended = (currentSheet == requirementSheet || settings.getBoolean(StandardProperties.optionExtendedCoverageMatrix));
	                int currentColumn = 0;
	                currentColumn++;
	                // Widths are in 1/256 of a character, so 4000 is about 15 characters.
	                currentSheet.setColumnWidth(0, 4000);
	                currentColumn++;
	                currentSheet.autoSizeColumn(1);
	                if (settings.getBoolean(StandardProperties.optionNoTitle)) {
	                    currentColumn++;
	                    currentSheet.setColumnWidth(2, 6000);
	                }
	                if (isExtended) {
	                    currentSheet.setColumnWidth(currentColumn++, 9000);
	                    currentSheet.setColumnWidth(currentColumn++, 3200);              //Column Manual rate
	                    currentSheet.setColumnWidth(currentColumn++, 2900);              //Column Coverage rate
	                }
	                currentSheet.setColumnWidth(currentColumn++, 4000);//Column File
	                currentSheet.setColumnWidth(currentColumn++, 3000);                  //Column statement location
	                currentSheet.setColumnWidth(currentColumn++, 3000);                  //Column Version
	                if (isExtended) {
	                    currentSheet.autoSizeColumn(currentColumn++);         //Column Linked
	                    for (int i=0;i<settings.getStatTags().size();i++)
	                        currentSheet.setColumnWidth(currentColumn++, 3000);//Column for each statement tag
	                }
	                currentSheet.setColumnWidth(currentColumn++, 4000);                  //Column Document
	                currentSheet.setColumnWidth(currentColumn++, 4000);                  //Column Location
	                currentSheet.setColumnWidth(currentColumn++, 4000);                  //Column Requirement
	                currentSheet.autoSizeColumn(currentColumn++);                     //Column Status
	                currentSheet.autoSizeColumn(currentColumn);                       //Column Version
	            }
	            currentSheet.disableLocking();
	            //Enable filtering for all columns that have data
	            int currentColumn = 0;
	            while(currentSheet.getRow(4).getCell(++currentColumn)!=null);
	            CellRangeAddress filterRange = new CellRangeAddress(4,
	                    currentSheet.getLastRowNum(),0,currentColumn-1);
	            currentSheet.setAutoFilter(filterRange);
	            //Write footer and header
		    SheetWriter.writeHeader(currentSheet, null, styles);

	            //Add a text if there are requirements with no statement that are not shown in tree sheet
	            int noStatementCount = output.getComputationInfo().getRequirementCount(REQSTATUS.NO_STATEMENT_ERROR);
	            if (currentSheet == treeSheet && !includeUnstated && noStatementCount > 0) {
	                String message = String.format("%d requirement(s) with the status %s are not presented in this table.",
	                        noStatementCount,REQSTATUS.NO_STATEMENT_ERROR.name());
	                // Row 2 of the tree sheet is not created here, so this relies on the template
	                // providing it.
	                currentSheet.getRow(2).createCell(0).setCellValue(message);
	                currentSheet.getRow(2).getCell(0).setCellStyle(styles.getErrorStyle());
	            }
	        }

	    	//Write to stream
		FileOutputStream stream2 = new FileOutputStream(reportFile);
		workbook.write(stream2);
		stream2.close();

		// This runs only after the file has been fully written and closed.
		SheetWriter.registerTrustedLocation(reportFile);
	}

    /**
     * Write a node and its children to the tree sheet
     *
     * @param sheet - Sheet to write to
     * @param path - Nodes of the current branch, indexed by level
     * @param node - Requirement or coverage to write
     * @param rowCounter - Next free row number
     * @param documentFile - Document of requirements; null for no link
     * @param matrixSheetPath - Name of the sheet with the full matrix view
     * @param unwritten - Requirements that were not written yet
     * @return number of written cells
     */
    private int writeRequirementTree( XSSFSheet sheet, ArrayList<Object> path, Object node, int []rowCounter,
                File documentFile, String matrixSheetPath  , HashSet<Requirement> unwritten) {
        int colNr = 0;
        XSSFRow row = null;
        //Check if depth limit reached
        if (path.size()>=100) {
            row = sheet.createRow(rowCounter[0]++);
            //Print only a place-holder value
            path.add("...");
            colNr=writeRowCells(path, row, documentFile, matrixSheetPath, unwritten);
        }
        //Leaf node: write the path as a single row
        else if (!(node instanceof Requirement) || ((Requirement)node).getCoverages().size()==0||((Requirement)node).getComputed().getLevel()<=0) {
            // A requirement with a level goes to column level-1, with null padding for skipped
            // levels. For example, level 3 on a path of size 1 gives [p0, null, req], and
            // writeRowCells leaves the null column empty.
            if (!(node instanceof Requirement) || ((Requirement) node).getComputed().getLevel() > 0) {
                row = sheet.createRow(rowCounter[0]++);
                if (node instanceof Requirement ) {
                    int pathIndex = ((Requirement) node).getComputed().getLevel() - 1;
                    while (path.size()<=pathIndex)
                        path.add(null);
                    // The slot for this level must still be empty. With assertions disabled, an
                    // occupied slot is silently overwritten.
                    assert path.get(pathIndex) == null;
                    path.set(pathIndex, node);
                }
                else
                    path.add(node);
            } else
                row = sheet.createRow(rowCounter[0]++);
            colNr=writeRowCells(path, row, documentFile, matrixSheetPath, unwritten);
        }
        //A requirement with coverages is split into one branch per child
        else {
            //Check if not all coverage elements are unique
            List<Coverage> coverages = ((Requirement) node).getCoverages();
            // Holds the enclosing requirements already expanded, so several coverages inside one
            // requirement produce one branch. A HashSet keeps contains() cheap on long lists, and
            // an ArrayList is used for 10 or fewer.
            Collection<Object> uniqueNodes = coverages.size() > 10? new HashSet<Object>() : new ArrayList<Object>();
            for (Coverage coverage:coverages) {
                // A coverage with no enclosing requirement stays a leaf and is written as a
                // "file:position" cell.
                Object currentChild = coverage;
                //Check if the child is a requirement
                if (coverage.getEnclosingRequirement() != null) {
                    currentChild = coverage.getEnclosingRequirement();
                    //Hide extra rows for multiple coverage within a requirement
                    if (uniqueNodes.contains(currentChild))
                        currentChild = null;
                }
                //Skip children that were already written
                if (currentChild != null) {
                    // Each child gets its own copy of the path, so padding or entries added for
                    // one sibling never leak into the next.
                    ArrayList<Object> pathChild = new ArrayList<Object>(path);
                    //pad the path up to the level of the current node
                    int pathIndex = ((Requirement)node).getComputed().getLevel()-1;
                    while (pathChild.size()<=pathIndex)
                        pathChild.add(null);
                    pathChild.set(pathIndex, node);
                    // rowCounter is a one-element array shared by the whole recursion, so every
                    // branch appends below the rows already written.
                    int maxLevel = writeRequirementTree(sheet, pathChild, currentChild, rowCounter, documentFile, matrixSheetPath, unwritten);
                    colNr = Math.max(colNr, maxLevel);
                }
                if (currentChild != null && currentChild instanceof Requirement) {
                    uniqueNodes.add(currentChild);
                }
            }
        }
        return colNr;
    }

    /**
     * Write a single row of the tree matrix
     *
     * @param nodes list of nodes to write
     * @param row table row
     * @param documentFile document file corresponding to the location of objects (when provided)
     * @param matrixSheetPath name of the sheet with the full matrix view (for cross-reference)
     * @param unwritten all requirements that were not written to the matrix before
     * @return number of written cells
     */
    private int writeRowCells( List<Object> nodes, XSSFRow row, File documentFile, String matrixSheetPath, HashSet<Requirement>unwritten) {
        int colNr = 0;
        // Every node takes exactly one column, including nulls and hidden requirements, so a
        // node's column always equals its position in the list.
        for (Object nodeObj:nodes) {
            //Write hyperlink and determine its style
            if (nodeObj instanceof Requirement) {
                REQSTATUS status = ((Requirement) nodeObj).getComputed().getErrorStatus();
                boolean isError = status.isError();
                // Requirements without a statement keep their column but stay blank unless
                // includeUnstated is set.
                if (status.equals(REQSTATUS.NO_STATEMENT_ERROR) && !includeUnstated) {
                    colNr++; // keep the column of this level empty
                } else {
                    SheetWriter.writeStringCell(row, colNr++, ((Requirement) nodeObj).getID(), null);
                    linkToSheet(row, colNr - 1, matrixSheetPath);
                    if (isError) {
                        Cell cell = SheetWriter.getOrCreateCell(row,colNr-1);
                        cell.setCellStyle(styles.getRedLinkStyle());
                    }
                }
                // The requirement is removed even when its cell was left blank, so it is not
                // written again later as a root.
                unwritten.remove((Requirement) nodeObj);
            }
            else if (nodeObj instanceof Coverage) {
                Cell cell = SheetWriter.getOrCreateCell(row, colNr);
                SheetWriter.writeStringCell(row, colNr, ((Coverage)nodeObj).getPosition().getFile().getName()+":"+((Coverage)nodeObj).getPosition().getPosInFile(), null);
                boolean useHyperLinks = settings.getBoolean(StandardProperties.optionReportExcelHyperlinks);
                SheetWriter.setHyperlink(cell, ((Coverage)nodeObj).getPosition(), this.styles, documentFile, useHyperLinks);
                colNr++;
            }
            else if (nodeObj!=null){ //Write any other value as text
                SheetWriter.writeStringCell(row, colNr++, nodeObj.toString(), styles.getBaseStyle());
            }
            else
                colNr ++;
        }
        return colNr;
    }

	/**
	 * Write column headers
	 *
	 * @param row row in Excel sheet to write to
	 */
	private int writeHeaders (XSSFSheet sheet, Row row, boolean extended) {
		int col = 0;
		col++;
		SheetWriter.writeStringCell (row, 0, ColumnHeaders.idHeader, styles.getHeaderStyle());//ID
		col++;
		SheetWriter.writeStringCell (row, 1, ColumnHeaders.statusHeader, styles.getHeaderStyle());//Status
		if (settings.getBoolean(StandardProperties.optionNoTitle)){
			col++;
            SheetWriter.writeStringCell (row, 2, ColumnHeaders.titleHeader, styles.getHeaderStyle());//Title
		}
        if (extended) {
			// Required
			SheetWriter.writeStringCell(row, col++, ColumnHeaders.textHeader, styles.getHeaderStyle());
			// Manual rate
			SheetWriter.writeStringCell(row, col++, ColumnHeaders.manualRateHeader, styles.getHeaderStyle());
			// Auto Rate
			SheetWriter.writeStringCell(row, col++, ColumnHeaders.coverageRateHeader, styles.getHeaderStyle());
		}
		// Document
		SheetWriter.writeStringCell(row, col++, ColumnHeaders.documentHeader, styles.getHeaderStyle());
		// Location
        SheetWriter.writeStringCell(row, col++, ColumnHeaders.positionHeader, styles.getHeaderStyle());
		// Version
        SheetWriter.writeStringCell(row, col++, ColumnHeaders.versionHeader, styles.getHeaderStyle());
		// Group Header if enabled
		if (settings.getBoolean(StandardProperties.optionEnableAiSem)) {
			SheetWriter.writeStringCell(row, col++, ColumnHeaders.groupNameHeader, styles.getHeaderStyle());
		}
		if (extended) {
			// Linked requirements
            SheetWriter.writeStringCell(row, col++, ColumnHeaders.linkedHeader, styles.getHeaderStyle());
			// Statement tags
			for (PropertyDefinition2 tag : settings.getStatTags()) {
                SheetWriter.writeStringCell(row, col++, tag.getLabel(), styles.getHeaderStyle());
				SheetWriter.setComment(sheet, tag.getHint(), row.getCell(col - 1));
			}
		}
		return col;
	}

	/**
	 * Write values from the Coverage object
	 *
	 * @param excelRow - Row to write to
	 * @param startCol - Column to start from
	 * @param coverage - Coverage object to use
	 * @param documentFile - Document of requirements; null for no link
	 */
	private void writeCoverageRow (Row excelRow, int startCol, Coverage coverage, File documentFile) {
		// With a null coverage, every column (five fixed plus one per cover tag) still gets a
		// blank styled cell, so the row width matches rows that have coverage.
		int col = startCol;
        String docName=((coverage!=null)? coverage.getFile().getName() : "");
        excelRow.createCell(col++).setCellValue(docName);
        excelRow.getCell(col-1).setCellStyle(styles.getBaseStyle());
		String location = (coverage != null)? coverage.getPosInFile() : "";
        excelRow.createCell(col++).setCellValue(location);
        boolean useHyperLinks = settings.getBoolean(StandardProperties.optionReportExcelHyperlinks);
		if (coverage != null)
            SheetWriter.setHyperlink (excelRow.getCell(col-1), coverage.getPosition(), styles, documentFile, useHyperLinks);
		else
            excelRow.getCell(col-1).setCellStyle(styles.getBaseStyle());
		String requirement = (coverage != null && coverage.getEnclosingRequirement() != null)? coverage.getEnclosingRequirement().getID(): "";
        excelRow.createCell(col++).setCellValue(requirement);
        excelRow.getCell(col-1).setCellStyle(styles.getBaseStyle());
		String status = (coverage != null)? coverage.getStatusText() : "";
        excelRow.createCell(col++).setCellValue(status);
        excelRow.getCell(col-1).setCellStyle(styles.getBaseStyle());
		String version = (coverage != null)? coverage.getVersion().toString() : "";
        excelRow.createCell(col++).setCellValue(version);
        excelRow.getCell(col-1).setCellStyle(styles.getBaseStyle());
		// Coverage tags
        for (PropertyDefinition2 coverTag: settings.getCoverTags()) {
			String value = (coverage != null)? ReportFormatter.getCoverageTag(coverTag, coverage) : "";
			// Values that parse as a double are stored as numbers, so the sheet sorts them
			// numerically. Anything else is stored as text.
			try {
				double newValue = Double.parseDouble(value);
                excelRow.createCell(col++).setCellValue(newValue);
			} catch (NumberFormatException ex){
                excelRow.createCell(col++).setCellValue(value);
			}
            excelRow.getCell(col-1).setCellStyle(styles.getBaseStyle());
		}
	}

	/**
	 * Add link from a cell to the first row of its requirement in the given sheet
	 *
	 * @param row Excel Row to Use
	 * @param col Column number use in row
	 * @param sheetLocator Link to sheet
	 * @return true if link successfully generated
	 */
	private boolean linkToSheet (Row row, int col, String sheetLocator){
		// Create link to Sheet if it is there.
		// If link exists, update cell - else do nothing
		Cell cell = row.getCell(col);
		if (cell == null) {
			return false;
		}
		// Column 0 and the tree ID cells are always written as strings. Only IDs found in
		// requirementRows get a link.
		String title = cell.getStringCellValue();
		if(title!= null && !title.isEmpty()) {
			Integer targetRow = requirementRows.get(title);
			if (targetRow == null)
				return false;
			// Return false if the document does not have the row
			XSSFCreationHelper createHelper = workbook.getCreationHelper();
			Hyperlink link = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
			// The sheet name is quoted so names containing spaces still resolve. The 0-based row
			// index is converted to a 1-based Excel row, so index 5 on sheet X gives 'X'!A6.
			String address = "\'" + sheetLocator + "\'" + "!A" + (targetRow+1);
			link.setAddress(address);
			cell.setHyperlink(link);
			// Set style
			cell.setCellStyle(styles.getNoteStyle());
			return true;
		}
		return false;
	}

	/**
	 * Write the values of a requirement to a row
	 *
	 * @param excelRow Row to write to
	 * @param startCol Column to start as the left-most cell
	 * @param requirement Requirement to write
	 * @param reportFile Document of reqs
	 * @param position for inserting into Cell
	 * @param fullTable writes out all columns for full table
	 * @return next free column no.
	 */
	private int writeRequirementRow (Row excelRow, int startCol, Requirement requirement,
                                     File reportFile, PositionInterface position, boolean fullTable){
		// Returns the next free column, which is also where coverage columns begin on the coverage
		// sheet. Every optional block that writes a header must also write a cell here, even if it
		// is blank, to keep the columns aligned.
		int col = 0;
		// Set up background style
        XSSFCellStyle baseStyle = styles.getBaseStyle();

		col++;
        SheetWriter.writeStringCell (excelRow, 0, requirement.getID(),baseStyle);//ID
		col++;
        SheetWriter.writeStringCell (excelRow, 1, requirement.getErrorStatus().title(),baseStyle);//Status

		if (settings.getBoolean(StandardProperties.optionNoTitle)){
			col++;
            SheetWriter.writeStringCell(excelRow, 2, requirement.getTitle(),baseStyle);//Title
		}

		if (fullTable) {
			// Text
			HighlightedText ft = SheetWriter.getFormatter(5).value(requirement, styles);
			// Highlight control error text
			ft.applyErrorHighlights(requirement.getComputed().getErrors(),  ControlError.RequirementPart.TEXT,
					styles.getHyperlinkFont());
            SheetWriter.writeRichTextCell (excelRow, col++, ft, false, styles);

			// Manual Rate
            Cell rateCell = SheetWriter.getOrCreateCell(excelRow, col++);
            rateCell.setCellValue(requirement.getManagementRate().toText(1));
            rateCell.setCellStyle(styles.getPercentStyle());

			// Auto Rate
            Cell autoRateCell = SheetWriter.getOrCreateCell(excelRow, col++);
			if (requirement.getCoverageRate()!=Rate.NOT_A_RATE ) {
                // The value is divided by 100 because the percent style multiplies it when shown.
                // For example, 75 is stored as 0.75 and displays as 75%.
                autoRateCell.setCellValue(requirement.getCoverageRate().toFloat() / 100);
                autoRateCell.setCellStyle(styles.getPercentStyle());
            }
			else {
                autoRateCell.setCellValue("");
                autoRateCell.setCellStyle(baseStyle);
            }
		}

		// Callers pass an explicit position only for extra statements. Otherwise the first
		// statement is used.
		if (position==null)
			position = requirement.getFirstStatement();

		if (position != null){
			// Document
			SheetWriter.writeStringCell (excelRow, col++, position.getFile().getName(),baseStyle);

			Cell cell = SheetWriter.getOrCreateCell(excelRow, col++);
			cell.setCellValue(position.getPosInFile());
			boolean useHyperLinks = settings.getBoolean(StandardProperties.optionReportExcelHyperlinks);

            SheetWriter.setHyperlink (cell, position, this.styles, reportFile, useHyperLinks);
		}
		else {
			// No statement location so set these to blank
            SheetWriter.writeStringCell(excelRow, col++, "",baseStyle);
            SheetWriter.writeStringCell(excelRow, col++, "",baseStyle);
		}

		// Version
		SheetWriter.writeStringCell (excelRow, col++, requirement.getVersionOrPrint(),baseStyle);

		// Get Group Name and add it to output if used
		// Add group if required
		if (settings.getBoolean(StandardProperties.optionEnableAiSem)) {
			String groupName = (requirement.getComputed().getGroup() != null)? requirement.getComputed().getGroup().getName() : "";
			SheetWriter.writeStringCell (excelRow, col++, groupName,baseStyle);
		}

		if (fullTable) {
			// Linked Requirements
			List<Requirement> linked = requirement.getLinked();
			List<Requirement> neighbours = requirement.getComputed().getNeighbours(3, 0.9);
			// Explicit links come first, then neighbours marked " (auto)", joined by commas, for
			// example "R1,R7 (auto)".
			if ((linked != null && linked.size() > 0) || (neighbours != null && neighbours.size() > 0)) {
                List<String> linkedList = (linked == null) ? new ArrayList<String>()
                        : linked.stream().map(r -> r.getID()).collect(Collectors.toList());
                List<String> neighbourList = (neighbours == null) ? new ArrayList<String>()
                        : neighbours.stream().map(n -> String.format("%s (auto)",
                        n.getID())).collect(Collectors.toList());
                SheetWriter.writeStringCell(
                        excelRow, col++,
                        Stream.concat(linkedList.stream(), neighbourList.stream())
                                .collect(Collectors.joining(",")),
                        baseStyle);
			} else {
				// An empty cell still fills the Linked column.
				SheetWriter.writeStringCell(excelRow, col++, "", baseStyle);
			}
			// Auto statement tags
			for (PropertyDefinition2 tag : settings.getStatTags()) {
				String value = ReportFormatter.getRequirementTag(tag, requirement);
				// Save as number if possible
				try {
					double dblValue = Double.parseDouble(value);
                    SheetWriter.writeDoubleCell(excelRow, col++, dblValue, styles.getDefaultStyle());
				} catch (NumberFormatException ex) {
					SheetWriter.writeStringCell(excelRow, col++, value, styles.getDefaultStyle());
				}
			}
		}
		return col;
	}

	/**
	 * @return File suffix for end of file
	 */
	@Override
	public final String getSuffix (){
		// The suffix must match the template chosen in build, since .xlsm holds macros and .xlsx
		// cannot.
		if (settings.getBoolean(StandardProperties.optionReportExcelHyperlinks))
			return "-coverage.xlsm";
		return "-coverage.xlsx";
	}
}
