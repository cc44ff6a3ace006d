/*
 * Opens the vendor contact form in the browser with its query parameters prefilled. These are the
 * OS user name, subject, message, machine id, license key, default-locale country and application
 * name with version. Each value passes through enc before being formatted into the URL, and the
 * result of the page opening is returned.
 */
package com.lanreren.app;

import com.privilix.sglde.MachineIdentity;
import com.lanreren.app.license.LicenseManager;

public final class ContactLauncher {
  /**
   * Open contact page inside web browser.
   */
  public static boolean openContactPage(String subject, String message) {
    String key = LicenseManager.instance().getActivationKey();
    // Without an activation key the literal FREE is sent as the license key.
    if (key == null)
      key = "FREE";
    // Email and company are always sent as empty parameters.
    String email = "";
    String company = "";
    String url = String.format("https://vendor.example/contact/?user_name=%s"
            + "&subject=%s&mail=%s&company=%s&message=%s"
            + "&computerid=%s&licensekey=%s&country=%s&version=%s",
        enc(System.getProperty("user.name")),
        enc(subject),
        enc(email),
        enc(company),
        enc(message),
        enc(MachineIdentity.getInstance().getComputerId()),
        enc(key),
        enc(java.util.Locale.getDefault().getDisplayCountry()),
        enc(ApplicationInfoImpl.runtimeGetApplicationNameAndVersion()));

    return com.lanreren.util.helpers.OsHelper.openPage(url);
  }

  private static String enc(String s) {
    try {
      // String.valueOf turns null into the text "null" before encoding. UTF-8 is always supported
      // in Java, so the catch only returns the raw text as a fallback.
      return java.net.URLEncoder.encode(String.valueOf(s), "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      return String.valueOf(s);
    }
  }

}
