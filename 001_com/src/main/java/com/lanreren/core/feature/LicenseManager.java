/*
 * Keeps the application's one current License and decides whether the program may run, based on
 * the license's type, hardware match, expiry date and version date. A license comes in either from
 * the license_key file in the preference directory or from a key or server URL that the user
 * types. Both paths go through applyLicenseKey, which parses the key or requests a floating
 * license and writes the result back to that file. getStatus is the central check behind
 * isLicensed, promptLicense and the info texts. The license and serverUrl fields are state shared
 * by all methods of the singleton.
 */
package com.lanreren.core.feature;

import com.lanreren.licensing.KeyStatus;
import com.privilix.sglde.LicenseEngine;
import com.lanreren.app.AppInfo;
import com.lanreren.app.AppPreferences;
import com.lanreren.app.ContactPage;
import com.lanreren.app.DesktopHelper;
import com.lanreren.core.messages.Messages;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.util.helpers.OsHelper;

import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Handles application licensing.
 */
public final class LicenseManager {

	/**
	 * Dialog results are matched by comparing these labels with equals. Two labels that resolve to
	 * the same text could not be told apart.
	 */
	private final static String exitLabel=Messages.lookup("common.EXIT");
	private final static String supportLabel=Messages.lookup("LicenseManager.ACTION_SUPPPORT");
	private final static String buyKeyLabel=Messages.lookup("LicenseManager.ACTION_BUYKEY");
	private final static String updateKeyLabel=Messages.lookup("common.UPDATE_KEY");
	private final static String freeTrialLabel=Messages.lookup("common.FREE_TRIAL");

	private License license;
	
	/** For floating licenses only. */
	private String serverUrl;

	/**
	 * Shown instead of a date for license types that have no validity limit.
	 */
	private static String noValidityText = Messages.lookup("DialogAbout.L06");
	
	/**
	 * Created eagerly. license stays null until a key is loaded, so getLicenseType reports
	 * INVALID_KEY until then.
	 */
	private static LicenseManager instance = new LicenseManager();

	private LicenseManager() {
	}

	public static LicenseManager getInstance() {
		return instance;
	}

	/**
	 * The engine clock counts seconds and is scaled to milliseconds before the comparison. For
	 * example, 1,000,000 s becomes 1,000,000,000 ms, which passes for any later date. A null date
	 * means no limit and passes.
	 */
	private static boolean isValidUntil(final Date date) {
		if (date != null) return LicenseEngine.getInstance().getCurrentTime()*1000L<date.getTime();
		else return true;
	}
	

