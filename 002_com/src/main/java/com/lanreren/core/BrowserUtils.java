package com.lanreren.core;

import com.privilix.sglde.SgldeEngine;
import com.lanreren.licensing.AppState;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Some util function to integrate with web page
 *
 */
public final class BrowserUtils {

	/**
	 * Open a web page in the system browser
	 * 
	 * @param url
	 * @return true if the system browser isn't available
	 */
	public static boolean openUrl(String url) {

		// Spaces and '+' are escaped before URL parsing, so a literal '+' is not read as a space
		// in a query. replaceAll takes a regex, hence the escaped plus.
		url = url.replace(" ", "%20");
		url = url.replaceAll("\\+", "%2B");

		Desktop desktop;
		if (Desktop.isDesktopSupported()) {
			desktop = Desktop.getDesktop();
		} else {
			desktop = null;
		}

		// The return value is inverted: true means no browser could be used.
		if (desktop == null || !desktop.isSupported(Desktop.Action.BROWSE)) {
			return true;
		}

		try {
			desktop.browse(new URL(url).toURI());
		} catch (IOException | URISyntaxException e) {
			// A failed browse still returns false, so the caller cannot tell it apart from
			// success.
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Open the contact page prefilled with the given subject and message
	 * 
	 * @param subject
	 * @param message
	 */
	public static boolean sendContactMail(String subject, String message) {
		final String licenseKey = AppState.getInstance().getLicenseKey();
		// mail and company are left empty. The checksum and license key go in unencoded, with
		// "FREE" when no key is set.
		final String url = String.format("https://vendor.example/contact/?user_name=%s&subject=%s&mail=%s&company=%s&message=%s&computerid=%s&licensekey=%s&country=%s&version=%s",
				encodeParam(System.getProperty("user.name")), encodeParam(subject), "", "", encodeParam(message), SgldeEngine.getInstance().getChecksum(),
				licenseKey == null ? "FREE" : licenseKey, encodeParam(Locale.getDefault().getDisplayCountry()),
				encodeParam(AppInfo.getFullName()));

		return openUrl(url);
	}

	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			// URLEncoder turns spaces into '+', swapped for %20. Encoded values then contain no
			// space or '+', so openUrl leaves them as they are.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the Java platform, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}



}
