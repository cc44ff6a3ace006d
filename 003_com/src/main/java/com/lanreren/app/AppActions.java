/*
 * Gathers the desktop actions the GUI triggers. It can check whether the installed executable's
 * build date is not after a given date, open help in the system browser, and open a file in the
 * operating system's default editor. Help comes from a local Help folder when the network is
 * locked, otherwise from the online manual. The methods are static and share no state besides the
 * logger, so they can be called in any order. Failures are reported to the user through
 * UserDisplay rather than thrown to the caller.
 */
package com.lanreren.app;

import com.lanreren.shared.RuntimeError;
import com.lanreren.util.helpers.AppPathHelper;
import com.lanreren.util.helpers.ConnectionHelper;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Instant;
import java.util.Date;

public final class AppActions {
    private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AppActions.class);


    /**
     * Returns true when the installed binary is not newer than the given date,
     * or when its build date cannot be determined.
     */
    public static boolean isBinaryOutdated(Date buildDate) {
        // A null date yields false, so a caller without a known build date never gets an outdated
        // result.
        if (buildDate == null) {
            return false;
        }
        Instant appBuildDateInstant = buildDate.toInstant();
        var binPath = "";
        try {
            binPath = com.lanreren.util.helpers.JarHerper.getBinaryPath();
        } catch (IOException e) {
            // If the binary folder cannot be resolved, the binary counts as outdated.
            return true;
        }
        // The GUI executable is preferred; the console executable is used only when the first is
        // not a regular file, and the fallback's existence is not checked here.
        var binary = new File(binPath, "lanreren-gui.exe");
        if (!binary.isFile()) {
            binary = new File(binPath, "lanreren.exe");
        }

        Instant exeBuildDate = com.lanreren.util.helpers.JarHerper.getJarBuildDate(binary);
        // A binary whose build date cannot be read counts as outdated.
        if (exeBuildDate == null) {
            return true;
        }

        // Equal instants count as outdated: compareTo returns 0, and 0 <= 0 gives true.
        return exeBuildDate.compareTo(appBuildDateInstant) <= 0;
    }


    /**
     * Open help page inside a web browser.
     */
    public static void openHelpPage(String urlSuffix) {
        Desktop desktop = null;
        if (Desktop.isDesktopSupported()) {
            desktop = Desktop.getDesktop();
        }
        // Without desktop or browse support the call silently does nothing.
        if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
            return;
        }

        if (ConnectionHelper.isNetworkLocked()) {
            try {
                // The local path is built with backslash separators, that is the application root,
                // then Help, then the suffix as given.
                var url = String.format("%s\\Help\\%s", AppPathHelper.getRoot(), urlSuffix);
                File file = new File(url);
                // A missing local help file is reported as E02 with the full path instead of
                // opening the browser.
                if (!file.exists()) {
                    com.lanreren.app.error.UserDisplay.error(RuntimeError.E02, url);
                    return;
                }
                desktop.browse(file.toURI());
            } catch (IOException e) {
                com.lanreren.app.error.UserDisplay.error(e);
            }
        } else {
            // The suffix is appended without encoding, so characters illegal in a URI end in a
            // URISyntaxException that is shown to the user.
            var url = String.format("https://vendor.example/manual/%s", urlSuffix);
            try {
                desktop.browse(new URI(url));
            } catch (URISyntaxException | IOException e) {
                com.lanreren.app.error.UserDisplay.error(e);
            }
        }
    }


    public static void openInEditor(File file) {
        try {
            com.lanreren.util.helpers.OsHelper.openDefaultEditor(file);
        } catch (IOException e) {
            // An IOException is reported as E06 and an UnsupportedOperationException as E18, both
            // with the file's absolute path.
            com.lanreren.app.error.UserDisplay.error(RuntimeError.E06, file.getAbsolutePath());
        } catch (UnsupportedOperationException e) {
            com.lanreren.app.error.UserDisplay.error(RuntimeError.E18, file.getAbsolutePath());
        }
    }

}
