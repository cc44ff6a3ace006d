package com.lanreren.core;

import com.privilix.util.network.ConnectionHelper;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.util.helpers.JarHerper;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Instant;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.LoggerFactory;

/**
 * Some util function to integrate with desktop
 *
 */
public final class DesktopUtils {

	static {
		LoggerFactory.getLogger(DesktopUtils.class);
	}

	/**
	 * Open a file in the system with the predefined application extension.
	 * 
	 * @param file
	 * @return
	 */
	public static boolean openFile(File file) {
		try {
			// A null file returns false without showing any error.
			if (file == null) {
				return false;
			}

			if (!file.exists()) {
				// Caught by the outer handler, which shows it and returns false.
				throw new AppException(ErrorCode.E06, file.getAbsolutePath());
			}

			try {
				if (Desktop.isDesktopSupported()) {
					Desktop.getDesktop().open(new File(file.getAbsolutePath()));
					// Only reached when Desktop is supported. Otherwise, or on IOException, it
					// falls through to the rundll32 call.
					return true;
				}
			} catch (IOException e) {
				// Nope, then try again
			}

			{// Backup if open fails, try old dll and last chance call java runtime
				try {
					// rundll32 exists only on Windows. Elsewhere exec throws and E18 is raised.
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file.getPath());
					return true;
				} catch (IOException e) {
					// Reports the extension, e.g. "pdf" for report.pdf, as the file type with no
					// handler.
					throw new AppException(ErrorCode.E18, FilenameUtils.getExtension(file.getPath()));
				}
			}
		} catch (Exception e) {
			ErrorReporter.showException(e);
			return false;
		}
	}

	/**
	 * Check if the build timestamp is outdated
	 * 
	 * @param eol
	 * @return
	 */
	public static boolean isBuildOutdated(Date eol) {
		// No end-of-life date means the build is never outdated.
		if (eol == null) {
			return false;
		}

		Instant eolDate = eol.toInstant();

		final String binariesLocation;
		try {
			binariesLocation = JarHerper.getBinaryPath();
		} catch (IOException e) {
			// We can't check, so it's outdated
			return true;
		}

		// Search the snapshot
		File snapshot = new File(binariesLocation, "lanreren.exe");
		Instant buildDate = JarHerper.getJarBuildDate(snapshot);
		if (buildDate == null) {
			return true; // Can't check, so consider the build oudated.
		}

		// A build dated exactly at the end-of-life instant counts as outdated.
		return buildDate.compareTo(eolDate) <= 0;
	}

	/**
	 * Open a manual page, online if reachable, otherwise from the local help folder
	 * 
	 * @param page
	 */
	public static void openManualPage(String page) {

		Desktop desktop;

		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		} else {
			desktop = null;
		}

		// Without browse support the method returns silently.
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {

			String url = String.format("https://vendor.example/manual/%s", page);

			boolean connected = false;
			try {
				// A non-200 status or any IOException falls back to the local help folder.
				connected = ConnectionHelper.openConnection(new URL(url)).getResponseCode() == HttpURLConnection.HTTP_OK;
			} catch (IOException ex) {
			}

			if (connected) {
				try {
					desktop.browse(new URI(url));
					// Once online help is reachable, a browse failure is shown and the local copy
					// is not tried.
					return; // ok
				} catch (URISyntaxException | IOException ex) {
					ErrorReporter.showException(ex);
					return;
				}
			}

			// Try to open the local help file
			try {
				// Backslash separators assume a Windows install layout.
				url = String.format("%s\\Help\\%s", JarHerper.getBinaryPath(), page);
				if (!new File(url).exists()) {
					// Only a warning: browse is still attempted, so any error it raises is shown
					// as well.
					ErrorReporter.showWarning(ErrorCode.E02, url);
				}

				desktop.browse(new File(url).toURI());
			} catch (Exception ex) {
				ErrorReporter.showException(ex);
			}
		}
	}

}
