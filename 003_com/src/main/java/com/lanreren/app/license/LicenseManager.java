package com.lanreren.app.license;

import com.privilix.sglde.MachineIdentity;
import com.lanreren.app.AppActions;
import com.lanreren.app.AppPreferences;
import com.lanreren.app.ApplicationInfoImpl;
import com.lanreren.app.ContactLauncher;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.error.UserDisplay;
import com.lanreren.app.i18n.I18N;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.helpers.ConnectionHelper;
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
 * Manage the license state of the program (free, trial, node-locked or floating license).
 */
public final class LicenseManager {

   /**
    * Stored field name for the license activation key.
    */
   public static final String LICENSE_KEY_PROPERTY = "license_key";

   /**
    * "Exit" label.
    */
   private static final String exitLabel = I18N.of("common.EXIT");
   /**
    * "Support" label.
    */
   private static final String supportLabel = I18N.of("LicenseManager.ACTION_SUPPPORT");
   /**
    * Buy key label.
    */
   private static final String buyKeyLabel = I18N.of("LicenseManager.ACTION_BUYKEY");
   /**
    * Update key label.
    */
   private static final String updateKeyLabel = I18N.of("common.UPDATE_KEY");
   /**
    * Free trial label.
    */
   private static final String freeTrialLabel = I18N.of("common.FREE_TRIAL");

   /**
    * License checking status.
    */
   enum LicenseStatus {
      /**
       * Successful case.
       */
      VALID(I18N.of("STATUS.L01")),
      /**
       * Key could not have been used for decoding.
       */
      BAD_FORMAT(I18N.of("STATUS.L02")),
      /**
       * Try to install a version less than the supported one.
       */
      BAD_VERSION(I18N.of("STATUS.L03")),
      /**
       * Key is an activation key not meant for this hardware.
       */
      BAD_HARDWARE(I18N.of("STATUS.L04")),
      /**
       * Maintenance date or trial end date has been exceeded.
       */
      BAD_VALIDITY(I18N.of("STATUS.L05")),
      /**
       * Virtual OS is forbidden for Pro version.
       */
      VOS_ERROR(I18N.of("STATUS.L17")),
      /**
       * Case of trial.
       */
      VALID_TRIAL(I18N.of("STATUS.L18"));

      /**
       * Associated message if this status case applies.
       */
      private String message;

      /**
       * @return the message
       */
      public final String getMessage() {
         return message;
      }

      /**
       * Constructor.
       * @param _message the error message.
       */
      LicenseStatus(final String _message) {
         // Messages are resolved once, at enum initialization, from the default bundle.
         this.message = _message;
      }
   }

   /**
    * Information about the license.
    */
   private LicenseKey license;

   /**
    * License server address information. Null if no use of floating server.
    */
   private String licenseServerUrl;

   /**
    * Set when the license was given on the command line. <br>
    * In this case the license file is not read again when checking authorization.
    */
   private boolean fromCommandLine;

   /**
    * Display for infinity.
    */
   private static String unlimitedLabel = I18N.of("DialogAbout.L06");

   /**
    * Singleton pattern.
    */
   private static LicenseManager singleton = new LicenseManager();

   /**
    * Singleton instance.
    * @return the singleton instance.
    */
   public static LicenseManager instance() {
      return singleton;
   }

   /**
    * Constructor.
    */
   private LicenseManager() {
      // Nothing to do for constructor
   }

   /**
    * 
    * @return true if support is still valid.
    */
   public final boolean isSupportAvailable() {
      final Date maxDate = getSupportUntil();
      // A null support date means no support, unlike isNotExpired where null means no limit.
      if (maxDate == null) {
         return false;
      }
      return isNotExpired(maxDate);
   }

   /**
    * check an expiration date.
    * @param _sDate expiration date (but null can be given, meaning no maximum date).
    * @return false if expired.
    */
   private static boolean isNotExpired(final Date _sDate) {
      if (_sDate != null) {
         // Server time is taken as seconds and scaled to milliseconds to match Date.getTime(). The
         // limit is exclusive: equal times count as expired.
         final long nNow = (MachineIdentity.getInstance().getServerTime() * 1000L);
         return nNow < _sDate.getTime();
      } else {
         return true;
      }
   }

