package com.lanreren.reader.common.implement.position;

import com.lanreren.reader.common.api.PositionInterface;

import java.io.File;

/**
 * Class for handling a position in a file, independent from the particular
 * position implementation.
 *
 * @see PositionInterface
 */
public final class LinePosition extends AbstractPosition {
	/**
	 * The line.
	 */
	protected int lineNumber;

	/**
	 * Creates a new object for a position in the XML-file.
	 * 
	 * @param file       the name of the PDF file
	 * @param lineNumber the line number within the file
	 */
	public LinePosition(final File file, final int lineNumber) {
		super(file, 0);
		this.lineNumber = lineNumber;
	}

	/**
	 * Creates a new object for a position within the file.
	 * 
	 * @param lineNumber the line number
	 */
	public LinePosition(int lineNumber) {
		// Leaves file null, so compareTo and toHtmlLink must not be called on this position.
		super(null, 0);
		this.lineNumber = lineNumber;
	}

	/**
	 * Constructor for a prototype
	 * 
	 * @param file
	 * @param lineNumber
	 * @param distance
	 */
	public LinePosition(final File file, final int lineNumber, final int distance) {
		super(file, distance);
		this.lineNumber = lineNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// A null file gives just the number, e.g. "42"; otherwise "a.txt:42".
		return (file == null ? "" : file.getName() + ":") + lineNumber;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(final PositionInterface object) {
		final LinePosition r = (LinePosition) object;
		// Both files must be non-null. Order is path ignoring case, then line.
		final int result = file.getAbsolutePath().compareToIgnoreCase(r.file.getAbsolutePath());
		if (result != 0) {
			return result;
		}

		// Subtraction assumes the line difference fits in an int.
		return lineNumber - r.lineNumber;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + lineNumber;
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
		if (getClass() != obj.getClass()) {
			return false;
		}
		LinePosition other = (LinePosition) obj;
		if (lineNumber != other.lineNumber) {
			return false;
		}
		return true;
	}


	@Override
	public String getPosInFile() {
		return "line "+ lineNumber;
	}


	@Override
	public String toHtmlLink(String label, String additionalAttr, String refTitle) {
		StringBuilder result = new StringBuilder();
		
		result.append("<a href='");
		result.append(escapeAttribute(super.file.getAbsolutePath()));
		// The line is added as a fragment after the escaped path, e.g. "/docs/a.txt#line=42".
		result.append("#line=");
		result.append(lineNumber);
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
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	@Override
	public AbstractPosition prototype() {
		return new LinePosition(file, lineNumber, distance);
	}


	@Override
	public String getSectionID() {
		// Line positions have no section, so the ID is always empty.
		return "";
	}
}