	/**
	 * Unlike isValidUntil, a missing date gives false here, so a FREE license never reports a
	 * valid date. A loaded license is required.
	 */
	public final boolean hasValidDate() {
		final Date date = getValidityDate();
		if (date==null) return false;
		else return isValidUntil(date);
	}
	

	
	/**
	 * For floating types the key file is reloaded first, which requests the license from the
	 * server again through applyLicenseKey. Only VALID and VALID_TRIAL count as licensed.
	 */
	public final boolean isLicensed() throws AppException {
		if (license!=null && (license.getLicenseType()==LicenseType.TEAM_FLOAT ||
				license.getLicenseType()==LicenseType.EXPERT_FLOAT)) loadLicenseFile(AppPreferences.getPreferenceFile("license_key"), true);
		final KeyStatus status = getStatus();
		return status==KeyStatus.VALID || status==KeyStatus.VALID_TRIAL ? true : false;
	}

	
	/**
	 * Within each type the checks run in a fixed order: hardware, expiry, version, then virtual
	 * OS. The first check that fails decides the status returned.
	 */
	private KeyStatus getStatus() {
		if (license==null || license.getLicenseType()==LicenseType.INVALID_KEY) {
			return KeyStatus.BAD_FORMAT;
		} else {
			boolean hasHardware;
			try {
				// Any exception from the hardware check counts as a mismatch instead of
				// propagating.
				hasHardware = LicenseEngine.getInstance().isHardwareMatching(license.getHardwareId())==true;
			} catch (Exception e) {
				hasHardware=false;
			}
			
			// FREE is valid regardless of hardware. PRO_NODELOCKED skips the expiry check because
			// it has no expiry date. The floating types skip the virtual OS check.
			switch (license.getLicenseType()) {
				case FREE : return KeyStatus.VALID;
				case PRO_NODELOCKED :
					if (!hasHardware) return KeyStatus.BAD_HARDWARE;
					else if (!DesktopHelper.isBinaryOutdated(getValidityDate())) return KeyStatus.BAD_VERSION;
					else {
						if (!LicenseEngine.getInstance().isVirtualOs()) return KeyStatus.VALID;
						else return KeyStatus.VOS_ERROR; // virtual OS
					}
				case TEAM_FLOAT :
				case EXPERT_FLOAT :
					if (!hasHardware) return KeyStatus.BAD_HARDWARE;
					else if (!isValidUntil(getExpiryDate())) return KeyStatus.BAD_VALIDITY;
					else if (!DesktopHelper.isBinaryOutdated(getValidityDate())) return KeyStatus.BAD_VERSION;
					else return KeyStatus.VALID;
				case TRIAL :
					if (!hasHardware) return KeyStatus.BAD_HARDWARE;
					else if (!isValidUntil(getExpiryDate())) return KeyStatus.BAD_VALIDITY;
					else if (!DesktopHelper.isBinaryOutdated(getValidityDate())) return KeyStatus.BAD_VERSION;
					else {
						if (!LicenseEngine.getInstance().isVirtualOs()) return KeyStatus.VALID_TRIAL;
						else return KeyStatus.VOS_ERROR; // virtual OS
					}
				case EXPERT_NODELOCKED :
					if (!hasHardware) return KeyStatus.BAD_HARDWARE;
					else if (!isValidUntil(getExpiryDate())) return KeyStatus.BAD_VALIDITY;
					else if (!DesktopHelper.isBinaryOutdated(getValidityDate())) return KeyStatus.BAD_VERSION;
					else {
						if (!LicenseEngine.getInstance().isVirtualOs()) return KeyStatus.VALID;
						else return KeyStatus.VOS_ERROR; // virtual OS
					}
				// Server-managed SGLM types are rejected here just like malformed keys.
				case INVALID_KEY:
				case TEAM_SGLM:
				case EXPERT_SGLM:
					return KeyStatus.BAD_FORMAT;
				default : assert(false); return KeyStatus.BAD_FORMAT;
			}
		}
	}

	
	/**
	 * Returns E24 when there is no file, otherwise the error from applying the key, or null on
	 * success. An unreadable file replaces the license with FREE for this computer.
	 */
	private ErrorCode loadLicenseFile(final File file, final boolean warning) throws AppException {
		if (file==null || !file.exists()) {
			return ErrorCode.E24;
		} else {
			ErrorCode error = null;
			final Properties prop = new Properties(); 
			try { 
				final FileInputStream propFis = new FileInputStream(file);
				prop.load(propFis);
				propFis.close();
				// With strict set to true the file is rewritten with the extracted key or the
				// normalized server URL.
				error=applyLicenseKey(prop.getProperty("license_key"), true);
				
				// valid or invalid, license exists
				if (license==null) license = LicenseFactory.createDefault();
			} catch (IOException e) {
				// invalid file, use FREE license
				license = LicenseFactory.create(LicenseType.FREE, null, LicenseEngine.getInstance().getComputerId(), (byte)0);
			}
			return error;
		}
	}
	
	
	/**
	 * Any type outside this list, the SGLM types included, is shown as INVALID_KEY.
	 */
	public final String getLicenseTypeName() {
		LicenseType type = license!=null ? license.getLicenseType() : LicenseType.INVALID_KEY;
		switch (type) {
		case FREE :
		case PRO_NODELOCKED :
		case TEAM_FLOAT :
		case EXPERT_FLOAT :
		case TRIAL :
		case EXPERT_NODELOCKED :
			return type.toString();
		default : return LicenseType.INVALID_KEY.toString();
		}
	}
	
	
	public final LicenseType getLicenseType() {
		return license!=null ? license.getLicenseType() : LicenseType.INVALID_KEY;
	}
	