   /**
    * Determines if the user is allowed to use the software.
    * @return True if user has a valid license. And update the heartbeat if
    *         necessary.
    * @throws ReqException
    *            if server is used to unlock and error occurs.
    */
   public final boolean isAuthorized() throws ReqException {
      // Only floating licenses are refreshed before checking. A command-line value is reapplied;
      // otherwise the license file is reread, which contacts the server again when it holds a URL.
      if (this.license == null || (this.license.getType() != ActivationKeyType.TEAM_FLOAT && this.license.getType() != ActivationKeyType.EXPERT_FLOAT)) {
         // Nothing to beat
      } else if (this.fromCommandLine) {
         applyLicenseKey(this.licenseServerUrl, false);
      } else {
         final File licenceProperties = AppPreferences.preferenceFile(LicenseManager.LICENSE_KEY_PROPERTY);
         loadLicenseFile(licenceProperties, false);
      }
      final LicenseStatus status = computeStatus();
      return (status == LicenseStatus.VALID) || (status == LicenseStatus.VALID_TRIAL);
   }

   /**
    * @return the license checking status.
    */
   private LicenseStatus computeStatus() {
      if (this.license == null) {
         return LicenseStatus.BAD_FORMAT;
      }
      if (this.license.getType() == ActivationKeyType.INVALID_KEY) {
         return LicenseStatus.BAD_FORMAT;
      }
      boolean isAppliedToThisComputer;
      try {
         // Any failure in the hardware check counts as a mismatch, so locked types report
         // BAD_HARDWARE while FREE is unaffected.
         isAppliedToThisComputer = MachineIdentity.getInstance().matchesHardware(this.license.getKey());
      } catch (final Exception e) {
         // Consider the key not applicable when the hardware check fails.
         isAppliedToThisComputer = false;
      }

      // Within each case the first failing check decides which status message the user sees, so
      // reordering changes the reported cause.
      switch (this.license.getType()) {
         case FREE:
            return LicenseStatus.VALID;
         case PRO_NODELOCKED:
            if (!isAppliedToThisComputer) {
               return LicenseStatus.BAD_HARDWARE;
            } else if (!AppActions.isBinaryOutdated(getSupportUntil())) {
               return LicenseStatus.BAD_VERSION;
            } else if (MachineIdentity.getInstance().isVirtualOs()) {
               return LicenseStatus.VOS_ERROR;
            } else {
               return LicenseStatus.VALID;
            }
         case EXPERT_NODELOCKED:
            if (!isAppliedToThisComputer) {
               return LicenseStatus.BAD_HARDWARE;
            } else if (!isNotExpired(getValidUntil())) {
               return LicenseStatus.BAD_VALIDITY;
            } else if (!AppActions.isBinaryOutdated(getSupportUntil())) {
               return LicenseStatus.BAD_VERSION;
            } else {
               return LicenseStatus.VALID;
            }
         // TEAM_FLOAT falls through to the EXPERT_FLOAT checks; the empty block adds nothing.
         case TEAM_FLOAT: {
         }
         case EXPERT_FLOAT:
            if (!isAppliedToThisComputer) {
               return LicenseStatus.BAD_HARDWARE;
            } else if (!isNotExpired(getValidUntil())) {
               return LicenseStatus.BAD_VALIDITY;
            } else if (!AppActions.isBinaryOutdated(getSupportUntil())) {
               return LicenseStatus.BAD_VERSION;
            }
            return LicenseStatus.VALID;
         case TRIAL:
            if (!isAppliedToThisComputer) {
               return LicenseStatus.BAD_HARDWARE;
            } else if (!isNotExpired(getValidUntil())) {
               return LicenseStatus.BAD_VALIDITY;
            } else if (!AppActions.isBinaryOutdated(getSupportUntil())) {
               return LicenseStatus.BAD_VERSION;
            } else if (MachineIdentity.getInstance().isVirtualOs()) {
               return LicenseStatus.VOS_ERROR;
            } else {
               return LicenseStatus.VALID_TRIAL;
            }
         // SGLM key types are not handled by this manager and are reported as bad format.
         case INVALID_KEY:
         case TEAM_SGLM:
         case EXPERT_SGLM:
            return LicenseStatus.BAD_FORMAT;
         default:
            // An unknown type fails under -ea and otherwise counts as bad format.
            assert false;
            return LicenseStatus.BAD_FORMAT;
      }
   }

