/*
 * Locates a row or cell of a tabular source by a file, an optional sub-position text and the
 * reader's URI. The sub-position comes from the row when given; otherwise it is derived from the
 * URI. On top of the base class, equality, hashing and ordering add only the sub-position field;
 * the URI is not compared here.
 */
package com.lanreren.parse.database;

import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.util.XmlEscaper;

import jakarta.annotation.Nullable;

import java.io.File;

final class DatabasePosition extends AbstractPosition {

	private String uri;

	private String posInFile;

	DatabasePosition(File file, String globalUri, String subPosition) {
		super(file, 0);
		// When assertions are enabled, the file's path text must not be empty.
		assert !file.toString().isEmpty();
		this.uri = globalUri;
		this.posInFile = subPosition;
	}

	/**
	 * Sub-position within the document
	 */
	@Override
	public final String getPosInFile() {
		if (null != posInFile && !posInFile.isEmpty()) {
			return posInFile;
		}
		// The fallback applies only to "file:" URIs that contain "'!". The part after the first
		// '#' loses its quotes and has plus signs turned into spaces. For example,
		// "file:x#'My+Sheet'!B2" gives "My Sheet!B2". Any other URI is returned whole.
		if (uri.startsWith("file:")) {

			if (uri.indexOf("'!") > 0) {

				// take the part after '#' without quotes
				String[] parts = uri.split("#");
				if (parts.length > 1) {
					String ret = parts[1].replace("'", "").replace("+", " ");
					return XmlEscaper.stripInvalidXmlChars(ret);
				}

			}
		}
		return uri;
	}

	@Override
	public final int compareTo(PositionInterface o) {
		// Only other DatabasePosition instances can be compared. Absolute paths are compared
		// ignoring case first. After that, a null sub-position sorts before a non-null one, and
		// two nulls compare as equal.
		DatabasePosition other = (DatabasePosition) o;
		int tmp;
		if ((tmp = file.getAbsolutePath().compareToIgnoreCase(other.file.getAbsolutePath())) != 0) {
			return tmp;
		}
		if (this.posInFile == null || other.posInFile == null) {
			return this.posInFile == null ? (other.posInFile == null ? 0 : -1) : 1;
		}
		return this.posInFile.compareTo(other.posInFile);
	}

	@Override
	public final String toHtmlLink(String text, String tooltip, String highlight) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Copy
	 */
	@Override
	public final AbstractPosition prototype() {
		// The copy keeps the same file, URI and sub-position.
		return new DatabasePosition(file, uri, posInFile);
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		// Extends the base hash with the sub-position, matching the field that equals adds.
		int result = super.hashCode();
		result = prime * result + ((posInFile == null) ? 0 : posInFile.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DatabasePosition other = (DatabasePosition) obj;
		if (posInFile == null) {
			if (other.posInFile != null) {
				return false;
			}
		} else if (!posInFile.equals(other.posInFile)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {

		return file.getName() + ":" + posInFile;
	}

	@Nullable
	@Override
	public final String getUriParameters() {
		return "";
	}

	@Override
	public final String getUri() {
		return uri;
	}

	@Nullable
	@Override
	public final String getSectionID() {
		return "";
	}

}
