package com.lanreren.app;

import com.lanreren.core.messages.Messages;
import com.lanreren.data.OutFactory;
import com.lanreren.util.helpers.ConnectionHelper;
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
 * Implementation of the website lookup helper,
 * manage local and remote versions 
 */
public final class VersionChecker {

	private static Logger log = LoggerFactory.getLogger(VersionChecker.class);

	/** Status message for the current local version */
	private String statusMessage;
	/** True if the local version is not older than the remote one, or if the check failed */
	private boolean upToDate;

	/** Singleton instance */
	private static VersionChecker instance;

	/** The remote version */
	private String remoteVersion;

	/** The local version */
	private String localVersion;

	/**
	 * Returns the singleton instance
	 * @return The singleton instance
	 */
	public static VersionChecker getInstance() {
		if (instance == null) {
			instance = new VersionChecker();
		}
		return instance;
	}

	/**
	 * Returns the version stored on the web
	 * @return the version found on the web
	 * @throws IOException an I/O exception
	 * @throws XPathExpressionException an XPath exception
	 */
	private String fetchRemoteVersion() throws IOException, XPathExpressionException {
		// get version from web
		if (remoteVersion == null) {
			// Fetched only while remoteVersion is null. Any result, including an empty string, is
			// reused by later calls.
			try (InputStream stream = ConnectionHelper.getHttpStream("https://vendor.example/wp-content/uploads/ref-documents/product_pad.xml")) {
				InputSource src = new InputSource(stream);
				// External entities and DTDs are not resolved
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				builderFactory.setNamespaceAware(true);
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builderFactory.setExpandEntityReferences(false);
				Document document = builderFactory.newDocumentBuilder().parse(src);
				XPathFactory xPathFactory = XPathFactory.newInstance();
				XPath xPath = xPathFactory.newXPath();
				// A missing element evaluates to an empty string, which checkVersion reports as no
				// remote version.
				remoteVersion = xPath.compile(
				        "//XML_DIZ_INFO/Program_Info/Program_Version").evaluate(document);
				log.info("HTTP Version found: {}", remoteVersion);
			} catch (ParserConfigurationException | SAXException e) {
				// Wrapped so callers handle a single exception type; checkVersion reports these
				// with STATUS.L13.
				throw new XPathExpressionException(e);
			}
		}
		return remoteVersion;
	}

	/**
	 * Returns the version stored locally
	 * @return the local version
	 */
	public final String getLocalVersion() {
		try {
			if (localVersion == null) {
				File versionFile = new File(JarHerper.getRootPath(), "lanreren.settings");
				if (!versionFile.exists()) {
					// "0" is non-empty, so a missing settings file still goes through the version
					// comparison.
					localVersion = "0";
				} else {
					Properties brandingVersionProperties = new Properties();
					FileInputStream stream = new FileInputStream(versionFile);
					brandingVersionProperties.load(stream);
					stream.close();
					// Null when the key is absent, which checkVersion treats as no local version.
					localVersion = brandingVersionProperties.getProperty("LOCAL_VERSION");
				}
				log.info("Local version found {}", localVersion);
			}

			// On failure the method returns an empty string but leaves the field null, so the next
			// call tries again.
			return localVersion;
		} catch (Exception ex) {
			// in case version cannot be determined
			return "";
		}
	}

	/**
	 * Returns the message that describes the current version status
	 * @return message The status message   
	 */
	public final String getStatusMessage() {
		checkVersion();
		return statusMessage;
	}

	/**
	 * Checks the local version against the remote one
	 * @return true if the local version is not older than the remote one, or if the check failed
	 */
	public final boolean isUpToDate() {
		checkVersion();
		return upToDate;
	}

	/** Compares the local and remote versions once and sets the status message */
	private void checkVersion() {

		// statusMessage doubles as the done flag, so the check runs at most once per instance.
		if (statusMessage != null) {
			return;
		}

		// Every failure path sets upToDate to true, so a failed check never reports an available
		// update.
		try {
			fetchRemoteVersion();
		} catch (SocketTimeoutException | SSLHandshakeException e) {
			log.error("getHttpVersion failed", e);
			statusMessage = Messages.lookup("STATUS.L10");
			upToDate = true;
			return;
		} catch (UnknownHostException e) {
			log.error("getHttpVersion failed", e);
			statusMessage = Messages.lookup("STATUS.L11");
			upToDate = true;
			return;
		} catch (SSLProtocolException | MalformedURLException e) {
			log.error("getHttpVersion failed", e);
			statusMessage = Messages.lookup("STATUS.L12");
			upToDate = true;
			return;
		} catch (XPathExpressionException | IOException e) {
			log.error("getHttpVersion failed", e);
			statusMessage = Messages.lookup("STATUS.L13");
			upToDate = true;
			return;
		}

		// The return value is ignored; the checks below read the field.
		getLocalVersion();

		// no local version
		if (localVersion == null || localVersion.isEmpty()) {
			upToDate = true;
			statusMessage =
			        Messages.lookup("VersionChecker.L16");
			return;

			// no remote version
		} else if (remoteVersion == null || remoteVersion.isEmpty()) {
			upToDate = true;
			statusMessage =
			        Messages.lookup("VersionChecker.L17");
			return;
		}

		// A case-insensitive string comparison of the normalized forms, where equal or greater
		// counts as up to date. The normalized forms must therefore sort lexically.
		upToDate = OutFactory.getInstance().createVersion(localVersion).getNormalizedVersion()
		        .compareToIgnoreCase(OutFactory.getInstance().createVersion(remoteVersion).getNormalizedVersion()) >= 0;

		if (upToDate) {
			statusMessage = Messages.lookup("STATUS.L14");
		} else {
			statusMessage = String.format(Messages.lookup("STATUS.L15"), remoteVersion);
		}
	}
}
