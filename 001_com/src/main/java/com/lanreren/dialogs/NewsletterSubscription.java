/*
 * Asks a user who lacks the Support feature for an email address, but only on every 50th opening,
 * and validates the answer in a loop. A valid address is sent as a form-encoded subscription
 * request over HTTP, and the outcome is recorded in AppPreferences. The stored user_email value is
 * what stops later prompts, whether it holds a real address or the skip marker.
 */
package com.lanreren.dialogs;

import com.lanreren.app.AppPreferences;
import com.lanreren.core.feature.Feature;
import com.lanreren.core.messages.Messages;
import com.lanreren.error.ErrorCode;
import com.lanreren.util.EmailStatus;
import com.lanreren.util.EmailValidator;
import com.lanreren.util.helpers.ConnectionHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NewsletterSubscription {

	private static Logger log = LoggerFactory.getLogger(NewsletterSubscription.class);
	
	private NewsletterSubscription() {
		// prevent instanciation
	}
	
	public static void promptAndSubscribe() {
		// Support users are never asked, and their open count is not incremented.
		if (Feature.Support.isAvailable()) {
			return;
		}
		int openedCount;
		openedCount = AppPreferences.getInstance().incrementOpenedCount();
		// Only every 50th opening continues, for example counts 50 and 100; the count is
		// incremented before this check.
		if (openedCount % 50 != 0) {
			return;
		}
		String email;
		email = AppPreferences.getInstance().getString("user_email");
		// Any stored non-empty value, including the skip marker, ends the prompting for good.
		if (email != null && !email.isEmpty()) {
			log.info("email already registered {}", email);
			return;
		}
		// check if result is ok
		EmailStatus emailCheckResult = EmailValidator.validateEmailDomain(email);
		// The first check runs on the null or empty stored value; each status other than VALID
		// shows the prompt again with a matching error text, which is empty for NO_VALUE.
		while (emailCheckResult != EmailStatus.VALID) {
			log.info("email error {}", emailCheckResult);
			// build error message
			String errorMessage = "";
			switch (emailCheckResult) {
			case NO_VALUE:
				errorMessage = "";
				break;
			case SKIP:
				// SKIP stores the skip marker as the email and returns without contacting the
				// server.
				AppPreferences.getInstance().setProperty("user_email", EmailStatus.SKIP.toString());
				AppPreferences.getInstance().save();
				return;
			case UNABLE_TO_REACH_EMAIL_SERVER:
				errorMessage = ErrorCode.E28.getMessage();
				break;
			case WRONG_SYNTAX:
				errorMessage = ErrorCode.E29.getMessage();
				break;
			default:
				assert false;
				break;
			}
			// prompt
			email = JOptionPane.showInputDialog(null,
					String.format(
							Messages.lookup("DialogAskEmail.MESSAGE_ENTER_EMAIL"),
							EmailStatus.SKIP.toString(), errorMessage
					),
					Messages.lookup("common.EMAIL"),
					JOptionPane.QUESTION_MESSAGE
			);
			// Cancelling returns without saving, so the user is asked again at the next multiple
			// of 50.
			if (email == null) {
				return;
			}
			emailCheckResult = EmailValidator.validateEmailDomain(email);
		}

		int responseCode = 0;
		try {
			String request;
			final URL url = new URL("https://vendor.example/wp-admin/admin-ajax.php");
			final HttpURLConnection connection = ConnectionHelper.openConnection(url);
			connection.setRequestMethod("POST");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			final DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			// The address is URL-encoded as UTF-8 and placed in the form body, and all other
			// fields are fixed.
			request = "action=wysija_ajax&controller=subscribers&ajaxurl=https://vendor.example/wp-admin/admin-ajax.php&is_rtl="
					+ "&task=save&formid=form-wysija-15&data%5B0%5D%5Bname%5D=wysija%5Buser%5D%5Bemail%5D&data%5B0%5D%5Bvalue%5D="
					+ URLEncoder.encode(String.valueOf(email), StandardCharsets.UTF_8)
					+ "&data%5B1%5D%5Bname%5D=wysija%5Buser%5D%5Babs%5D%5Bemail%5D&data%5B1%5D%5Bvalue%5D=&data%5B2%5D%5Bname%5D=form_id&data%5B2%5D%5Bvalue%5D=1&data%5B3%5D%5Bname%5D=action&data%5B3%5D%5Bvalue%5D=save&data%5B4%5D%5Bname%5D=controller&data%5B4%5D%5Bvalue%5D=subscribers&data%5B5%5D%5Bname%5D=wysija-page&data%5B5%5D%5Bvalue%5D=1&data%5B6%5D%5Bname%5D=wysija%5Buser_list%5D%5Blist_ids%5D&data%5B6%5D%5Bvalue%5D=3";
			wr.writeBytes(request);
			responseCode = connection.getResponseCode();
			wr.close();
		} catch (IOException e) {
			// Any I/O failure is treated like a response other than 200.
			responseCode = 0;
		}

		// inform of result
		if (responseCode != 200) {
			JOptionPane.showMessageDialog(null, ErrorCode.E30.getMessage(), Messages.lookup("common.WARNING"), JOptionPane.WARNING_MESSAGE);
		}

		// The address is stored even after a failed request, so no later attempt is made.
		AppPreferences.getInstance().setProperty("user_email", email);
		AppPreferences.getInstance().save();
		return;
	}

}
