/*
 * Opens the support contact form in the browser with a prefilled query string. The query carries
 * the user name, subject, body, computer ID, license holder, country and the name and version from
 * AppInfo, while mail and company are sent empty. The method returns whatever OsHelper.openPage
 * reports.
 */
package com.lanreren.app;

import com.privilix.sglde.LicenseEngine;
import com.lanreren.core.feature.LicenseManager;
import com.lanreren.util.helpers.OsHelper;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Contact page (support) on the website
 */
public final class ContactPage {

    public static boolean openContactPage(final String subject, final String body) {

        // A null holder is sent as "FREE".
        String licenseKey = LicenseManager.getInstance().getLicenseHolder();
        String contactUrl = String.format("https://vendor.example/contact/?user_name=%s&"
                        + "subject=%s&mail=%s&company=%s&message=%s&"
                        + "computerid=%s&licensekey=%s&country=%s&"
                        + "version=%s",
                encode(System.getProperty("user.name")),
                encode(subject),
                "", // Empty mail
                "", // Empty company
                encode(body),
                LicenseEngine.getInstance().getComputerId(),
                // Use a default value if the license is not available
                encode(licenseKey != null ? licenseKey : "FREE"),
                encode(Locale.getDefault().getDisplayCountry()),
                encode(AppInfo.getNameAndVersion()));

        return OsHelper.openPage(contactUrl);

    }

    /**
     * String.valueOf turns null into the text "null", so encoding never fails on a missing value.
     * Form encoding gives "a b&c" as "a+b%26c".
     */
    private static String encode(final String value) {
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

}
