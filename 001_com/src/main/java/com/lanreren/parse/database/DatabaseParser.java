/*
 * Loads requirements from rows supplied by an object reader whose column headers name standard
 * attributes. The headers are indexed once. Each row with a non-empty ID then updates or creates
 * that requirement: it sets version, text and title, copies the other columns as statement tags,
 * adds a statement position and an optional coverage with its tags, and runs the lexical parser on
 * the requirement. One counter is shared by every call to getOrCreateRequirement. The return value
 * therefore counts newly created requirements, including parents created for URL coverages.
 */
package com.lanreren.parse.database;

import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.app.ReqProject;
import com.lanreren.app.ReportFormatter;
import com.lanreren.app.RequirementPrint;
import com.lanreren.app.ProjectTagSetup;
import com.lanreren.parse.RequirementParser;
import com.lanreren.data.OutFactory;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.reader.common.implement.position.UrlPosition;
import com.lanreren.report.ReportMessages;
import com.lanreren.shared.StandardAttributes;
import com.lanreren.util.gui.ProgressManager;
import com.lanreren.util.helpers.LambdaCounter;

import jakarta.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

/**
 * Load Requirement and linked documents from a row based structure provided by a Reader
 * 
 */
public final class DatabaseParser implements RequirementParser {

	/**
	 * The reader must be a ReaderObject and the file must be in DATABASE mode, or
	 * IllegalArgumentException is thrown.
	 */
	@SuppressWarnings("null")
	@Override
	public final int parse(Reader inputReader, ProjectReqFile file, OutputMutable outputDocuments, ReqProject project, ProgressManager manager)
			throws IOException, AppException {

		if (!(inputReader instanceof ReaderObject)) {
			throw new IllegalArgumentException();
		}
		if (!((ReqFileMutable) file).getParsingMode().equals(PARSINGMODE.DATABASE)) {
			throw new IllegalArgumentException();
		}

		ReaderObject reader = (ReaderObject) inputReader;

		String[] columnNames = reader.getColumnNames();

		{
			for (int i = 0; i < columnNames.length; i++) {

				// Folds line breaks in a header, together with one optional space on each side,
				// into a single space. For example, "Req \n ID" becomes "Req ID" before attribute
				// lookup.
				columnNames[i] = columnNames[i].replaceAll(" ?\\R ?", " ");
			}
		}

		// identify relevant columns and index for faster access
		int idIndex = -1;
		// myAttributes maps a column to its attribute. attributeIndices maps an attribute ordinal
		// to its column, where -1 means absent. If two columns map to the same attribute, the
		// later column wins.
		StandardAttributes[] myAttributes = new StandardAttributes[columnNames.length];
		int[] attributeIndices = new int[StandardAttributes.values().length];
		Arrays.fill(attributeIndices, -1);

		for (int i = 0; i < columnNames.length; i++) {
			StandardAttributes attr = StandardAttributes.from(columnNames[i]);
			if (attr != null) {
				myAttributes[i] = attr;
				attributeIndices[attr.ordinal()] = i;
				if (attr == StandardAttributes.ID) {
					idIndex = i;
				}
			}
		}

		// Without an ID column no row can be keyed, so parsing stops with error E15.
		if (idIndex < 0) {

			throw new AppException(ErrorCode.E15, ReportMessages.lookup("DirectObjectLoader.ERROR.REQXLSNOID"));
		}

		LambdaCounter counter = new LambdaCounter();
		// The position is read again just before each read(), so a row without its own document
		// column is anchored to the reader's position for that row.
		PositionInterface globalPosition = reader.getPosition();

		while (!reader.eof()) {
			// load row
			globalPosition = reader.getPosition();
			Object[] raw = reader.read();
			// Rows too short to hold the ID cell are skipped. So are rows whose ID is null or
			// blank after trimming.
			if (raw.length < idIndex + 1) {
				// uninteresting line
				continue;
			}
			String id = (null == raw[idIndex]) ? "" : toText(raw[idIndex]).trim();
			if (id.isEmpty()) { // ignore rows without requirement id
				continue;
			}

			// identify requirement
			RequirementMutable requirement = getOrCreateRequirement(outputDocuments, id, counter);

			// version
			{
				// A version is stored only when present and not accepted by
				// RequirementPrint.isValidPrint.
				String version = readText(raw, attributeIndices[StandardAttributes.VERSION.ordinal()]);
				if (null != version && !RequirementPrint.isValidPrint(version)) {
					requirement.setVersion(version);
				}
			}

			// text
			{
				// The text replaces any earlier text. A later row with the same ID therefore
				// overwrites text, title and version, but its statements and coverages are
				// appended.
				String text = readText(raw, attributeIndices[StandardAttributes.TEXT.ordinal()]);
				if (null != text) {
					requirement.getComplexText().empty().appendText(text, 131072);
				}
			}

			// title
			{
				String title = readText(raw, attributeIndices[StandardAttributes.TITLE.ordinal()]);
				if (null != title) {
					requirement.setTitle(title);
				}
			}

			// statement tags (pick up any tag not for special treatment)
			for (int i = 0; i < columnNames.length; i++) {
				// Every column not mapped to one of the listed attributes, including unmapped
				// ones, becomes a statement tag, as long as the row reaches that column.
				if (i < raw.length && //
						StandardAttributes.ID != myAttributes[i] && //
						StandardAttributes.VERSION != myAttributes[i] && //
						StandardAttributes.TITLE != myAttributes[i] && //
						StandardAttributes.POSITION != myAttributes[i] && //
						StandardAttributes.TEXT != myAttributes[i] && //
						StandardAttributes.STATUS != myAttributes[i] && //
						StandardAttributes.MANAGEMENT_RATE != myAttributes[i] && //
						StandardAttributes.COVERAGE_RATE != myAttributes[i] && //
						StandardAttributes.DOCUMENT != myAttributes[i] && //
						StandardAttributes.LINKED != myAttributes[i] && //
						StandardAttributes.COVERAGE_DOC != myAttributes[i] && //
						StandardAttributes.COVERAGE_POS != myAttributes[i] && //
						StandardAttributes.COVERAGE_STATUS != myAttributes[i] && //
						StandardAttributes.COVERAGE_VERSIONCOV != myAttributes[i]) {

					// identify tag
					String label = StandardAttributes.withImportedSuffix((columnNames[i].length() > 0) ? columnNames[i] : String.format("#%d", i));

					// An existing statement tag whose name matches is reused; otherwise the
					// project gets a new attribute. For example, an empty header in column 4 is
					// labelled "#4" with the imported suffix.
					PropertyDefinition2 attribute = null;
					for (PropertyDefinition2 tag : project.getStatTags()) {
						if (StandardAttributes.equalsAttributeName(label, tag.getLabel())) {
							attribute = tag;
							break;
						}
					}
					if (null == attribute) {
						attribute = ProjectTagSetup.getOrCreateAttribute(project, label, label);
					}

					String value = readText(raw, i);

					// set attribute
					if (null != value) {
						ReportFormatter.setStatementTag(requirement, attribute, value);
					}
				}
			}

			// append document position
			int key = attributeIndices[StandardAttributes.DOCUMENT.ordinal()];
			// When both the document and the position column are absent, the statement falls back
			// to the reader's file, URI and sub-position. Otherwise the two cells are resolved,
			// and the result can be null.
			int posIndex = attributeIndices[StandardAttributes.POSITION.ordinal()];
			PositionInterface pos = null;
			if (key < 0 && posIndex < 0) { // no document column
				// assume the reader's current position is the reference
				pos = new DatabasePosition(globalPosition.getFile(), //
						globalPosition.getUri(), //
						globalPosition.getPosInFile());
			} else {
				Object value = getCell(raw, key);
				Object posValue = getCell(raw, posIndex);
				pos = resolvePosition(globalPosition, value, posValue);
			}
			requirement.addStatement(pos, file);

			{ // append coverage position
				// When neither coverage column exists, both cells are null, so no coverage is
				// created.
				Object value = getCell(raw, attributeIndices[StandardAttributes.COVERAGE_DOC.ordinal()]);
				Object posValue = getCell(raw, attributeIndices[StandardAttributes.COVERAGE_POS.ordinal()]);
				PositionInterface covpos = resolvePosition(globalPosition, value, posValue);
				if (null != covpos) {
					CoverageMutable coverage = OutFactory.getInstance().createCoverage(covpos);
					// A URL coverage also links to a parent requirement whose ID is the URL's
					// sub-position. That parent is created and counted if it does not exist yet.
					if (covpos instanceof UrlPosition) {
						RequirementMutable req = getOrCreateRequirement(outputDocuments, ((UrlPosition) covpos).getPosInFile(), counter);
						coverage.setParentRequirement(req);
					}
					requirement.addCoverage(coverage);

					// and TAGS

					// COVERAGE_STATUS
					{
						String text = readText(raw, attributeIndices[StandardAttributes.COVERAGE_STATUS.ordinal()]);
						if (null != text) {
							coverage.setStatus(text);
						}
					}

					// COVERAGE_VERSIONCOV
					{
						String text = readText(raw, attributeIndices[StandardAttributes.COVERAGE_VERSIONCOV.ordinal()]);
						if (null != text) {
							coverage.setVersion(text);
						}
					}

					// pick up coverage tags
					for (PropertyDefinition2 tag : project.getCoverTags()) {
						// Each coverage tag is read from the first column whose header equals its
						// label ignoring case. A null label matches a null header, and no match
						// gives index -1, which reads as null and is skipped.
						String label = tag.getLabel();
						// get attribute index (column names compared ignoring case)
						int ix = -1;
						if (null == label) {
							for (int j = 0; j < columnNames.length; j++) {
								if (columnNames[j] == null) {
									ix = j;
									break;
								}
							}
						} else {
							for (int j = 0; j < columnNames.length; j++) {
								if (label.equalsIgnoreCase(columnNames[j])) {
									ix = j;
									break;
								}
							}
						}
						String tagValue = readText(raw, ix);
						if (null != tagValue) {
							ReportFormatter.setCoverageTag(coverage, tag, tagValue);
						}
					}

				}
			}

			// apply lexical parser on the requirement
			com.lanreren.lexical.RequirementParser parser = new com.lanreren.lexical.RequirementParser();
			// The lexical parser runs once per row, so a requirement spread over several rows is
			// parsed again after each one.
			parser.parseRequirement(requirement, file, outputDocuments, project);

		}

		return counter.value();
	}

