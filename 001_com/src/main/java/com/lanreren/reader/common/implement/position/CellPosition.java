package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Class for handling a position in a file, independent from the particular
 * position implementation.
 *
 * @see PositionInterface
 */
public final class CellPosition extends AbstractPosition {
	/**
	 * Sheet that has rows.
	 */
	private String sheetName;
	/**
	 * The index for the sheet in the #ref.
	 */
	private int sheetIndex;
	/**
	 * The row within the sheet.
	 */
	private int row;

  @Override
	public String toString() {
		final StringBuilder result = new StringBuilder();
		// Requires a non-null file; a null file throws NullPointerException here.
		result.append(super.getFile().getName());
		result.append(':');
		result.append(sheetName);
		result.append('/');
		result.append(row);
		return result.toString();
	}

	/**
	 * Creates a new object for a position in the XML-file.
	 * 
	 * @param file      the name of the Excel file
	 * @param sheetName the name of the sheet within the Excel file
	 * @param row       the line number within the sheet
	 *
	 */
	public CellPosition(final File file, final String sheetName, final int sheetIndex, final int row) {
		// A new cell position always starts at distance 0.
		super(file, 0);
		this.sheetName = sheetName;
		this.sheetIndex = sheetIndex;
		this.row = row;
	}

	/**
	 * Contructor for prototype. Maintains fixed distance.
	 * 
	 * @param file
	 * @param sheetName
	 * @param sheetIndex
	 * @param row
	 * @param distance
	 */
	private CellPosition(final File file, final String sheetName, final int sheetIndex, final int row,
			final int distance) {
		super(file, distance);
		this.sheetName = sheetName;
		this.sheetIndex = sheetIndex;
		this.row = row;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(final PositionInterface object) {
		int result;
		// Only CellPosition can be compared; other position types throw ClassCastException.
		final CellPosition r = (CellPosition) object;

		// Order is absolute path ignoring case, then sheet name, then row. sheetIndex and distance
		// play no part in it.
		result = file.getAbsolutePath().compareToIgnoreCase(r.file.getAbsolutePath());
		if (result != 0) {
			return result;
		}

		result = sheetName.compareTo(r.sheetName);
		if (result != 0) {
			return result;
		}

		// Subtraction assumes the row difference fits in an int.
		return row - r.row;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Hash adds row and sheetIndex to file and distance, matching the fields equals compares.
		// sheetName is in neither.
		int result = super.hashCode();
		result = prime * result + row;
		result = prime * result + sheetIndex;
		return result;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof CellPosition)) {
			return false;
		}
		CellPosition other = (CellPosition) obj;
		if (row != other.row) {
			return false;
		}
		if (sheetIndex != other.sheetIndex) {
			return false;
		}
		return true;
	}

	@Override
	public String getPosInFile() {
		return sheetName + " row " + row;
	}

	@Override
	public String toHtmlLink(String label, String additionalAttr, String refTitle) {
		StringBuilder result = new StringBuilder();
		
		result.append("<a href='");
		// Requires a non-null file. label and additionalAttr are inserted unescaped, and
		// additionalAttr needs its own leading space.
		result.append(escapeAttribute(super.file.getAbsolutePath()));
		result.append("' TITLE='");
		result.append(escapeAttribute(refTitle));
		result.append(" ");
		result.append(escapeAttribute(super.file.getName()));
		result.append(" ");
		result.append(escapeAttribute(getPosInFile()));
		result.append("'");
		if (additionalAttr != null) {
			result.append(additionalAttr);
		}
		result.append(">");
		result.append(label);
		result.append("</a>");
		return result.toString();
	}

	private static String escapeAttribute(final String text) {
		// "&" must be replaced first, otherwise the entities added afterwards would be escaped
		// again. String.valueOf turns a null text into "null".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	@Override
	public AbstractPosition prototype() {
		return new CellPosition(file, sheetName, sheetIndex, row, distance);
	}

	@Override
	public String getUriParameters() {
		String encoded;
        try {
            encoded = URLEncoder.encode(sheetName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	// Every Java platform supports UTF-8, so this branch cannot be reached. With
        	// assertions disabled it returns an empty string.
        	assert false : "This must not happen. UTF-8 is local";
            return "";
        }
        
        // URLEncoder writes a space as "+". This turns it back into a space, while a literal "+"
        // was already encoded as %2B. For example, sheet "Q1 Sales" at row 5 gives "#'Q1
        // Sales'!A5".
        encoded = encoded.replace("'", "''").replace("+", " ");
		return "#'" + encoded + "'!A" + row;
	}

	@Override
	public String getSectionID() {
		// For example, sheetIndex 2 gives "#sheet2".
		return "#sheet"+sheetIndex;
	}
}
