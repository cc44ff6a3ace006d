/*
 * Matches requirement files to plugin readers and picks a parsing mode for them. collectReaders
 * asks a plugin reader factory for the readers of a file and keeps those that suit a parsing mode;
 * firstReader, isAcceptable and detectParsingMode build on that list. detectParsingMode tries, in
 * order, an accepting database reader, the most common mode among project files with the same
 * extension, heading mode, and finally auto mode. getExtensions2 merges the extensions of all
 * plugin readers.
 */
package com.lanreren.readers;

import com.lanreren.core.ReqProject;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.data.impl.ReqFileMutableImpl;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderFactory;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.project.Project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility for selecting readers and parsing modes of requirement files
 */
public final class ReaderSelector {

    /**
     * Always false, so with assertions enabled an unlisted mode in collectReaders fails the
     * assert; with them disabled that reader is skipped.
     */
    private static boolean assert_unreachable_code = false;

    private ReaderSelector() {
        super();
    }

    /**
     * Returns a prototype of the first reader that accepts the file under its parsing mode
     * 
     * @param rf
     * @param p
     * @return the reader prototype, or null if no reader fits
     * @throws AppException
     */
    public static Reader firstReader(ReqFile rf, Project p) throws AppException {

        ArrayList<Reader> res = collectReaders(rf.toFile(), rf.getParsingMode(), p);

        if (!res.isEmpty()) {
            // Readers keep the factory's order; the first one's prototype is returned, not the
            // listed instance.
            return res.get(0).prototype();
        } else {
            return null;
        }
    }

    /**
     * Tells whether a given requirements file is not a single file or can be parsed by some reader under the given
     * parsing mode
     */
    public static boolean isAcceptable(ReqFile rf, PARSINGMODE parsingMode, Project project) {
        try {
            // Files that are not single are accepted without asking any reader. For a single file,
            // an AppException from the lookup counts as not acceptable.
            if (!rf.isSingle()
                    || !collectReaders(rf.toFile(), parsingMode, project).isEmpty()) {
                return true;
            }
            return false;
        } catch (AppException e) {
            return false;
        }
    }

    /**
     * Return an arraylist of the readers that satisfy given parsing mode
     * 
     * @param parsingMode
     * @param project
     * @return
     * @throws AppException
     */
    private static ArrayList<Reader> collectReaders(File f, PARSINGMODE parsingMode, Project project) throws AppException {

        final ArrayList<Reader> res = new ArrayList<>();
        final ReaderFactory rf = createFactory();
        try {
            // NONE and AUTO keep every reader, HEADING needs a text reader with numbered headings,
            // DATABASE needs an object reader, and SYNTAX and SYNTAX_FULL take any text reader.
            for (Reader r : rf.getReaders(f.getAbsoluteFile())) {
                switch (parsingMode) {
                    case NONE:
                    case AUTO:
                        res.add(r);
                        break;

                    case HEADING:
                        if (r instanceof ReaderText && ((ReaderText) r)
                                .doesImplement(ReaderText.Features.NUMBERED_HEADINGS)) {
                            res.add(r);
                        }
                        break;
                    case DATABASE:
                        if (r instanceof ReaderObject) {
                            res.add(r);
                        }
                        break;
                    case SYNTAX:
                    case SYNTAX_FULL:
                        if (r instanceof ReaderText) {
                            res.add(r);
                        }
                        break;
                    default:
                        assert ReaderSelector.assert_unreachable_code;
                }
            }
            return res;
        } catch (UnsupportedOperationException e) {
            // This branch must come before the general Exception branch because
            // UnsupportedOperationException is a subclass. It maps to E12 with the file name; any
            // other failure maps to E15 with its message.
            throw new AppException(ErrorCode.E12, f.getName());
        } catch (Exception e) {
            throw new AppException(ErrorCode.E15, e.getMessage());
        }
    }

