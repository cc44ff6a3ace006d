/*
 * Handles desktop work: opening a local file with its associated program, deciding whether the
 * installed executable is older than a given update date, and opening a help page online or from
 * the local Help folder. Failures go to ErrorReporter instead of being thrown, so callers get only
 * a boolean or nothing.
 */
package com.lanreren.app;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.util.helpers.ConnectionHelper;
import com.lanreren.util.helpers.JarHerper;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Instant;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.LoggerFactory;

/**
 * Helper to open local file
 */
public final class DesktopHelper {

    static {

        LoggerFactory.getLogger(DesktopHelper.class);
    }

    /**
     * A null file gives false. A missing file raises E06, which the outer catch reports before
     * returning false. If the Desktop API is unsupported or fails, the rundll32 handler is tried.
     * If that launch fails, E18 is raised with the file extension, then reported.
     */
    public static boolean openFile(final File file) {
        try {
            if (file == null) {
                return false;
            }
            if (!file.exists()) {
                throw new AppException(ErrorCode.E06, file.getAbsolutePath());
            }

            // Check if Desktop API is supported
            try {
                if (Desktop.isDesktopSupported()) {
                    // Passing the absolute path resolves a relative file against the working
                    // directory.
                    Desktop.getDesktop().open(new File(file.getAbsolutePath()));
                    return true;
                }
            } catch (IOException e) {
                // do nothing, try something else
            }

            // Workaround method for windows - WINDOWS ONLY
            try {
                // exec returns once the process starts, so true means the handler was launched.
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file.getPath());
                return true;
            } catch (IOException e) {
                throw new AppException(ErrorCode.E18, FilenameUtils.getExtension(file.getPath()));
            }

        } catch (Exception e) {
            ErrorReporter.report(e);
            return false;
        }
    }

    /**
     * Null means not outdated. The executable counts as outdated when its path or build date
     * cannot be found, or when it was built at or before the update date. For example, a build
     * time equal to the update time gives true.
     */
    public static boolean isBinaryOutdated(final Date updateDate) {
        if (updateDate == null) {
            return false;
        }
        var instant = updateDate.toInstant();

        String rootPath;
        try {
            rootPath = JarHerper.getBinaryPath();
        } catch (IOException e) {
            return true;
        }

        File binaryPath = new File(rootPath, "lanreren.exe");
        var binInstant = JarHerper.getJarBuildDate(binaryPath);
        if (binInstant == null) {
            return true;
        }

        if (binInstant.compareTo(instant) <= 0) {
            return true;
        }

        return false;
    }

    /**
     * Does nothing when browsing is unsupported. A reachability check of the online page decides
     * between the web and the local copy.
     */
    public static void openHelpPage(final String page) {
        // open manual, try locally and web
        var desktop = (Desktop.isDesktopSupported()) ? Desktop.getDesktop() : null;
        if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
            return;
        }

        // try online, if unavail then locally
        String webhelpPage = String.format("https://vendor.example/manual/%s", page);

        var help_ok = ConnectionHelper.isUrlReachable(webhelpPage);
        if (help_ok) {
            try {
                desktop.browse(new URI(webhelpPage));
            } catch (URISyntaxException | IOException e) {
                ErrorReporter.report(e);
            }
        } else {
            // else try local
            try {
                // The local copy is built from the root path with backslash separators as
                // root\Help\page.
                String helpFilename = String.format("%s\\Help\\%s", JarHerper.getRootPath(), page);
                if (!(new File(helpFilename).exists())) {
                    // Reporting does not stop the attempt. browse still runs, and any exception it
                    // throws is reported below.
                    ErrorReporter.report(ErrorCode.E02, helpFilename);
                }

                desktop.browse((new File(helpFilename)).toURI());

            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }
}