	/**
	 * Returns null on success or an ErrorCode. A server license of type INVALID_KEY, or a typed
	 * key of a floating type, restores the previous license. Any other parsed key, even an invalid
	 * one, replaces it.
	 */
	private ErrorCode applyLicenseKey(final String text, boolean strict) throws AppException { // strict=true => save the key to the license file
		if (text==null || text.isEmpty()) return ErrorCode.E24;
		
		License oldLicense = license;
		ErrorCode error = null;
		if (LicenseServer.isUrl(text)) {
			serverUrl = text.trim();
			if (!serverUrl.startsWith("http")) serverUrl = "https://"+serverUrl;
			if (serverUrl.endsWith("/")) serverUrl = serverUrl.substring(0, serverUrl.length()-1); // remove last '/'
			
			License licFloating = LicenseFactory.Singleton.requestFloatingLicense(serverUrl);
			if (licFloating==null) {
				return LicenseFactory.Singleton.getLastError();
			} else {
				license=licFloating;
				if (license.getLicenseType()==LicenseType.INVALID_KEY) {
					license = oldLicense;
					error = ErrorCode.E27;
				} else if (strict && !saveLicenseKey(serverUrl)) error = ErrorCode.E19;
			}
		} else {
			// Before switching to a local key, the seat on the previous server is released.
			if (license!=null && serverUrl!=null) {
				if (LicenseServer.isUrl(serverUrl)) LicenseServer.unregister(license, serverUrl);
			}
			serverUrl=null;

			final String key = extractKey(text);
			// By this point serverUrl is already cleared, even though the license itself is
			// unchanged.
			if (key==null || key.isEmpty()) return ErrorCode.E24; 
			license = LicenseFactory.Singleton.parseKey(key);
			// Floating types can only come from a server, so a typed floating key is rejected.
			if (license.getLicenseType()==LicenseType.TEAM_FLOAT || license.getLicenseType()==LicenseType.EXPERT_FLOAT) {
				license = oldLicense;
				error = ErrorCode.E24;
			} else if (strict && !saveLicenseKey(key)) error = ErrorCode.E19;
		}
		
		return error;
	}
	
	
	/**
	 * Overwrites the whole file with the single property line that loadLicenseFile reads. Throws
	 * E02 if the preference directory is missing and returns false if the write fails.
	 */
	private static boolean saveLicenseKey(final String contents) throws AppException {
		final File licenseFile = AppPreferences.getPreferenceFile("license_key");
		if (!AppPreferences.getPreferenceDirectory().exists()) throw new AppException(ErrorCode.E02, AppPreferences.getPreferenceDirectory().toString());

		try (
			FileOutputStream fos = new FileOutputStream(licenseFile, false);
			OutputStreamWriter osr = new OutputStreamWriter(fos, StandardCharsets.UTF_8); // default is system-dependent
			BufferedWriter out = new BufferedWriter(osr); )
		{
			out.write("license_key="+contents);
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Startup check. With no key file a FREE license is created without any prompt. Otherwise the
	 * file is loaded and a dialog appears unless the status is VALID. Returns true when the
	 * program may continue.
	 */
	public final boolean promptLicense() throws AppException {
		final File licenseFile = AppPreferences.getPreferenceFile("license_key");
		ErrorCode error=null;
		KeyStatus status;
		if (!licenseFile.exists()) {
			license = LicenseFactory.Singleton.create(LicenseType.FREE, "", LicenseEngine.getInstance().getComputerId(), (byte)0);
			status=KeyStatus.VALID;
		} else {
			error=loadLicenseFile(licenseFile, true);
			status=getStatus();
		}

		if (status==(KeyStatus.VALID)) {
			return true;
		} else {
			final String[] buttons;
			final String message;
			// A trial shows its expiry date, and the free trial button lets the user continue.
			if (status==KeyStatus.VALID_TRIAL) {
				buttons = new String[] { freeTrialLabel, buyKeyLabel, updateKeyLabel, supportLabel, exitLabel };
				DateFormat dateInstance = DateFormat.getDateInstance();
				message = String.format(Messages.lookup("LicenseManager.TRIAL_MESSAGE"), dateInstance.format(getExpiryDate()));
			} else {
				// serverUrl is set only for a floating license, so just update and exit are
				// offered. A load error takes precedence over the status message.
				if (serverUrl!=null) {
					buttons = new String[] { updateKeyLabel, exitLabel };
					message = (error==null ? status.getMessage() : error.getMessage())+"\nURL: "+serverUrl;
				} else {
					buttons = new String[] { buyKeyLabel, updateKeyLabel, supportLabel, exitLabel };
					message = String.format(Messages.lookup("LicenseManager.LICENSE_ERROR"), status.getMessage());
				}
			}
			final ImageIcon icon;
			java.net.URL url = LicenseManager.class.getResource("/icons/key-icon.png");
			if (url != null) icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
			else icon=null;
			
			final int ret = JOptionPane.showOptionDialog(
						null,
						message,
						String.format(Messages.lookup("LicenseManager.TITLE"), LicenseEngine.getInstance().getComputerId()),
						JOptionPane.OK_OPTION,
						JOptionPane.PLAIN_MESSAGE,
						icon,
						buttons,
						updateKeyLabel);
			
			// A negative value means the dialog was closed. Otherwise the value indexes buttons.
			if (ret<0) return false;
			if (buttons[ret].equals(freeTrialLabel)) return true;
			else if (buttons[ret].equals(updateKeyLabel)) {
				// Keeps asking for a key until it yields a license or the user cancels. Each
				// failed entry has already been reported.
				while (true) {
					if (!enterLicenseKey()) return false;
					if (isLicensed()) break;
				};
				return true;
			} else if (buttons[ret].equals(buyKeyLabel)) {
				// The order page query carries the computer id and the product name and version.
				final String buyUrl = String.format("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=PRO_BUTTON_ID&on0=COMPUTER KEY&os0=%s&image_url=%s&no_shipping=1&item_name=%s",
							LicenseEngine.getInstance().getComputerId(),
							"https://vendor.example/wp-content/uploads/logo-391x102-filled.png",
							String.format(Messages.lookup("IoWeb.PRO_MAINT_ITEM"), AppInfo.getNameAndVersion()));
				OsHelper.openPage(buyUrl);
			} else if (buttons[ret].equals(supportLabel)) {
				ContactPage.openContactPage(Messages.lookup("common.ACTIVATION_KEY"), Messages.lookup("LicenseManager.GETKEYTEXT"));
			} else assert (buttons[ret].equals(exitLabel));
			// Buy, support and exit open a page at most, and the program does not continue.
			return false;
		}
	}

	
	/**
	 * Always returns false. The buy button opens an order page whose query carries the computer id
	 * and the license holder.
	 */
	public static boolean showProPrompt() {
		final String[] buttons;
		final String message;
		buttons = new String[] { buyKeyLabel, exitLabel };
		message = Messages.lookup("LicenseManager.0PRO");
			
		final ImageIcon icon;
		java.net.URL url = LicenseManager.class.getResource("/icons/key-icon.png");
		if (url != null) icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
		else icon=null;

		final int ret = JOptionPane.showOptionDialog(
					null,
					message,
					Messages.lookup("LicenseManager.1"),
					JOptionPane.OK_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					icon,
					buttons,
					buyKeyLabel);
		
		if (ret<0) return false;
		else if (buttons[ret].equals(exitLabel)) return false;
		else if (buttons[ret].equals(buyKeyLabel)) {
			final String buyUrl = String.format("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=MAINTENANCE_BUTTON_ID&on0=COMPUTER KEY&os0=%s&on1=LICENSE KEY&os1=%s&image_url=%s&no_shipping=1&item_name=%s",
						LicenseEngine.getInstance().getComputerId(), LicenseManager.getInstance().getLicenseHolder(),
						"https://vendor.example/wp-content/uploads/logo-391x102-filled.png",
						String.format(Messages.lookup("IoWeb.MAINTENANCE_ITEM"), AppInfo.getNameAndVersion()));
			OsHelper.openPage(buyUrl);
		}
		return false;
	}
	
	
	/**
	 * Returns false only when the user cancels. Any entry returns true, even one that failed and
	 * was reported, so callers must check isLicensed.
	 */
	public final boolean enterLicenseKey() throws AppException {
		String status = getStatus().getMessage();

		final String keyInput;
		final String frameTitle = String.format(Messages.lookup("LicenseManager.TITLE"), LicenseEngine.getInstance().getComputerId());
		keyInput = (String) JOptionPane.showInputDialog(
						null,
						String.format(Messages.lookup("LicenseManager.ENTER_LICENSE"), getLicenseHolder(), status),
						frameTitle,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						null,
						"");
	
		if (keyInput==null) return false;
		else {
			final ErrorCode error = applyLicenseKey(keyInput, true);
			if (error!=null) ErrorReporter.report(error);
			return true;
		}
	}
	
	
	/**
	 * Accepts a pasted property line or a labelled key. For example, "license_key=ABC" splits into
	 * "license_key" and "ABC", and the first piece that parses to a type other than INVALID_KEY is
	 * returned. Returns null if no piece qualifies.
	 */
	private static String extractKey(final String text) {
		final String[] pieces = text.split("[ =:]"); // split on spaces, '=' and ':'
		for(final String piece : pieces) {
			final License licence = LicenseFactory.Singleton.parseKey(piece);
			if (licence.getLicenseType()!=LicenseType.INVALID_KEY) return piece;
		}
		return null;
	}

	
	/**
	 * Requires a loaded license. SGLM types reach the default case and return null.
	 */
	public final String getDownloadUrl() {
		switch (license.getLicenseType()) {
		case FREE :
		case INVALID_KEY :
			return "https://vendor.example/download";
		case PRO_NODELOCKED :
		case TEAM_FLOAT :
		case EXPERT_FLOAT :
		case TRIAL :
		case EXPERT_NODELOCKED :
			return "https://vendor.example/download-pro";
		default : assert(false); return null;
		}
	}
	

	/**
	 * Common rows come first, then rows that depend on the type. Floating types show the server
	 * URL instead of a date.
	 */
	public final String getInfoHtml() {
		if (license==null) return "";
		else {
			final String pcid = LicenseEngine.getInstance().getComputerId();
			final String sessionid = LicenseEngine.getInstance().getSessionId();
			
			final String typeString = getLicenseTypeName();
			final String statusString = getStatus().getMessage();
			
			final String expiry;
			if (getExpiryDate()!=null) expiry = DateFormat.getDateInstance(DateFormat.MEDIUM).format(getExpiryDate());
			else expiry="-";
			String activationKey = license.getHolder()==null ? "-" : license.getHolder();
			
			final StringBuilder html = new StringBuilder("<html>");
			html.append("&nbsp;").append(Messages.lookup("common.STATUS")).append(": ").append(statusString).append("<br>");
			html.append("&nbsp;").append(Messages.lookup("DialogAbout.ComputerID")).append(": ").append(pcid).append("<br>");
			html.append("&nbsp;").append(Messages.lookup("DialogAbout.SessionID")).append(": ").append(sessionid).append("<br>");
			html.append("&nbsp;").append(Messages.lookup("common.TYPE")).append(": ").append(typeString).append("<br>");

			switch (license.getLicenseType()) {
			case FREE :
				html.append("&nbsp;").append(Messages.lookup("DialogAbout.LicenseValidity")).append(": ").append(noValidityText).append("<br>");
				break;
			case PRO_NODELOCKED :
			case EXPERT_NODELOCKED :
				html.append("&nbsp;").append(Messages.lookup("common.ACTIVATION_KEY")).append(": ").append(activationKey).append("<br>");
				html.append("&nbsp;").append(Messages.lookup("DialogAbout.LicenseValidity")).append(": ").append(noValidityText).append("<br>");
				break;
			case TEAM_FLOAT :
			case EXPERT_FLOAT :
				html.append("&nbsp;").append(Messages.lookup("DialogAbout.LicenseServer")).append(": ").append(serverUrl).append("<br>");
				break;
			case TRIAL :
				html.append("&nbsp;").append(Messages.lookup("DialogAbout.LicenseValidity")).append(": ").append(expiry).append("<br>");
				break;
			default : html.append(Messages.lookup("DialogAbout.L07")).append("<br>");
			}
			html.append("</html>");
			return html.toString();
		}
	}

	public final String getVersionHtml() {
		if (license==null) return "";
		else {
			final String maxVersion;
			// The validity date is shown as the maximum version date, except for a trial, where it
			// is labelled as the validity.
			if (getValidityDate()!=null) maxVersion = DateFormat.getDateInstance(DateFormat.MEDIUM).format(getValidityDate());
			else maxVersion="-";
			
			final StringBuilder html = new StringBuilder("<html>");

			switch (license.getLicenseType()) {
			case FREE :
				html.append("&nbsp;").append(Messages.lookup("DialogAbout.LicenseMaxVersion")).append(": ").append(maxVersion).append("<br>");
				break;
			case PRO_NODELOCKED :
			case TEAM_FLOAT :
			case EXPERT_FLOAT :
			case EXPERT_NODELOCKED :
				html.append("&nbsp;").append(Messages.lookup("DialogAbout.LicenseMaxVersion")).append(": ").append(maxVersion).append("<br>");
				break;
			case TRIAL :
				html.append("&nbsp;").append(Messages.lookup("DialogAbout.LicenseValidity")).append(": ").append(maxVersion).append("<br>");
				break;
			default : html.append(Messages.lookup("DialogAbout.L07")).append("<br>");
			}
			html.append("</html>");
			return html.toString();
		}
	}

	
	public final String getStatusText() {
		return getStatus().getMessage();
	}


	/**
	 * Requires a loaded license, because the license is dereferenced directly.
	 */
	public final boolean isFree() {
		return license.getLicenseType()==LicenseType.FREE;
	}


	private Date getExpiryDate() {
		switch (license.getLicenseType()) {
		case FREE : return null; // never expires
		case PRO_NODELOCKED : return null; // unbound expiration
		case TEAM_FLOAT :
		case EXPERT_FLOAT :
			// The start time is in seconds and the duration in hours. For example, a start of
			// 1,000,000 s and a duration of 24 h give (1,000,000 + 86,400) × 1000 = 1,086,400,000
			// ms.
			final long expiry = (license.getStartTime()+license.getDurationHours()*(60l*60l))*1000l;
			return new Date(expiry);
		case TRIAL : return license.getLimitDate();
		case EXPERT_NODELOCKED : return null; // unbound expiration
		default : return null;
		}
	}
	
	
	/**
	 * Used by the version checks in getStatus and by getVersionHtml. For a trial the same limit
	 * date also serves as the expiry.
	 */
	private Date getValidityDate() {
		switch (license.getLicenseType()) {
		case FREE : return null; // no maxveriosn date
		case PRO_NODELOCKED :
		case TEAM_FLOAT :
		case EXPERT_FLOAT :
		case TRIAL : return license.getLimitDate();
		case EXPERT_NODELOCKED : return license.getLimitDate();
		default : return null;
		}
	}
	
	
	public final String getLicenseHolder() {
		if (license!=null && license.getHolder()!=null) return license.getHolder();
		else return "";
	}

	
	/**
	 * The server seat is released before the license is dropped. Afterwards getLicenseType reports
	 * INVALID_KEY.
	 */
	public final void clearLicense() {
		if (license!=null && serverUrl!=null && LicenseServer.isUrl(serverUrl)) LicenseServer.unregister(license, serverUrl);
		license=null;
	}
	
} // LicenseManager
