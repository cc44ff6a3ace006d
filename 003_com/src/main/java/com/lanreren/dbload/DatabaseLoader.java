/*
 * Turns the rows of an object reader into requirements, using the reader's column headers to find
 * standard attributes and requiring one of them to be the ID column. Each row with a non-empty ID
 * updates the requirement with that ID, or a new one, with version, text, title and imported
 * custom tags. It then attaches a statement position and, when coverage columns yield a position,
 * a coverage entry with its own tags. Each row is post-processed, and the method returns how many
 * requirements it newly created. Cells are read through helpers that accept only String, Integer
 * and URI values.
 */
package com.lanreren.dbload;

import com.lanreren.app.ReqProject;
import com.lanreren.app.RequirementHelper;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.RequirementPrint;
import com.lanreren.app.StatementTags;
import com.lanreren.app.serial.ReqFileSerial;
import com.lanreren.parsing.RequirementParser;
import com.lanreren.lexer.RequirementPostProcessor;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.reader.common.api.DocSliceStoreBuilder;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.reader.common.implement.position.UrlPosition;
import com.lanreren.report.common.RepMes;
import com.lanreren.shared.RequirementAttribute;
import com.lanreren.shared.RuntimeError;
import com.lanreren.shared.StandardAttributes;
import com.lanreren.util.gui.ProgressManager;
import com.lanreren.util.helpers.LambdaCounter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * Parser to load requirements directly from database data.
 */
