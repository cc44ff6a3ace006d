/*
 * Reads table rows from an object reader in database mode and turns them into requirements keyed
 * by the ID column. Header names are matched to standard attributes first; that mapping then
 * drives the per-row import of version, text, title, position and coverage, while every other
 * column becomes a text attribute on the project. Rows sharing an ID extend one requirement: the
 * first such row creates it, and each later row overwrites its standard fields and adds another
 * statement and possibly another coverage. The returned count is the number of requirements
 * created, not the number of rows read.
 */
package com.lanreren.parser.database;

import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementFormatter;
import com.lanreren.core.StandardTags;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.persistence.Requirement2;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.parser.ParsingStrategy;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.report.ReportMessages;
import com.lanreren.shared.StandardAttributes;
import com.lanreren.util.gui.ProgressManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Import requirements from a result table
 * <p>
 * The import format is as follows: readerCSV = &lt;strings across&gt; (ID,text,position,coverage...)
 * <p>
 * In the above, coverage is per row
 */
public final class DatabaseRequirementParser implements ParsingStrategy {
    /**
     * Attempt to read a result table
     *
     * @param reader   source
     * @param file     input description
     * @param output      report
     * @param project  main program state
     * @param progress activity
     * @throws IOException       on read errors
     * @throws AppException on off-cycle errors
     */
    @Override
    public final int process(final Reader reader, final ReqFile file,
                             final OutputMutable output, final ReqProject project,
                             final ProgressManager progress)
            throws IOException, AppException {
        // Only an object reader supplies column names and rows, so other reader kinds and other
        // parsing modes are rejected before anything is read.
        if (!(reader instanceof ReaderObject))
            throw new IllegalArgumentException();
        if (!file.getParsingMode().equals(PARSINGMODE.DATABASE))
            throw new IllegalArgumentException();

        // Incremented only when a new requirement is created, so a row repeating an earlier ID
        // does not change the result.
        int requirementsRead = 0;
        ReaderObject databaseReader = (ReaderObject) reader;
        // translate the column names to standard attributes if possible
        String[] columnNames = databaseReader.getColumnNames();

        for (int i = 0; i < columnNames.length; i++) {
            // Folds each line break in a header, with at most one space on either side, into a
            // single space, so "A \r\n B" becomes "A B" before attribute lookup.
            columnNames[i] = columnNames[i].replaceAll(" ?\\R ?", " ");
        }

        //	scan the headers for columns containing coverage data
        int idIndex = -1;
        // standardColumns maps a column position to its recognized attribute (null when none);
        // columnIndexes maps an attribute ordinal to its column, -1 when absent, and a later
        // column with the same attribute overwrites an earlier one.
        StandardAttributes[] standardColumns = new StandardAttributes[columnNames.length];
        int[] columnIndexes = new int[StandardAttributes.values().length];
        Arrays.fill(columnIndexes, -1);

        for (int i = 0; i < columnNames.length; i++) {
            StandardAttributes standardAttribute = StandardAttributes.from(columnNames[i]);
            if (standardAttribute != null) {
                standardColumns[i] = standardAttribute;
                columnIndexes[standardAttribute.ordinal()] = i;

                if (standardAttribute == StandardAttributes.ID) {
                    // If several headers map to ID, the last one is used as the key column.
                    idIndex = i;
                }
            }
        }

        /* sanity check */
        if (idIndex < 0) {
            // Without an ID column no row could be keyed, so the import fails before reading any
            // row.
            throw new AppException(ErrorCode.E15, ReportMessages.lookup("DirectObjectLoader.ERROR.REQXLSNOID")); /* no id column found */
        }

        // we can have multiple rows per requirement
        PositionInterface position = databaseReader.getPosition();
        while (!databaseReader.eof()) {
            String[] row = databaseReader.read();

            // Rows too short to hold the ID cell are skipped; with idIndex 3 a row needs at least
            // four cells.
            if (row.length < idIndex + 1)
                continue;

            /* ignore empty key entries */
            String id = row[idIndex].trim();
            // IDs are trimmed first, so whitespace-only keys are skipped too.
            if (id.isEmpty())
                continue;

            /* maybe this requirement was imported through a previous entry */
            RequirementMutable requirement;
            // The trimmed ID is looked up in the output so repeated rows reuse one requirement;
            // only a new one is registered with putRequirement.
            if ((requirement = output.getRequirementMutableByID(id)) == null) {
                requirement = OutFactory.getInstance().createRequirement(id);
                requirementsRead++;
                output.putRequirement(requirement);
            }

            // Setup requirement data
            int index;
            // Each standard column is used only when the header had it and this row is long enough
            // to reach it; later rows for the same ID overwrite version, text and title.
            if ((index = columnIndexes[StandardAttributes.VERSION.ordinal()]) >= 0 && index < row.length) {
                requirement.setVersion(row[index]);
            }
            if ((index = columnIndexes[StandardAttributes.TEXT.ordinal()]) >= 0 && index < row.length) {
                // The text is emptied before appending, so the last row for an ID sets the whole
                // text.
                requirement.getComplexText().empty().appendText(row[index], 131072);
            }
            if ((index = columnIndexes[StandardAttributes.TITLE.ordinal()]) >= 0 && index < row.length) {
                requirement.setTitle(row[index]);
            }

            // import all relevant attributes, user-defined included
            for (int i = 0; i < columnNames.length && i < row.length; i++) {
                // skip standard attributes, they are handled separately
                if (StandardAttributes.ID == standardColumns[i]
                        || StandardAttributes.VERSION == standardColumns[i]
                        || StandardAttributes.TITLE == standardColumns[i]
                        || StandardAttributes.POSITION == standardColumns[i]
                        || StandardAttributes.TEXT == standardColumns[i]
                        || StandardAttributes.STATUS == standardColumns[i]
                        || StandardAttributes.MANAGEMENT_RATE == standardColumns[i]
                        || StandardAttributes.COVERAGE_RATE == standardColumns[i]
                        || StandardAttributes.DOCUMENT == standardColumns[i]
                        || StandardAttributes.LINKED == standardColumns[i]
                        || StandardAttributes.COVERAGE_DOC == standardColumns[i]
                        || StandardAttributes.COVERAGE_POS == standardColumns[i]
                        || StandardAttributes.COVERAGE_STATUS == standardColumns[i]
                        || StandardAttributes.COVERAGE_VERSIONCOV == standardColumns[i])
                    continue;

                // import as text or similar and alter attribute type later, if necessary
                String columnName = StandardAttributes.withImportedSuffix(columnNames[i].length() > 0 ? columnNames[i] : String.format("#" + "%d", i));
                // The tag name is the header, or "#" plus the column index for an empty header
                // (column 5 gives "#5"), with the imported suffix added; the first existing
                // statement tag whose title matches is reused.
                Requirement2 tag = null;

                for (Requirement2 existingTag : project.getStatTags()) {
                    if (StandardAttributes.equalsAttributeName(columnName, existingTag.getTitle())) {
                        tag = existingTag;
                        break;
                    }
                }
                /* also add a new tag */
                if (tag == null) {
                    // With no matching tag, a text attribute is created using the name as both
                    // arguments.
                    tag = StandardTags.getOrCreateTextAttribute(project, columnName, columnName);
                }
                RequirementFormatter.setStatementTag(requirement, tag, row[i].toString());
            }
            // Position is preferred to be specified by position column in table, otherwise fall back to the reader's position
            ObjectPosition statementPosition;
            // A position column cell becomes the position string, combined with the reader's file
            // and URI.
            if ((index = columnIndexes[StandardAttributes.POSITION.ordinal()]) >= 0 && index < row.length) {
                statementPosition = new ObjectPosition(position.getFile(), position.getUri(), row[index]);
            } else {
                // Fallback uses the reader position taken before this row was read.
                statementPosition = new ObjectPosition(position.getFile(), position.getUri(), position.getPosInFile());
            }
            // One statement is added per processed row, so a repeated ID collects several.
            requirement.addStatement(statementPosition);

            // Setup coverage data if set
            int coverageDocumentIndex = columnIndexes[StandardAttributes.COVERAGE_DOC.ordinal()];
            // Coverage needs both a document and a position column; status and version columns are
            // optional.
            int coveragePositionIndex = columnIndexes[StandardAttributes.COVERAGE_POS.ordinal()];
            int coverageStatusIndex = columnIndexes[StandardAttributes.COVERAGE_STATUS.ordinal()];
            int coverageVersionIndex = columnIndexes[StandardAttributes.COVERAGE_VERSIONCOV.ordinal()];

            if (coverageDocumentIndex >= 0 && coveragePositionIndex >= 0 && row.length > coverageDocumentIndex && row.length > coveragePositionIndex) {
                // An empty document cell means the row has no coverage.
                if (!row[coverageDocumentIndex].isEmpty()) {
                    // The document cell is used as a file path, paired with the reader's URI and
                    // the row's coverage position cell.
                    CoverageMutable coverage = OutFactory.getInstance().createCoverage(new ObjectPosition(new File(row[coverageDocumentIndex]), position.getUri(), row[coveragePositionIndex]));

                    if (coverageStatusIndex >= 0 && row.length > coverageStatusIndex) {
                        coverage.setStatus(row[coverageStatusIndex]);
                    }
                    if (coverageVersionIndex >= 0 && row.length > coverageVersionIndex) {
                        coverage.setVersion(row[coverageVersionIndex]);
                    }

                    // import user-defined tags and values on coverage
                    for (Requirement2 tag : project.getCoverTags()) {
                        // Coverage tags are found by comparing each project cover tag title with
                        // the cleaned headers, ignoring case and without the imported suffix.
                        if ((index = indexOfColumn(columnNames, tag.getTitle())) >= 0 && row.length > index) {
                            RequirementFormatter.setCoverageTag(coverage, tag, row[index]);
                        }
                    }

                    requirement.addCoverage(coverage);
                }
            }

            // Refreshed after a fully processed row, so the next row's fallback position is where
            // the reader stood after this one.
            position = databaseReader.getPosition();
        }

        return requirementsRead;
    }

    /**
     * Returns -1 for a null array; for a null name, the first null entry; otherwise the first
     * header equal to the name ignoring case, or -1.
     */
    private static int indexOfColumn(String[] names, String name) {
        if (names == null) {
            return -1;
        } else if (name == null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i] == null) {
                    return i;
                }
            }
        } else if (names.getClass().getComponentType().isInstance(name)) {
            for (int i = 0; i < names.length; i++) {
                if (name.equalsIgnoreCase(names[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

}
