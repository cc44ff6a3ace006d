package com.lanreren.dbload;

import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.util.helpers.XmlHelper;

import java.io.File;

import org.jspecify.annotations.NonNull;

/**
 * place location data inside a database dump.
 */
final class DbPosition extends AbstractPosition {
    private String uri;
    private String posInFile;

    /**
     * Combines the superclass hash with posInFile only. uri is left out of both hash and equals,
     * so positions differing just in URI are equal.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((posInFile == null) ? 0 : posInFile.hashCode());
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DbPosition other = (DbPosition) obj;
        if (posInFile == null) {
            if (other.posInFile != null) {
                return false;
            }
        } else if (!posInFile.equals(other.posInFile)) {
            return false;
        }
        return true;
    }

    /**
     * Create Position contained in an Excel file.
     *
     * @param file      file containing data-base data
     * @param uri       URI to this location
     * @param posInFile coordinates of location inside file
     */
    DbPosition(final File file, final String uri, final String posInFile) {
        // The line offset is always 0; the location is carried by posInFile or uri.
        super(file, 0);
        // With assertions enabled, the file path must be non-empty. A null file throws
        // NullPointerException here.
        assert !file.toString().isEmpty();
        this.uri = uri;
        this.posInFile = posInFile;
    }

    @Override
    public final String getPosInFile() {
        //prefer explicit location (excel-style "[1]sheet!line,column")
        if (posInFile != null && !posInFile.isEmpty()) {
            return posInFile;
        }
        //use generic URI
        //(this is the case if an url is provided in spreadsheet fields)
        if (uri.startsWith("file:")) {
            //this case occurs if a position was located in the spreadsheet, but not in the document
            if (uri.indexOf("'!") > 0) {
                final String[] parts = uri.split("#");
                if (parts.length > 1) {
                    return XmlHelper.escapeNonPrintable(
                            parts[1].replace("'", "").replace("+", " ")
                    );
                }
            }
        }
        return uri;
    }

    @Override
    public final String toHtmlLink(final String content,
                                   final String outputDir,
                                   final String outputFormat) {
        throw (new UnsupportedOperationException());
    }

    @Override
    public final AbstractPosition prototype() {
        return new DbPosition(file, uri, posInFile);
    }

    @Override
    public @NonNull final String toString(){
        // Prints posInFile directly, so it can show "null" even where getPosInFile falls back to
        // the URI.
        return file.getName()+":"+posInFile;
    }

    @Override
    public final String getUriParameters() {
        return "";
    }

    @Override
    public final String getUri() {
        return uri;
    }

    @Override
    public final String getSectionID() {
        return "";
    }

    @Override
    public final int compareTo(final Object o) {
        // Only comparable with other DbPosition instances; any other type throws
        // ClassCastException. Orders by absolute file path ignoring case, then by posInFile with
        // null first.
        final PositionInterface pi = (PositionInterface) o;
        final DbPosition o1 = this;
        final DbPosition o2 = (DbPosition) pi;
        int r = o1.file.getAbsolutePath().compareToIgnoreCase(o2.file.getAbsolutePath());
        if (r != 0) {
            return r;
        }
        r = o1.posInFile == null ? (o2.posInFile == null ? 0 : -1)
                : (o2.posInFile == null ? 1 : o1.posInFile.compareTo(o2.posInFile));
        return r;
    }
}
