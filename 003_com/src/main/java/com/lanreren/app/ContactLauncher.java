package com.lanreren.app;

import com.privilix.sglde.MachineIdentity;
import com.lanreren.app.license.LicenseManager;

public final class ContactLauncher {
  /**
   * Open contact page inside web browser.
   */
  public static boolean openContactPage(String subject, String message) {
    String key = LicenseManager.instance().getActivationKey();
    if (key == null)
      key = "FREE";
    String email = "";
    String company = "";
    String url = String.format("https://vendor.example/contact/?user_name=%s"
            + "&subject=%s&mail=%s&company=%s&message=%s"
            + "&computerid=%s&licensekey=%s&country=%s&version=%s",
        System.getProperty("user.name"),
        subject,
        email,
        company,
        message,
        MachineIdentity.getInstance().getComputerId(),
        key,
        java.util.Locale.getDefault().getDisplayCountry(),
        ApplicationInfoImpl.runtimeGetApplicationNameAndVersion());

    return com.lanreren.util.helpers.OsHelper.openPage(url);
  }

}
