/*
 * Chooses how a file is parsed from the kind of reader and the parsing mode. Object readers get a
 * database parser, text readers get a parser chosen by mode, and any other reader is rejected. The
 * returned strategy's process call then does the parsing into the given output.
 */
package com.lanreren.parser;

import com.lanreren.core.Preferences;
import com.lanreren.core.ReqProject;
import com.lanreren.error.AppException;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.parser.database.DatabaseRequirementParser;
import com.lanreren.parser.text.TextRequirementParser;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.gui.ProgressManager;

import java.io.IOException;

public interface ParsingStrategy {
    int process(Reader r, ReqFile rf, OutputMutable om, ReqProject project, ProgressManager progressManager)
            throws IOException, AppException;

    /**
     * Creates the parsing strategy for the given reader and parsing mode
     * 
     * @param r
     * @param parsingMode
     * @return
     */
    static ParsingStrategy createFor(Reader r, PARSINGMODE parsingMode) {
        // This check comes before the mode is looked at, so an object reader gets the database
        // parser under any mode.
        if (r instanceof ReaderObject) {
            return new DatabaseRequirementParser();
        } else if (r instanceof ReaderText) {
            // The mode name is recorded as a feature for text readers before the mode is checked,
            // so DATABASE is recorded even though it then throws.
            Preferences.getInstance().addFeature(parsingMode.toString());
            switch (parsingMode) {
                case AUTO:
                    return new TextRequirementParser();
                case HEADING:
                case SYNTAX:
                case SYNTAX_FULL:
                case NONE:
                    return new RequirementParser(parsingMode);
                case DATABASE:
                    // A text reader under DATABASE mode throws IllegalStateException instead of
                    // the unsupported-mode exception.
                    throw new IllegalStateException();
                default:
                    throw new UnsupportedOperationException("Unupported mode:" + parsingMode.toString());
            }
        } else {
            throw new UnsupportedOperationException("Unupported reader type:" + r.getClass().getName());
        }
    }

}
