/*
 * Locates a row or cell of a table-like source by file, URI and a free-form position string, with
 * the base offset fixed at 0. Equality and hashing add only the position string to the base
 * class's checks, so the URI takes no part in them. When no position string is set, one is derived
 * from the URI.
 */
package com.lanreren.parser.database;

import com.lanreren.core.TextUtils;
import com.lanreren.reader.common.implement.position.AbstractPosition;

import java.io.File;

/**
 * Pointer to an object source
 */
final class ObjectPosition extends AbstractPosition {
    private String uri;
    private String posInFile;

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((this.posInFile == null) ? 0 : this.posInFile.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (this.getClass() != obj.getClass())
            return false;
        ObjectPosition other = (ObjectPosition) obj;
        if (this.posInFile == null) {
            if (other.posInFile != null)
                return false;
        } else if (!this.posInFile.equals(other.posInFile))
            return false;
        return true;
    }

    /**
     * Construct an object source position reference
     *
     * @param id  location
     * @param uri  source URI
     * @param posInFile position within the source
     */
    ObjectPosition(final File id, String uri, final String posInFile) {
        // The offset passed to the base is always 0; the asserted rule is that the file path is
        // not empty.
        super(id, 0);
        assert !(id.toString().isEmpty());
        this.uri = uri;
        this.posInFile = posInFile;
    }

    @Override
    public final String getPosInFile() {
        // Fallback for a missing or empty position: for a "file:" URI containing "'!", the part
        // after the first '#' is used with quotes dropped and '+' turned into spaces, so
        // "file:/t.xls'!#'Row+3'" gives "Row 3"; any other URI is returned whole.
        if (this.posInFile == null || this.posInFile.isEmpty()) {
            // extract position
            if (this.uri.startsWith("file:") && this.uri.indexOf("'!") > 0) {
                String[] split = this.uri.split("#");
                if (split.length > 1) {
                    String pos = split[1].replace("'", "").replace("+", " ");
                    pos = TextUtils.stripInvalidXmlChars(pos);
                    return pos;
                }
            }
            return this.uri;
        }
        return this.posInFile;
    }

    /**
     * Compare two position instances by file path, then by position in file
     *
     * @param pos     to compare with
     * @return <0, 0,>0 for element being less, equal or greater than the given one
     */
    public final int compareTo(final Object pos)
    {
	ObjectPosition self = this, ref = (ObjectPosition) pos;
	int result;

	// Orders by absolute file path ignoring case, then by position string as plain text, so "10"
	// sorts before "9".
	if((result = self.file.getAbsolutePath().compareToIgnoreCase(ref.file.getAbsolutePath())) != 0)
	    return result;
	return self.getPosInFile().compareTo(ref.getPosInFile());
    }

    @Override
    public final java.lang.String toString() {
        // Uses the raw field, not the URI-derived fallback of getPosInFile.
        return file.getName() + ":" + this.posInFile;
    }


    public final String toHtmlLink(String baseUri, String absoluteParams, String httpMethod) {
        throw new UnsupportedOperationException();
    }

    public final String getUriParameters() {
        return "";
    }

    @Override
    public final String getUri() {
        return this.uri;
    }

    /**
     * Builds a new instance from the same file, URI and position string.
     */
    public final AbstractPosition prototype() {
        return new ObjectPosition(this.file, this.uri, this.posInFile);
    }

    @Override
    public final java.lang.String getSectionID() {
        return "";
    }

}
