package com.lanreren.core;

import com.privilix.util.network.ConnectionHelper;
import com.lanreren.core.coverage.Messages;
import com.lanreren.data.OutFactory;
import com.lanreren.util.helpers.JarHerper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Properties;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Tool singleton that is responsible for retrieving application version. This
 * version is read from an XML file on the web site and compared to the local
 * one.
 */
public final class VersionChecker {

	private static Logger log = LoggerFactory.getLogger(VersionChecker.class);

	/**
	 * Local version
	 */
	private String localVersion;

	/**
	 * Version on the Web
	 */
	private String httpVersion;

	/**
	 * Singleton
	 */
	private static VersionChecker instance = null;

	/**
	 * Status message to display to user
	 */
	private String statusMessage;
	
	/**
	 * True when the local version is at least the remote one, or when the
	 * check could not be done
	 */
	private boolean hasStatusIssue;

	/**
	 * get Singleton
	 * 
	 * @return Singleton
	 */
	public static VersionChecker getInstance() {
		if (instance == null) {
			instance = new VersionChecker();
		}
		return instance;
	}

	/**
	 * Fetch the current remote version.
	 * 
	 * @throws IOException
	 * @throws XPathExpressionException
	 */
	private String fetchHttpVersion() throws IOException,
			XPathExpressionException {
		// Only a successful fetch caches the remote version. After a failure it stays null.
		if (httpVersion == null) {
			try (InputStream is = ConnectionHelper.openConnection(
					"https://updates.example/wp-content/uploads/ref-documents/product_pad.xml")
					.getInputStream()) {
				InputSource source = new InputSource(is);
				Document document;
				try {
					// The remote document must not load external entities or DTDs
					DocumentBuilderFactory dbFact = DocumentBuilderFactory.newInstance();
					dbFact.setNamespaceAware(true);
					dbFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbFact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					dbFact.setExpandEntityReferences(false);
					document = dbFact.newDocumentBuilder().parse(source);
				} catch (ParserConfigurationException | SAXException e) {
					// Parser setup and parse errors are rethrown as XPathExpressionException, so
					// callers handle a single checked type.
					throw new XPathExpressionException(e);
				}
				XPathFactory xpFact = XPathFactory.newInstance();
				XPath xpath = xpFact.newXPath();
				// A missing Program_Version node gives an empty string, not null, which
				// checkVersion reports as an unknown remote version.
				httpVersion = xpath.compile(
						"//XML_DIZ_INFO/Program_Info/Program_Version")
						.evaluate(document);
				log.info("HTTP Version found: {}", httpVersion);
			}
		}
		return httpVersion;
	}

	/**
	 * Find loaded version on disk (to check local update).
	 */
	public final String getLocalVersion() {
		if (localVersion != null) {
			return localVersion;
		}
		try {
			String jarloc = JarHerper.getBinaryPath();

			// The settings file is looked for next to the application binary. When it is absent
			// the local version is "0", which is not empty and still goes through the comparison.
			File updateFile = new File(jarloc, "lanreren.settings");
			if (!updateFile.exists()) {
				localVersion = "0";
			} else {
				Properties props = new Properties();
				FileInputStream in = new FileInputStream(updateFile);
				props.load(in);
				in.close();

				localVersion = props.getProperty("LOCAL_VERSION");

			}
			log.info("Local version found {}", localVersion);
			return localVersion;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns a status message about the version of the software.
	 */
	public final String getStatusMessage() {
		checkVersion();
		return statusMessage;
	}

	/**
	 * Returns true when the local version is at least the remote one, or when
	 * the check could not be done.
	 */
	public final boolean isUpToDate() {
		checkVersion();
		return hasStatusIssue;
	}

	/**
	 * Check CURRENT online version
	 */
	private void checkVersion() {
		// statusMessage is set on every path below, so the check and its network call run once per
		// instance, failures included.
		if (statusMessage != null) {
			return; // Memoize.
		}
		try {
			// The remote version is fetched before the local one. Any fetch failure ends the check
			// with a message for that kind of error, with hasStatusIssue true.
			fetchHttpVersion();
		} catch (SocketTimeoutException | SSLHandshakeException e) {
			log.error("getHttpVersion failed", e);
			statusMessage = Messages.getString("STATUS.L10");
			hasStatusIssue = true;
			return;
		} catch (UnknownHostException e) {
			log.error("getHttpVersion failed", e);
			statusMessage = Messages.getString("STATUS.L11");
			hasStatusIssue = true;
			return;
		} catch (SSLProtocolException | MalformedURLException e) {
			log.error("getHttpVersion failed", e);
			statusMessage = Messages.getString("STATUS.L12");
			hasStatusIssue = true;
			return;
		} catch (XPathExpressionException | IOException e) {
			log.error("getHttpVersion failed", e);
			statusMessage = Messages.getString("STATUS.L13");
			hasStatusIssue = true;
			return;
		}
		// Called for its effect on localVersion; the return value is not used.
		getLocalVersion();

		if (localVersion == null || localVersion.isEmpty()) {
			hasStatusIssue = true;
			statusMessage = Messages.getString("VersionChecker.L16");

			return;
		}
		
		if (httpVersion == null || httpVersion.isEmpty()) {
			hasStatusIssue = true;
			statusMessage = Messages.getString("VersionChecker.L17");

			return;
		}
		
		// Normalized versions are compared as strings, ignoring case, not numerically. A local
		// version equal to or above the remote one counts as current.
		hasStatusIssue = OutFactory.getInstance().createVersion(localVersion)
				.getNormalizedVersion()
				.compareToIgnoreCase(OutFactory.getInstance().createVersion(httpVersion)
						.getNormalizedVersion()) >= 0;

		statusMessage = hasStatusIssue ? Messages.getString("STATUS.L14") : String
				.format(Messages.getString("STATUS.L15"), httpVersion);
	}
}