   /**
    * 
    * @param _licenceProperties
    *           maybe null
    * @param changeByUserAction
    *           not used
    * @return the information message to display to the end user. Warning can be null is ok.
    * @throws ReqException
    *            if error happen when dealing with license server.
    */
   private RuntimeError loadLicenseFile(final File _licenceProperties, final boolean changeByUserAction)
         throws ReqException {
      if ((_licenceProperties == null) || (!_licenceProperties.exists())) {
         return RuntimeError.E24;
      }
      RuntimeError msg = null;
      // Load from disk.
      final Properties prop = new Properties();
      try {
         final FileInputStream fis = new FileInputStream(_licenceProperties);
         prop.load(fis);
         fis.close();
         msg = applyLicenseKey(prop.getProperty(LicenseManager.LICENSE_KEY_PROPERTY), false);
         // Fall back to a free key when nothing was applied, because getValidUntil,
         // getSupportUntil and others dereference license without a null check.
         if (this.license == null) {
            this.license = LicenseKeyProvider.Singleton.createFreeKey();
         }
      } catch (final IOException e) {
         // A read error replaces any current license with a free key and leaves msg null.
         this.license = LicenseKeyProvider.Singleton.createKey(ActivationKeyType.FREE, null, MachineIdentity.getInstance().getComputerKey(),
               (byte) 0);
      }
      return msg;
   }

   /**
    * @return the name of the license type.
    */
   public final String getLicenseTypeStr() {
      // A null license is reported as INVALID_KEY.
      final ActivationKeyType keytype = this.license != null ? this.license.getType() : ActivationKeyType.INVALID_KEY;
      final String licenseType;
      switch (keytype) {
         case FREE:
         case PRO_NODELOCKED:
         case TEAM_FLOAT:
         case EXPERT_FLOAT:
         case TRIAL:
         case EXPERT_NODELOCKED:
            licenseType = keytype.toString();
            break;
         case INVALID_KEY:
         case TEAM_SGLM:
         case EXPERT_SGLM:
         default:
            licenseType = ActivationKeyType.INVALID_KEY.toString();
            break;
      }
      return licenseType;
   }

   /**
    * Get current status of the license.
    * @return the current status of the license.
    */
   public final ActivationKeyType getLicenseType() {
      return this.license != null ? this.license.getType() : ActivationKeyType.INVALID_KEY;
   }