    private static ReaderFactory createFactory() throws AppException {
        try {
            // A regular expression that selects the plugin jar files; getPluginReaders uses the
            // same pattern.
            return ReaderFactory.getInstance("com\\.reqchecker\\.reader\\.plug\\..+jar");
        } catch (IOException e) {
            throw new AppException(ErrorCode.E15, e, e.toString());
        }
    }

    public static List<Reader> getPluginReaders() throws IOException {
        final var rf = ReaderFactory.getInstance("com\\.reqchecker\\.reader\\.plug\\..+jar");
        return rf.getReaders(null);
    }

    /**
     * Construct an array with all the extensions supported by the readers
     * 
     * @return
     * @throws IOException
     */
    public static String[] getExtensions2() throws IOException {
        final ArrayList<String> l = new ArrayList<>();
        for (Reader r : getPluginReaders()) {
            for (String s : r.getExtensions()) {
                // Keeps each extension once, in first-seen order.
                if (!l.contains(s)) {
                    l.add(s);
                }
            }
        }
        return l.toArray(new String[0]);
    }

    public static void detectParsingMode(ReqFileMutable requirementFile, Project project) {

        // The project is marked modified even when the mode ends up unchanged.
        project.setModified(true);
        if (!requirementFile.isSingle()) {
            requirementFile.setParsingMode(PARSINGMODE.NONE);
            return;
        }
        // Priority 1: keep DATABASE if a database reader accepts the file
        ArrayList<Reader> auxArray;
        try {
            // DATABASE is set before probing, so it stays as the mode when a database reader's
            // checks pass and the method returns.
            requirementFile.setParsingMode(PARSINGMODE.DATABASE);
            auxArray = ReaderSelector.collectReaders(requirementFile.toFile(), PARSINGMODE.DATABASE, project);
        } catch (AppException e) {
            // A lookup failure is shown and then treated as if no database reader exists.
            ErrorReporter.showThrowable(e);
            auxArray = new ArrayList<>();
        }
        for (Reader r : auxArray) {
            try {
                // The first reader whose checks pass ends the search; IOException or
                // UnsupportedOperationException just moves on to the next reader.
                r.checks(requirementFile.toFile());
                return;
            } catch (IOException | UnsupportedOperationException e) {
            }
        }

        // Priority 2: the most frequent parsing mode among project files with the same extension
        final ReqProject rp = (ReqProject) project;
        final int[] occurrences = new int[PARSINGMODE.values().length];
        final String extension = requirementFile.getExtension();
        final int[] max = { 0 };
        // SYNTAX_FULL is the fallback when no analyzed file shares the extension; single-element
        // arrays let the lambda update these values.
        final PARSINGMODE[] parsingModeStats = { PARSINGMODE.SYNTAX_FULL };
        rp.getAnalyzedFiles().stream().filter(rf -> extension.equals(rf.getExtension()))
                .map(ReqFileMutableImpl::getParsingMode).forEach((PARSINGMODE pMode) -> {
                    final int occurrencesSnap = ++occurrences[pMode.ordinal()];
                    // Strictly greater means a tie keeps the mode that reached that count first.
                    // For example, AUTO, HEADING leaves AUTO, while AUTO, HEADING, HEADING gives
                    // HEADING at count 2.
                    if (occurrencesSnap > max[0]) {
                        max[0] = occurrencesSnap;
                        parsingModeStats[0] = pMode;
                    }
                });
        // DATABASE is never taken from the statistics because the database probe above already
        // failed; the candidate mode must also have a matching reader.
        if (parsingModeStats[0] != PARSINGMODE.DATABASE
                && ReaderSelector.isAcceptable(requirementFile, parsingModeStats[0], project)) {
            requirementFile.setParsingMode(parsingModeStats[0]);
            return;
        }
        // Priority 3: try parsingMode heading
        if (ReaderSelector.isAcceptable(requirementFile, PARSINGMODE.HEADING, project)) {
            requirementFile.setParsingMode(PARSINGMODE.HEADING);
            return;
        }
        // Priority 4: try parsingMode auto
        requirementFile.setParsingMode(PARSINGMODE.AUTO);
    }
}
