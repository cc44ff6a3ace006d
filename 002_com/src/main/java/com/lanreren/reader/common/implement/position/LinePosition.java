/*
 * Locates a numbered line in a text file, or a line with no file, and renders it as text, as an
 * HTML link whose href ends in a line fragment, and as an empty section id. Ordering goes by file
 * path and then by line, while equality and hashing use file, distance and line number.
 */
package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;

import java.io.File;

/**
 * Line position.
 *
 */
public final class LinePosition extends AbstractPosition {

	/**
	 * Line number.
	 */
	protected int lineNumber;
		
	
	/**
	 * Constructor.
	 * @param file file of this position 
	 * @param lineNumber line number
	 */
	public LinePosition(final File file, final int lineNumber) {
		
		super(file, 0);
		this.lineNumber = lineNumber;
		
	}
	
	/**
	 * Constructor.
	 * @param lineNumber line number
	 */
	public LinePosition(final int lineNumber) {
		// Without a file, toString prints just the number, but compareTo and toHtmlLink need a
		// file.
		super(null, 0);
		this.lineNumber = lineNumber;
	}
	
	/**
	 * Constructor.
	 * @param	file file of this position
	 * @param   lineNumber line number
	 * @param   distance distance
	 */
	public LinePosition(final File file, final int lineNumber, int distance) {
		super(file, distance);
		this.lineNumber = lineNumber;
	}
	/** 
	 * @{inheritDoc}
	 */
	@Override
	public String toString() {
		final String fileName = this.file == null ? "" : this.file.getName() + ":";
		return fileName + this.lineNumber;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public int compareTo(final PositionInterface o) {
		final LinePosition ep = (LinePosition) o;
		int ret;
		ret = this.file.getAbsolutePath().compareToIgnoreCase(ep.file.getAbsolutePath());
		if (ret != 0) {
		    return ret;
		}
		
		return this.lineNumber - ep.lineNumber;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + this.lineNumber;
		return result;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		// super.equals already compares class, distance and file.
		if (!super.equals(obj))
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		LinePosition other = (LinePosition) obj;
		if (this.lineNumber != other.lineNumber)
			return false;
		return true;
	}

	/**
	 * @{inheritDoc}
	 */
	@Override
	public String getPosInFile() {
		final StringBuilder sb = new StringBuilder();
		sb.append("line ").append(this.lineNumber);
		return sb.toString();
	}
		
	/**
	 * @{inheritDoc}
	 */
	@Override
	public String toHtmlLink(final String title, final String extension, final String customTypeName) {
		final StringBuilder sb = new StringBuilder();
		sb.append("<a href='");
		sb.append(escapeAttribute(this.file.getAbsolutePath()));
		sb.append("#line=").append(this.lineNumber);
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
		return sb.toString();
	}
	/**
	 * Encodes text for use inside an HTML attribute value.
	 * @param text text to encode
	 * @return encoded text
	 */
	private static String escapeAttribute(final String text) {
		// Null becomes the text null, and a<b becomes a&lt;b.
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
		// The copy keeps the file, the line and the distance.
		return new LinePosition(this.file, this.lineNumber, this.distance);
	}

    @Override
    public String getSectionID() {
        // Lines belong to no section, so the id is empty.
        return "";
    }

}
