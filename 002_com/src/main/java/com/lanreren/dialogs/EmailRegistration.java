/*
 * Asks the user for an email address on every fiftieth call unless the Support feature is
 * available or an address is already stored, validates each answer in a loop, posts it as a
 * form-encoded request and stores it in the preferences. The dialogs are modal, so the call blocks
 * its caller until the user answers, skips or cancels.
 */
package com.lanreren.dialogs;

import com.privilix.util.network.ConnectionHelper;
import com.lanreren.core.Preferences;
import com.lanreren.core.coverage.Messages;
import com.lanreren.error.ErrorCode;
import com.lanreren.licensing.ProductFeature;
import com.lanreren.util.EmailStatus;
import com.lanreren.util.EmailValidator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * email registration
 */
public final class EmailRegistration {

    private static Logger logger = LoggerFactory.getLogger(EmailRegistration.class);

    /**
     * Static-only helper, never instantiated.
     */
    private EmailRegistration() {
    }

    public static void registerEmail() {
        if (ProductFeature.Support.isAvailable()) {
            return;
        }

        // The counter advances on every call that passes the feature check, even when no prompt
        // follows.
        var opened = Preferences.getInstance().incrementOpened();

        // check if popup to be shown
        var mod = 50;
        // Only multiples of 50 continue: a returned count of 100 prompts, while 101 returns at
        // once.
        if (opened % mod != 0) {
            return;
        }

        // get stored email
        var email = Preferences.getInstance().getString("user_email");
        // Any non-empty stored value ends the method, including the skip token written below, so a
        // user who skipped is not asked again.
        if (email != null && !email.isEmpty()) {
            logger.info("email already registered {}", email);
            return;
        }

        // The email is null or empty here, so the first status comes from validating an absent
        // value.
        var status = EmailValidator.validateEmail(email);
        while (status != EmailStatus.VALID) {
            logger.info("email error {}", status);
            var reason = "";
            switch (status) {
                case NO_VALUE:
                    reason = "";
                    break;
                case SKIP:
                    // The skip token is stored as the address, which the non-empty check above
                    // then treats as registered.
                    Preferences.getInstance().setProperty("user_email", EmailStatus.SKIP.toString());
                    Preferences.getInstance().save();
                    return;
                case WRONG_SYNTAX:
                    reason = ErrorCode.E29.getMessage();
                    break;
                case UNABLE_TO_REACH_EMAIL_SERVER:
                    reason = ErrorCode.E28.getMessage();
                    break;
                default:
                    assert false;
                    break;
            }

            // query email
            email = JOptionPane.showInputDialog(null, String.format(Messages.getString("DialogAskEmail.MESSAGE_ENTER_EMAIL"), EmailStatus.SKIP.toString(), reason), Messages.getString("common.EMAIL"), JOptionPane.QUESTION_MESSAGE);
            // Cancelling stores nothing, so the prompt returns at the next multiple of 50.
            if (email == null) { // cancel
                return;
            }

            // validate provided email
            status = EmailValidator.validateEmail(email);
        }

        var code = 0;
        // Any IOException while connecting, writing or reading the status leaves code at 0, so an
        // unreachable server also triggers the warning below.
        try {
            // register email
            var url = new URL("https://vendor.example/wp-admin/admin-ajax.php");
            var urlConnection = ConnectionHelper.openConnection(url);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            var os = new DataOutputStream(urlConnection.getOutputStream());

            var data = "action=wysija_ajax&controller=subscribers&ajaxurl=https://vendor.example/wp-admin/admin-ajax.php&is_rtl=&task=save&formid=form-wysija-15&data%5B0%5D%5Bname%5D=wysija%5Buser%5D%5Bemail%5D&data%5B0%5D%5Bvalue%5D="
                    + URLEncoder.encode(email, StandardCharsets.UTF_8)
                    + "&data%5B1%5D%5Bname%5D=wysija%5Buser%5D%5Babs%5D%5Bemail%5D&data%5B1%5D%5Bvalue%5D=&data%5B2%5D%5Bname%5D=form_id&data%5B2%5D%5Bvalue%5D=1&data%5B3%5D%5Bname%5D=action&data%5B3%5D%5Bvalue%5D=save&data%5B4%5D%5Bname%5D=controller&data%5B4%5D%5Bvalue%5D=subscribers&data%5B5%5D%5Bname%5D=wysija-page&data%5B5%5D%5Bvalue%5D=1&data%5B6%5D%5Bname%5D=wysija%5Buser_list%5D%5Blist_ids%5D&data%5B6%5D%5Bvalue%5D=3";
            // writeBytes keeps only the low eight bits of each char, which is enough because the
            // body is ASCII after encoding.
            os.writeBytes(data);

            code = urlConnection.getResponseCode();
            os.close();
        } catch (IOException e) {
            // registration server not reachable
            code = 0;
        }

        // warn if registration failed
        if (code != 200) {
            JOptionPane.showMessageDialog(null, ErrorCode.E30.getMessage(), Messages.getString("common.WARNING"), JOptionPane.WARNING_MESSAGE);
        }

        // save
        Preferences.getInstance().setProperty("user_email", email);
        // The address is saved whatever the response code, so a failed registration is not
        // retried.
        Preferences.getInstance().save();
    }
}
