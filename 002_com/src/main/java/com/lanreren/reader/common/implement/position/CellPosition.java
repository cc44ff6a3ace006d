/*
 * Locates a spot in a spreadsheet file by file, sheet name, sheet index and row, and renders it as
 * text, an HTML link, a URI fragment and a section id. Ordering uses path, sheet name and row,
 * while equality and hashing use the inherited file and distance plus row and sheet index.
 * Positions built with the public constructor start at distance 0, and prototype copies every
 * field, distance included.
 */
package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Cell position, with sheet and row.
 *
 */
public final class CellPosition extends AbstractPosition {

	/**
	 * Name of the sheet.
	 */
	private String sheetName;

	/**
	 * Row number.
	 */
	private int row;

    /**
     * To support build section id.
     */
    private int sheetIndex;

	/**
	 * Constructor.
	 * @param file
	 * @param sheetName
	 * @param sheetIndex
	 * @param row
	 */
	public CellPosition(final File file, final String sheetName, final int sheetIndex, final int row) {
		// Public positions start with a distance of 0. Only the private constructor used by
		// prototype carries a distance over.
		super(file, 0);
		this.sheetName = sheetName;
        this.sheetIndex = sheetIndex;
		this.row = row;
	}
	/**
	 * Constructor for prototype.
	 * @param file
	 * @param sheetName
	 * @param sheetIndex
	 * @param row
	 * @param distance
	 */
	private CellPosition(final File file, final String sheetName, final int sheetIndex, final int row, final int distance) {
		super(file, distance);
		this.sheetName = sheetName;
		this.sheetIndex = sheetIndex;
		this.row = row;
	}
	
	/** 
	 * @{inheritDoc}
	 */
	@Override
	public String toString() {
		// The file is dereferenced without a check, so it must be set. For book.xlsx, sheet Data,
		// row 4 the result is book.xlsx:Data/4.
		final String fileName = this.file.getName();
		return fileName + ":" + this.sheetName + "/" + this.row;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public int compareTo(final PositionInterface o) {
		// Only another CellPosition can be compared, and any other position type fails this cast.
		// Order is absolute path ignoring case, then sheet name as String.compareTo orders it,
		// then the row difference.
		final CellPosition ep = (CellPosition) o;
		int ret;
		ret = this.file.getAbsolutePath().compareToIgnoreCase(ep.file.getAbsolutePath());
		if (ret != 0) {
		    return ret;
		}
		ret = this.sheetName.compareTo(ep.sheetName);
		if (ret != 0) {
		    return ret;
		}
		return this.row - ep.row;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + this.row;
		result = prime * result + this.sheetIndex;
		return result;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		// super.equals has already matched class, distance and file. The sheet name is not
		// compared here; only row and sheet index are.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof CellPosition))
			return false;
		final CellPosition other = (CellPosition) obj;
		if (this.row != other.row)
			return false;
		if (this.sheetIndex != other.sheetIndex)
			return false;
		return true;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public String getPosInFile() {
		return this.sheetName + " row " + this.row;
	}
	
	/**
	 * @{inheritDoc}
	 */
	@Override
	public String toHtmlLink(final String title, final String extension, final String customTypeName) {
		final StringBuilder sb = new StringBuilder();
		sb.append("<a href='");
		// Each text part goes through escapeAttribute so that quotes in the path or names cannot
		// end the single-quoted attribute. The extension, when given, is written as is inside the
		// opening tag, and the title is placed as the link body as given.
		sb.append(escapeAttribute(this.file.getAbsolutePath()));
		sb.append("' TITLE='").append(escapeAttribute(customTypeName)).append(" ");
		sb.append(escapeAttribute(this.file.getName())).append(" ");
		sb.append(escapeAttribute(this.getPosInFile()));
		sb.append("'");
		if (extension != null) {
			sb.append(extension);
		}
		sb.append(">");
		sb.append(title);
		sb.append("</a>");
		return sb.toString();	}

	/**
	 * Encodes text for use inside an HTML attribute value.
	 * @param text text to encode
	 * @return encoded text
	 */
	private static String escapeAttribute(final String text) {
		// String.valueOf turns null into the text null. For a&b'c the loop yields a&amp;b&#39;c.
		final String s = String.valueOf(text);
		final StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	@Override
	public AbstractPosition prototype() {
		return new CellPosition(this.file, this.sheetName, this.sheetIndex, this.row, this.distance);
	}
	@Override
	public String getUriParameters() {
        try{
            // Every Java platform must support UTF-8, so the catch is not reached. Sheet My Sheet
            // with row 5 gives #'My+Sheet'!A5, because URLEncoder writes a space as a plus sign.
            return "#'"+URLEncoder.encode(this.sheetName, "UTF-8")+"'!A" + this.row;
        }
        catch(UnsupportedEncodingException ex)
        {
            assert false; // Can't get here.
            return "";
        }
	}

    @Override
    public String getSectionID() {
        // Sheet index 2 gives #sheet2.
        return "#sheet" + this.sheetIndex;
    }

}