   /**
    * Update the Product ActivationKey if the format is valid.
    * @param _keyOrServer
    *           activationKey or ServerAddress
    * @param _persistChanges
    *           if true the key or server address is saved
    * @return
    *         <code>null</code> if validation passed, otherwise the error.
    * @throws ReqException
    *            if the user folder does not exist when saving.
    */
   private RuntimeError applyLicenseKey(final String _keyOrServer, final boolean _persistChanges) throws ReqException {
      // Null or empty input returns E24 and changes nothing.
      if (_keyOrServer != null && !_keyOrServer.isEmpty()) {
         // Backup previous info in case of error
         final LicenseKey backupDepl = this.license;
         // Values that parse as URLs are server addresses; anything else is scanned for a key
         // token.
         if (LicenseClient.isValidUrl(_keyOrServer)) {
            // Treat as a server address.
            this.licenseServerUrl = _keyOrServer.trim();
            if (!this.licenseServerUrl.startsWith("http")) {
               this.licenseServerUrl = "https://" + this.licenseServerUrl;
            }
            if (this.licenseServerUrl.endsWith("/")) {
               this.licenseServerUrl = this.licenseServerUrl.substring(0, this.licenseServerUrl.length() - 1);
            }
            final LicenseKey key = LicenseKeyProvider.Singleton.fetchFromServer(this.licenseServerUrl);
            // On fetch failure the new server address is kept while license keeps its previous
            // value.
            if (key == null) {
               final RuntimeError res = LicenseKeyProvider.Singleton.lastError();
               return res;
            }
            this.license = key;
            final ActivationKeyType keytype = this.license.getType();
            if (keytype == ActivationKeyType.INVALID_KEY) {
               this.license = backupDepl;
               return RuntimeError.E27;
            } else if (_persistChanges) {
               if (!saveLicenseKey(this.licenseServerUrl)) {
                  return RuntimeError.E19;
               }
            }
         } else {
            // Before switching to a local key, any floating license held from the previous server
            // is released, unless the network is locked. Clearing the URL stops later checks from
            // treating the license as floating.
            if (!ConnectionHelper.isNetworkLocked()) {
               if ((this.license != null) && (this.licenseServerUrl != null) && LicenseClient.isValidUrl(this.licenseServerUrl)) {
                  LicenseClient.deactivate(this.license, this.licenseServerUrl); // Actually releasing previous floating server
               }
            }
            this.licenseServerUrl = null;

            // Lets a pasted line such as "license_key=KEY" still yield the key token.
            final String keyToUse = findValidKeyToken(_keyOrServer);

            if (keyToUse == null || keyToUse.isEmpty()) {
               return RuntimeError.E24;
            }
            this.license = LicenseKeyProvider.Singleton.parseKey(keyToUse);
            final ActivationKeyType keytype = this.license.getType();
            // Floating types are only accepted through a server address; such a key pasted
            // directly is rejected with E24.
            if ((keytype == ActivationKeyType.TEAM_FLOAT) || (keytype == ActivationKeyType.EXPERT_FLOAT)) {
               this.license = backupDepl;
               return RuntimeError.E24;
            } else if (_persistChanges) {
               if (!saveLicenseKey(keyToUse)) {
                  return RuntimeError.E19;
               }
            }
         }
      } else {
         return RuntimeError.E24;
      }
      return null;
   }

   /**
    * 
    * @param _keyOrServer
    *           activationKey or serverAddress
    * @return
    *         <code>true</code> if persistence was successful.
    * @throws ReqException
    *            if the user folder does not exist.
    */
   private static boolean saveLicenseKey(final String _keyOrServer) throws ReqException {
      final File licenceProperties = AppPreferences.preferenceFile(LicenseManager.LICENSE_KEY_PROPERTY);
      // Checked first so a missing folder is reported as E02 instead of a plain write failure.
      if (!AppPreferences.userFolder().exists()) {
         throw new ReqException(RuntimeError.E02, AppPreferences.userFolder().toString());
      }
      // Overwrites the file with a single key=value line under the same property loadLicenseFile
      // reads.
      try (
            final FileOutputStream fos = new FileOutputStream(licenceProperties, false);
            OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            BufferedWriter bw = new BufferedWriter(osw);
           ) {
         final String content = LicenseManager.LICENSE_KEY_PROPERTY + "=" + _keyOrServer;
         bw.write(content);
      } catch (final IOException e) {
         return false;
      }
      return true;
   }

