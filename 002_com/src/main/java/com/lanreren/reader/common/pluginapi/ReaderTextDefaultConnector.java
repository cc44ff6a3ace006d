/*
 * Contract for file readers that open a file, fill a CircularBuffer with text units while more
 * remain, and report a starting AbstractPosition and the extensions they accept.
 */
package com.lanreren.reader.common.pluginapi;

import com.lanreren.reader.common.implement.position.AbstractPosition;
import com.lanreren.reader.common.implement.reader.CircularBuffer;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

public interface ReaderTextDefaultConnector {
    int MAX_UNIT_LENGTH = 128000;

    void readSomething(CircularBuffer units2read) throws IOException;

    boolean hasMore() throws IOException;

    void closeFile(File sourceFile) throws IOException;

    String[] getExtensions();

    ReaderTextDefaultConnector prototype();

    void open(File sourceFile) throws IOException, UnsupportedOperationException;

    AbstractPosition getInitialPosition();

    /**
     * The path is lowercased before matching, so getExtensions must return lowercase extensions
     * for a file to match.
     */
    default boolean isReadableExtension(final File possibleSource) {
        return FilenameUtils.isExtension(possibleSource.getPath().toLowerCase(), this.getExtensions());
    }
}