public final class DatabaseLoader implements RequirementParser {
    /**
     * Requires a ReaderObject input and a file whose parsing mode is DATABASE; any other input
     * fails with IllegalArgumentException before anything is read.
     */
    @Override
    public final int parse(Reader input, ReqFileSerial file,
                     OutputMutable output, ReqProject project,
                     ProgressManager progMan) throws IOException, ReqException {
        if(!(input instanceof ReaderObject)) {
            throw(new IllegalArgumentException());
        }
        if(!((ReqFileMutable) file).getParsingMode().equals(PARSINGMODE.DATABASE)) {
            throw(new IllegalArgumentException());
        }

        int idColumn = -1;

        final ReaderObject reader = (ReaderObject) input;

        String[] columns = reader.getColumnNames();

        //remove line breaks from column names
        for (int i = 0; i < columns.length; i++) {
            // Replaces each line break, together with at most one space on either side, by a
            // single space, so "Doc\n Title" becomes "Doc Title" and can match a standard
            // attribute name.
            columns[i] = columns[i].replaceAll(" ?\\R ?", " ");
        }

        final StandardAttributes[] columnType =
                new StandardAttributes[columns.length];
        // columnType maps a column to its standard attribute, or null for a custom column;
        // columnFor maps an attribute ordinal back to its column, with -1 meaning absent. If two
        // headers resolve to the same attribute, the later column wins.
        final int[] columnFor = new int[StandardAttributes.values().length];

        Arrays.fill(columnFor, -1);
        //identify standard columns and the id column
        for (int column = 0; column < columns.length; column++) {
            StandardAttributes attr;
            if ((attr =
                    StandardAttributes.from(columns[column])
                    ) != null) {
                columnType[column] = attr;
                columnFor[attr.ordinal()] = column;
                if (attr == StandardAttributes.ID) {
                    idColumn = column;
                }
            }
        }

        // Without an ID column no row can be keyed, so the whole load fails with E15.
        if(idColumn < 0) {
            throw new ReqException(RuntimeError.E15,
                    RepMes.getString(
                            "DirectObjectLoader.ERROR.REQXLSNOID"
                    ));
        }

        LambdaCounter ctr = new LambdaCounter();
        // Taken before each row is read, so loc describes the row being processed; it is refreshed
        // at the end of the loop body.
        PositionInterface loc = reader.getPosition();

        while (!reader.eof()) {
            final Object[] line = reader.read();
            // Rows too short to contain the ID cell are skipped; with idColumn 3, a row of three
            // cells is ignored.
            if(line.length < idColumn+1) { //empty line or other
                continue;
            }
            // A null ID cell becomes "" and is skipped below; a cell of an unsupported type such
            // as Double makes toText throw and aborts the load.
            String reqId = Objects.toString(toText(
                    line[idColumn]
            ), "").trim();
            if(reqId.isEmpty()) {
                continue;
            }

            //get requirement
            final RequirementMutable req =
                    Objects.requireNonNull(getOrCreateRequirement(output, reqId, ctr));

            //copy known fields
            String obj;
            // getCellText returns null when the column is absent (index -1) or beyond the row, so
            // missing columns leave the existing value untouched. The version is set only when
            // RequirementPrint.validate returns false for it.
            obj = getCellText(line, columnFor[StandardAttributes.VERSION.ordinal()]);
            if(obj != null && !RequirementPrint.validate(obj)) {
                req.setVersion(obj);
            }
            obj = getCellText(line, columnFor[StandardAttributes.TEXT.ordinal()]);
            if(obj != null) {
                // The text is handed to the slice builder with a limit of 131072 and the marker
                // "[...]".
                req.setSlice(
                        DocSliceStoreBuilder.create().addTextLimited(
                                obj, 131072, "[...]"
                        ).toSlice()
                );
            }
            obj = getCellText(line, columnFor[StandardAttributes.TITLE.ordinal()]);
            if(obj != null) {
                req.setTitle(obj);
            }

            //apply 1:1 fields / import "unknown" columns
            for (int c = 0; c < columns.length && c < line.length; c++) {
                // Standard columns that are already copied, calculated, or used for positions and
                // coverage are skipped. Any column without a standard type, and any other standard
                // attribute, is stored as an imported custom tag.
                if(StandardAttributes.ID == columnType[c] ||
                        //already set
                        StandardAttributes.VERSION == columnType[c] ||
                        StandardAttributes.TITLE == columnType[c] ||
                        StandardAttributes.POSITION == columnType[c] ||
                        StandardAttributes.TEXT == columnType[c] ||
                        //unsettable/calculated
                        StandardAttributes.STATUS == columnType[c] ||
                        StandardAttributes.MANAGEMENT_RATE == columnType[c] ||
                        StandardAttributes.COVERAGE_RATE == columnType[c] ||
                        //coverage
                        StandardAttributes.DOCUMENT == columnType[c] ||
                        StandardAttributes.LINKED == columnType[c] ||
                        StandardAttributes.COVERAGE_DOC == columnType[c] ||
                        StandardAttributes.COVERAGE_POS == columnType[c] ||
                        StandardAttributes.COVERAGE_STATUS == columnType[c] ||
                        StandardAttributes.COVERAGE_VERSIONCOV == columnType[c]
                ) {
                    //nothing to do:
                    continue;
                }
                //custom column:
                String rqa = StandardAttributes.withImportedSuffix(
                        columns[c].length()>0? columns[c] : String.format("#%d", c)
                );
                boolean found = false;
                RequirementAttribute tag = null;
                // An existing custom statement tag is reused when its name matches under
                // equalsAttributeName. Otherwise a tag is fetched or created with the suffixed
                // name as both of its names. A header-less column 5 becomes the name "#5" before
                // the suffix is added.
                for (RequirementAttribute rta : project.customStatementTags()) {
                    if (StandardAttributes.equalsAttributeName(
                            rqa, rta.getName()
                    )) {
                        found = true;
                        //use the existing tag:
                        tag = rta;
                        break;
                    }
                }
                if (!found) {
                    tag = StatementTags.getOrCreateTag(
                            project,
                            rqa, rqa
                    );
                }
                // Null cells leave the tag's current value on the requirement unchanged.
                String val = getCellText(line, c);
                if (val != null) {
                    RequirementHelper.updateRequirementStatementTag(
                            req, tag, val
                    );
                }
            }
            //create statement position
            int docField = columnFor[StandardAttributes.DOCUMENT.ordinal()];
            int posField = columnFor[StandardAttributes.POSITION.ordinal()];
            PositionInterface statLoc;
            // With neither a document nor a position column, the statement points at the row's own
            // location in the reader's file. Otherwise createPosition decides from the two cells.
            if(docField < 0 && posField < 0) {
                statLoc = new DbPosition(loc.getFile(), loc.getUri(), loc.getPosInFile());
            } else {
                statLoc = createPosition(loc,
                        getCell(line, docField),
                        getCell(line, posField));
            }
            req.addStatement(statLoc, file);
            //create coverage, if requested
            PositionInterface covLoc = createPosition(
                    loc,
                    getCell(line, columnFor[StandardAttributes.COVERAGE_DOC.ordinal()]),
                    getCell(line, columnFor[StandardAttributes.COVERAGE_POS.ordinal()])
            );
            // Coverage is added only when createPosition produced a position from the coverage
            // document or position cells.
            if(covLoc != null) {
                //add coverage
                CoverageMutable coverage = OutFactory.getInstance().createCoverage(covLoc);
                // For a URL position, its position-in-file text is used as a requirement ID. That
                // requirement becomes the coverage's parent and is created, and counted, if it
                // does not exist yet.
                if(covLoc instanceof UrlPosition) {
                    //set parent req
                    coverage.setParentRequirement(
                            getOrCreateRequirement(output,
                                    ((UrlPosition) covLoc).getPosInFile(), ctr)
                    );
                }
                req.addCoverage(coverage);

                //set coverage fields
                obj = getCellText(line, columnFor[StandardAttributes.COVERAGE_STATUS.ordinal()]);
                if(obj != null) {
                    coverage.setStatus(obj);
                }
                obj = getCellText(line, columnFor[StandardAttributes.COVERAGE_VERSIONCOV.ordinal()]);
                if(obj != null) {
                    coverage.setVersion(obj);
                }

                //update custom coverage tags
                for (RequirementAttribute rta : project.customCoverageTags()) {
                    final String ctag = rta.getName();
                    // Finds the column for a custom coverage tag: the first header equal to the
                    // tag name ignoring case, or the first null header for a null name. The
                    // component-type check holds for any String name, since columns is a String
                    // array. If nothing matches, cc stays -1, getCellText returns null and the tag
                    // is not set.
                    int cc = -1;
                    if(columns == null) {
                        cc = -1;
                    } else if (ctag == null) {
                        for (int i = 0; i < columns.length; i++) {
                            if (columns[i] == null) {
                                cc = i;
                                break;
                            }
                        }
                    } else if (columns.getClass().getComponentType().isInstance(ctag)) {
                        for (int i = 0; i < columns.length; i++) {
                            if (ctag.equalsIgnoreCase(columns[i])) {
                                cc = i;
                                break;
                            }
                        }
                    }
                    obj = getCellText(line, cc);
                    if(obj != null) {
                        RequirementHelper.setCoverageTag(coverage, rta, obj);
                    }
                }
            }
            // Runs once per row, after all statement and coverage data of that row are in place.
            new RequirementPostProcessor().process(req, file, output, project);

            loc = reader.getPosition();
        }
        // The count covers only requirements created during this call, including parents created
        // from coverage URLs; rows that update existing requirements add nothing.
        return ctr.value();
    }