	/**
	 * Returns null for a null or empty ID. It returns an existing requirement unchanged and
	 * uncounted. It creates, counts and stores a missing one.
	 */
	@Nullable
	private final static RequirementMutable getOrCreateRequirement(OutputMutable outputDocuments, String id, LambdaCounter counter) {
		if ((id == null) || (id.length() == 0)) {
			return null;
		}
		RequirementMutable requirement = outputDocuments.getRequirementMutableByID(id);
		if (null == requirement) {
			requirement = OutFactory.getInstance().createRequirement(id);
			counter.inc();
			outputDocuments.putRequirement(requirement);
		}
		return requirement;
	}

	/**
	 * Tries the cases in order. A position cell that is already a PositionInterface is used as is,
	 * and the document cell is ignored. A position cell with no document cell is placed in the
	 * reader's file. A File or non-empty String document cell gives that file with the position's
	 * text. For example, document "spec.xlsx" with position 12 gives file spec.xlsx at "12". Any
	 * other combination returns null.
	 */
	@Nullable
	private PositionInterface resolvePosition(PositionInterface globalPosition, Object documentValue, Object positionValue) {
		PositionInterface pos = null;
		if ((null != positionValue) && (positionValue instanceof PositionInterface)) {
			pos = (PositionInterface) (positionValue);
		} else if (null != positionValue && null == documentValue) {
			pos = new DatabasePosition(globalPosition.getFile(), //
					globalPosition.getUri(), //
					this.toText(positionValue));
		} else if (null != documentValue) {

			if (documentValue instanceof File) {
				pos = new DatabasePosition((File) documentValue, //
						globalPosition.getUri(), //
						this.toText(positionValue));
			} else if (documentValue instanceof String && ((String) documentValue).length() > 0) {

				pos = new DatabasePosition(new File((String) documentValue), //
						globalPosition.getUri(), //
						this.toText(positionValue));
			} else {
				// assume the document is not resolved
			}
		}
		return pos;
	}

	/**
	 * Returns null for a negative index, an index past the row's end, or an empty cell.
	 */
	@Nullable
	private final static Object getCell(Object[] raw, int idx) {
		if (idx >= 0 && (raw.length > idx)) {
			if (null != raw[idx]) {
				return raw[idx];
			}
		}
		return null;
	}

	/**
	 * Returns null when the column is absent (-1) or lies past the end of a short row; otherwise
	 * it returns the cell converted by toText.
	 */
	@Nullable
	private String readText(Object[] raw, int idx) {
		boolean valid = false;
		if (idx >= 0 && (raw.length > idx)) {
			valid = true;
		}
		if (valid) {
			return this.toText(raw[idx]);
		}
		return null;
	}

	/**
	 * Only String, Integer and URI cells convert. Null stays null, and any other type, such as a
	 * Double, throws UnsupportedOperationException.
	 */
	private static String toText(Object value) {
		if (null == value) {
			return null;
		}
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Integer) {
			return value.toString();
		}
		if (value instanceof URI) {
			return value.toString();
		}
		throw new UnsupportedOperationException("Unsupported field of type" + value.getClass().getName());
	}

}