   /**
    * Do initialization task and display dialog forcing user to use correct license
    * to execute the application.
    * @param allowUserInput
    *           if true the user is asked interactively.
    * @return true if license is valid
    * @throws ReqException
    *            if the license key cannot be saved.
    */
   public final boolean onStart(final boolean allowUserInput) throws ReqException {
      // Cleared so isAuthorized rereads the license file instead of reapplying a command-line
      // value.
      this.fromCommandLine = false;
      final File licenceProperties = AppPreferences.preferenceFile(LicenseManager.LICENSE_KEY_PROPERTY);

      String[] options;
      String message;
      String detailedCause;
      RuntimeError msg = null;
      LicenseStatus status;
      // With no license file a free key is used without writing one; the file only appears once a
      // key is saved.
      if (!licenceProperties.exists()) {
         // First install.
         this.license = LicenseKeyProvider.Singleton.createKey(ActivationKeyType.FREE, "", MachineIdentity.getInstance().getComputerKey(),
               (byte) 0);
         status = LicenseStatus.VALID;
      } else {
         msg = loadLicenseFile(licenceProperties, false);
         status = computeStatus();
      }
      // Headless runs accept a trial silently; interactively the trial dialog still appears so the
      // user can choose.
      if ((status == LicenseStatus.VALID) || ((!allowUserInput) && (status == LicenseStatus.VALID_TRIAL))) {
         return true; // Nothing to do
      } else { // Different combinations
         if (status == LicenseStatus.VALID_TRIAL) {
            options = new String[] { LicenseManager.freeTrialLabel, LicenseManager.buyKeyLabel, LicenseManager.updateKeyLabel,
                  LicenseManager.supportLabel, LicenseManager.exitLabel };
            final DateFormat dateForm = DateFormat.getDateInstance();
            message = String.format(I18N.of("LicenseManager.TRIAL_MESSAGE"), dateForm.format(getValidUntil()));
         } else if (this.licenseServerUrl != null) {
            // Explain problem with the license server.
            options = new String[] { LicenseManager.updateKeyLabel, LicenseManager.exitLabel };
            // An error from loading takes precedence over the computed status.
            detailedCause = msg != null ? I18N.getErrorDescription(msg) : status.getMessage();
            message = detailedCause + "\nURL: " + this.licenseServerUrl;
         } else {
            // user can type a key
            options = new String[] { LicenseManager.buyKeyLabel, LicenseManager.updateKeyLabel, LicenseManager.supportLabel, LicenseManager.exitLabel };
            message = String.format(I18N.of("LicenseManager.LICENSE_ERROR"), status.getMessage());
         }

         if (!allowUserInput) {
            // Headless mode
            System.err.println(message);
            return false;
         }

         ImageIcon icon = null;
         final URL icon_URL = LicenseManager.class.getResource("/icons/key-icon.png");
         if (icon_URL != null) {
            icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(icon_URL));
         }

         // The title shows the computer key so the user can quote it; updateKeyLabel is
         // preselected.
         final int n = JOptionPane.showOptionDialog(null, message, String.format(I18N.of("LicenseManager.TITLE"), MachineIdentity.getInstance().getComputerKey()),
               JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, icon, options, updateKeyLabel);
         // A negative result means the dialog was closed without choosing.
         if (n < 0) {
            // Cancel
            return false;
         } else if (options[n].equals(LicenseManager.freeTrialLabel)) {
            return true;
         } else if (options[n].equals(LicenseManager.updateKeyLabel)) {
            // Reopens key entry until the license authorizes; cancelling the input returns false.
            do {
               if (!hiManualUpdateLicense()) {
                  return false;
               }
            } while (!isAuthorized());
            return true; // if license is ok
         } else if (options[n].equals(LicenseManager.buyKeyLabel)) {
            final String url = String.format("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=PRO_BUTTON_ID&on0=COMPUTER KEY&os0=%s&image_url=%s&no_shipping=1&item_name=%s",
                  MachineIdentity.getInstance().getComputerKey(), "https://www.vendor.example/wp-content/uploads/logo-391x102-filled.png",
                  String.format(I18N.of("IoWeb.PRO_MAINT_ITEM"), ApplicationInfoImpl.runtimeGetApplicationNameAndVersion()));
            // Buying or contacting support does not validate the license, so these fall through to
            // return false.
            OsHelper.openPage(url);
         } else if (options[n].equals(LicenseManager.supportLabel)) {
            ContactLauncher.openContactPage(I18N.of("common.ACTIVATION_KEY"), I18N.of("LicenseManager.GETKEYTEXT"));
         } else if (!options[n].equals(LicenseManager.exitLabel)) {
            assert false;
         }
      }
      return false; // License is not validated in this case.
   }

   /**
    * Start with a license key or server address given on the command line.
    * @param licenseKeyOrServer
    *           the cli argument.
    * @return true if fetch could be done successfully
    * @throws ReqException
    *            if error happen when dealing with license server.
    */
   public final boolean startWithLicense(final String licenseKeyOrServer) throws ReqException {
      this.fromCommandLine = true;
      // "FREE" in any letter case selects the free license without a server and skips status
      // checks.
      if ("FREE".equalsIgnoreCase(licenseKeyOrServer.trim())) {
         // Free version.
         this.licenseServerUrl = null;
         this.license = LicenseKeyProvider.Singleton.createKey(ActivationKeyType.FREE, "", MachineIdentity.getInstance().getComputerKey(), (byte) 0);
         return true;
      } else {
         final RuntimeError rt = applyLicenseKey(licenseKeyOrServer.trim(), false);
         final LicenseStatus status = computeStatus();
         // Success needs both an accepted value and a resulting status of VALID or VALID_TRIAL.
         final boolean status3 = rt == null && ((status == LicenseStatus.VALID) || (status == LicenseStatus.VALID_TRIAL));
         if (!status3) {
            // Releases a floating license taken by applyLicenseKey and sets license to null.
            onExit(); // Release the server use
            System.err.println(rt == null ? status.getMessage() : I18N.getErrorDescription(rt));
         }
         return status3;
      }
   }

   /**
    * Propose to buy a support key.
    * @return always false.
    */
   public final boolean hiAskForSupportKey() {
      String message;
      String[] options;

      options = new String[] { LicenseManager.buyKeyLabel, LicenseManager.exitLabel };
      message = I18N.of("LicenseManager.0PRO");

      ImageIcon icon = null;
      final URL icon_URL = LicenseManager.class.getResource("/icons/key-icon.png");
      if (icon_URL != null) {
         icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(icon_URL));
      }

      final int n = JOptionPane.showOptionDialog(null, message, I18N.of("LicenseManager.1"), JOptionPane.YES_NO_OPTION,
            JOptionPane.PLAIN_MESSAGE, icon, options, LicenseManager.buyKeyLabel);
      // Every path returns false; buying only opens the purchase page.
      if (n < 0) {
         // Cancel
         return false;
      } else if (options[n].equals(LicenseManager.exitLabel)) {
         return false;
      } else if (options[n].equals(LicenseManager.buyKeyLabel)) {
         final String coreUrl = "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=MAINTENANCE_BUTTON_ID&on0=COMPUTER KEY&os0=%s&on1=LICENSE KEY&os1=%s&image_url=%s&no_shipping=1&item_name=%s";
         // The current activation key is passed along, or an empty string when there is none.
         final String url = String.format(coreUrl, MachineIdentity.getInstance().getComputerKey(), LicenseManager.instance().getActivationKey(),
               "https://www.vendor.example/wp-content/uploads/logo-391x102-filled.png", String.format(I18N.of("IoWeb.MAINTENANCE_ITEM"), ApplicationInfoImpl.runtimeGetApplicationNameAndVersion()));
         OsHelper.openPage(url);
         return false;
      }
      return false;
   }

   /**
    * Open a dialog to enter a license key.
    * @return false if the user cancelled the dialog.
    * @throws ReqException
    *            if the key cannot be saved.
    */
   public final boolean hiManualUpdateLicense() throws ReqException {
      // The current status is shown so the user sees why the license failed.
      final LicenseStatus status = computeStatus();
      final String title = String.format(I18N.of("LicenseManager.TITLE"), MachineIdentity.getInstance().getComputerKey());
      final String message = String.format(I18N.of("LicenseManager.ENTER_LICENSE"), getActivationKey(), status.getMessage());
      final Object res = JOptionPane.showInputDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE, null, null, "");
      if (res == null) {
         return false;
      } else {
         // Key was added.
         final RuntimeError msg = applyLicenseKey((String) res, true);
         if (msg != null) {
            UserDisplay.error(msg);
         }
      }
      return true;
   }

   /**
    * @param _input
    *           the row to scan for the first valid ActivationKey token.
    * @return the first token that parses as a valid key, or null.
    */
   private static String findValidKeyToken(final String _input) {
      // Splits on space, '=' and ':' so "license_key=KEY" or "Key: KEY" works. The first token
      // that parses wins, and empty tokens from adjacent separators are also tried.
      final String regx = "[ =:]";
      final String[] split = _input.split(regx);
      for (final String str : split) {
         final LicenseKey key = LicenseKeyProvider.Singleton.parseKey(str);
         if (key.getType() != ActivationKeyType.INVALID_KEY) {
            return str;
         }
      }
      return null;
   }

   /**
    * @return in case of license expired, download link
    */
   public final String getDownloadUrl() {
      String retVal;
      // license must be non-null here.
      switch (this.license.getType()) {
         case FREE:
         case INVALID_KEY:
            retVal = "https://www.vendor.example/download";
            break;
         case PRO_NODELOCKED:
         case TEAM_FLOAT:
         case EXPERT_FLOAT:
         case TRIAL:
         case EXPERT_NODELOCKED:
            retVal = "https://www.vendor.example/download-pro";
            break;
         case TEAM_SGLM:
         case EXPERT_SGLM:
         default:
            assert false;
            // SGLM types have no download page: null, and an assertion failure under -ea.
            retVal = null;
            break;
      }
      return retVal;
   }

   /**
    * @return the information about the license code.
    */
   public final String getHtmlLicenseInformation() {
      if (this.license == null) {
         return "";
      }
      final String computerId = MachineIdentity.getInstance().getComputerKey();
      final String sessionId = MachineIdentity.getInstance().getSessionKey();
      final String type = getLicenseTypeStr();
      final String statusMessage = computeStatus().getMessage();
      final String until = getValidUntil() != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(getValidUntil()) : "-";
      // The license owner is shown as the activation key.
      final String aKey = this.license.getOwner() != null ? this.license.getOwner() : "-";

      final StringBuilder sb = new StringBuilder("<html>");
      sb.append("&nbsp;").append(I18N.of("common.STATUS")).append(": ").append(statusMessage).append("<br>");
      sb.append("&nbsp;").append(I18N.of("DialogAbout.ComputerID")).append(": ").append(computerId).append("<br>");
      sb.append("&nbsp;").append(I18N.of("DialogAbout.SessionID")).append(": ").append(sessionId).append("<br>");
      sb.append("&nbsp;").append(I18N.of("common.TYPE")).append(": ").append(type).append("<br>");
      switch (this.license.getType()) {
         case TEAM_FLOAT:
         case EXPERT_FLOAT:
            sb.append("&nbsp;").append(I18N.of("DialogAbout.LicenseServer")).append(": ").append(this.licenseServerUrl).append("<br>");
            break;
         case FREE:
            sb.append("&nbsp;").append(I18N.of("DialogAbout.LicenseValidity")).append(": ").append(LicenseManager.unlimitedLabel).append("<br>");
            break;
         case PRO_NODELOCKED:
         case EXPERT_NODELOCKED:
            sb.append("&nbsp;").append(I18N.of("common.ACTIVATION_KEY")).append(": ").append(aKey).append("<br>");
            sb.append("&nbsp;").append(I18N.of("DialogAbout.LicenseValidity")).append(": ").append(LicenseManager.unlimitedLabel).append("<br>");
            break;
         case TRIAL:
            sb.append("&nbsp;").append(I18N.of("DialogAbout.LicenseValidity")).append(": ").append(until).append("<br>");
            break;
         case INVALID_KEY:
         case TEAM_SGLM:
         case EXPERT_SGLM:
         default:
            sb.append(I18N.of("DialogAbout.L07")).append("<br>");
            break;
      }
      sb.append("</html>");
      return sb.toString();
   }

   /**
    * @return the support information about maintenance next date.
    */
   public final String getHtmlSupportInformation() {
      if (this.license == null) {
         return "";
      }
      final String maintenanceUntil = getSupportUntil() != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(getSupportUntil()) : "-";

      final StringBuilder sb = new StringBuilder("<html>");
      switch (this.license.getType()) {
         // FREE shares the maximum-version line; getSupportUntil is null for it, so "-" is shown.
         case FREE:
            // nobreak
         case EXPERT_NODELOCKED:
         case PRO_NODELOCKED:
         case EXPERT_FLOAT:
         case TEAM_FLOAT:
            sb.append("&nbsp;").append(I18N.of("DialogAbout.LicenseMaxVersion")).append(": ").append(maintenanceUntil).append("<br>");
            break;
         case TRIAL:
            sb.append("&nbsp;").append(I18N.of("DialogAbout.LicenseValidity")).append(": ").append(maintenanceUntil).append("<br>");
            break;
         case INVALID_KEY:
         case TEAM_SGLM:
         case EXPERT_SGLM:
         default:
            sb.append(I18N.of("DialogAbout.L07")).append("<br>");
            break;
      }
      sb.append("</html>");
      return sb.toString();
   }

   /**
    * In case of no match with isAuthorized. if invalid indicate why.
    * @return unauthorized license information
    */
   public final String getUnauthorizedError() {
      return computeStatus().getMessage();
   }

   /**
    * @return true if switch to pro is visible in menu bar.
    */
   public final boolean isSwitchProVisible() {
      // license must be non-null here.
      return this.license.getType() == ActivationKeyType.FREE;
   }

   /**
    * @return the maximum validity date, null if infinite date.
    */
   private Date getValidUntil() {
      switch (this.license.getType()) {
         case EXPERT_NODELOCKED:
         case PRO_NODELOCKED:
         case FREE:
            return null;
         case EXPERT_FLOAT:
         case TEAM_FLOAT:
            final long start = this.license.getIssuedAt();
            final long hours = this.license.getFlags();
            // Issue time is in seconds and flags are hours. For example, issued at 1000000 s with
            // flags 24 gives 1000000 + 86400 = 1086400 s, returned as Date(1086400000).
            final long millis = start + (hours * 60L * 60L); // in sec
            return new Date(millis * 1000L); // return in millisecond
         case TRIAL:
            // For trials, validity and support share getExpiresOn, so both checks use the same
            // date.
            return this.license.getExpiresOn();
         case INVALID_KEY:
         case TEAM_SGLM:
         case EXPERT_SGLM:
         default:
            return null; // License not satisfied
      }
   }

   /**
    * @return the maximum maintenance date or limit date of the trial.
    */
   private Date getSupportUntil() {
      switch (this.license.getType()) {
         case FREE:
            return null;
         case EXPERT_NODELOCKED:
         case PRO_NODELOCKED:
         case EXPERT_FLOAT:
         case TEAM_FLOAT:
         case TRIAL:
            return this.license.getExpiresOn();
         case INVALID_KEY:
         case TEAM_SGLM:
         case EXPERT_SGLM:
         default:
            return null; // License not satisfied
      }
   }

   /**
    * Activation Key to use in purchases.
    * @return activation key or an empty string.
    */
   public final String getActivationKey() {
      if (this.license != null && this.license.getOwner() != null) {
         return this.license.getOwner();
      } else {
         return "";
      }
   }

   /**
    * Release the floating license, if any, and forget the current license.
    */
   public final void onExit() {
      // Release is skipped while the network is locked. license is cleared either way, and methods
      // that dereference it need a new license first.
      if (!ConnectionHelper.isNetworkLocked()) {
         if ((this.license != null) && (this.licenseServerUrl != null) && LicenseClient.isValidUrl(this.licenseServerUrl)) {
            LicenseClient.deactivate(this.license, this.licenseServerUrl);
         }
      }
      this.license = null;
   }
}