    /**
     * Returns null for a null or empty ID. Otherwise it looks the ID up in output and, on a miss,
     * creates, registers and counts a new requirement, so repeated IDs across rows share one
     * requirement.
     */
    private static @Nullable RequirementMutable getOrCreateRequirement(OutputMutable output,
                                                                       final String reqId,
                                                                       LambdaCounter ctr) {
        if(reqId == null || reqId.length() == 0) {
            return null;
        }
        RequirementMutable result = output.getRequirementMutableByID(reqId);
        if(result == null) {
            result = OutFactory.getInstance().createRequirement(reqId);
            ctr.inc();
            output.putRequirement(result);
        }
        return result;
    }

    /**
     * A position cell that already is a PositionInterface is used as is. A position cell without a
     * document cell is placed in the reader's file. A File or non-empty String document cell
     * yields a DbPosition in that file, whose position text may be null. Any other document value,
     * or both cells null, yields null.
     */
    private @Nullable PositionInterface createPosition(PositionInterface loc, @Nullable Object docObject,
                                                @Nullable Object posObject) {
        PositionInterface result = null;

        if(posObject != null && posObject instanceof PositionInterface) {
            result = (PositionInterface) posObject;
        } else if(posObject != null && docObject == null) {
            //use requirements document as reference:
            result = new DbPosition(loc.getFile(), loc.getUri(), toText(posObject));
        } else if (docObject != null) {
            if (docObject instanceof File) {
                result = new DbPosition((File) docObject, loc.getUri(),
                        toText(posObject));
            } else if (docObject instanceof String && ((String) docObject).length()>0) {
                result = new DbPosition(new File((String) docObject), loc.getUri(),
                        toText(posObject));
            } else {
                //unknown
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns null for a negative index, an index past the row's end, or a null cell, so callers
     * can pass -1 for an absent column.
     */
    private static @Nullable Object getCell(Object[] line, int idx) {
        return idx >= 0 && line.length > idx
                && line[idx] != null ? line[idx] : null;
    }

    /**
     * Unlike getCell, this converts the cell through toText and so throws on unsupported cell
     * types.
     */
    private @Nullable String getCellText(Object[] line, int idx) {
        final boolean valid = idx >= 0 && line.length > idx;
        return valid ? toText(line[idx]) : null;
    }

    /**
     * Converts null to null, and String, Integer and URI cells to their string form (Integer 42
     * gives "42"); every other type throws UnsupportedOperationException.
     */
    private static String toText(Object cell) {
        if(cell == null) {
            return null;
        } else if(cell instanceof String) {
            return (String)cell;
        } else if (cell instanceof Integer) {
            return cell.toString();
        } else if (cell instanceof URI) {
            return cell.toString();
        }
        throw(new UnsupportedOperationException("Unsupported field of type" + cell.getClass().getName()));
    }
}
