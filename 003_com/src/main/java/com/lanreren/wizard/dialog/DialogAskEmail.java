/*
 * Now and then asks the user for an email address, sends it to a subscription form over HTTP, and
 * records it in the application preferences so the question is not asked again. Preferences decide
 * each step: a stored non-empty value ends the check early, and the address is stored once the
 * form post has been tried, whether or not the post succeeded.
 */
package com.lanreren.wizard.dialog;

import com.lanreren.app.AppPreferences;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.EmailValidator;
import com.lanreren.util.helpers.ConnectionHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DialogAskEmail {
	
	private static Logger logger = LoggerFactory.getLogger(DialogAskEmail.class);
	
	private DialogAskEmail() {
		super();
	}

	public static void askEmail() {
		
		if(LanrerenFeature.Support.isAllowed())
			return;
		// Each call raises the open counter, and the prompt goes ahead only when the returned
		// count is a multiple of 50, such as 50 or 100.
		if (AppPreferences.getInstance().incrementOpened() % 50 != 0)
			return;
		String userEmail = AppPreferences.getInstance().getString("user_email");
		// Any non-empty stored value stops the check here, including the skip token saved below.
		if (userEmail != null && !userEmail.isEmpty()) {
			logger.info("email already registered {}", userEmail);
			return;
		}
		
		// Checking the absent value gives the first status, and its message is shown with the
		// first prompt; the loop then checks each typed entry until one is VALID.
		EmailValidator.EmailCheckResult emailCheck = EmailValidator.check(userEmail);
		while (emailCheck != EmailValidator.EmailCheckResult.VALID) {
			logger.info("email error {}", emailCheck);
			String errorMessage = "";
			switch(emailCheck) {
				case UNABLE_TO_REACH_EMAIL_SERVER:
					errorMessage = I18N.getErrorDescription(RuntimeError.E28);
					break;
				case WRONG_SYNTAX:
					errorMessage = I18N.getErrorDescription(RuntimeError.E29);
					break;
				case NO_VALUE:
					errorMessage = "";
					break;
				case SKIP:
					// Typing the skip token stores it, so every later call returns at the
					// non-empty check.
					AppPreferences.getInstance().setProperty("user_email", EmailValidator.EmailCheckResult.SKIP.toString());
					AppPreferences.getInstance().save();
					return;
				default:
					assert(false);
					break;
			}
			userEmail = JOptionPane.showInputDialog(null, String.format(I18N.of("DialogAskEmail.MESSAGE_ENTER_EMAIL"), EmailValidator.EmailCheckResult.SKIP.toString(), errorMessage), I18N.of("common.EMAIL"), JOptionPane.QUESTION_MESSAGE);
			// Cancelling the dialog returns without saving anything, so the prompt comes back at
			// the next multiple of 50.
			if (userEmail == null)
				return;
			emailCheck = EmailValidator.check(userEmail);
		}
		
		int responseCode = 0;
		try {
			final HttpURLConnection con = ConnectionHelper.openConnection(7, URI.create("https://newsletter.example/wp-admin/admin-ajax.php").toURL());
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			DataOutputStream os = new DataOutputStream(con.getOutputStream());
			os.writeBytes("action=wysija_ajax&controller=subscribers&ajaxurl=https://newsletter.example/wp-admin/admin-ajax.php&is_rtl=&task=save&formid=form-wysija-15&data%5B0%5D%5Bname%5D=wysija%5Buser%5D%5Bemail%5D&data%5B0%5D%5Bvalue%5D="+URLEncoder.encode(userEmail, StandardCharsets.UTF_8)+"&data%5B1%5D%5Bname%5D=wysija%5Buser%5D%5Babs%5D%5Bemail%5D&data%5B1%5D%5Bvalue%5D=&data%5B2%5D%5Bname%5D=form_id&data%5B2%5D%5Bvalue%5D=1&data%5B3%5D%5Bname%5D=action&data%5B3%5D%5Bvalue%5D=save&data%5B4%5D%5Bname%5D=controller&data%5B4%5D%5Bvalue%5D=subscribers&data%5B5%5D%5Bname%5D=wysija-page&data%5B5%5D%5Bvalue%5D=1&data%5B6%5D%5Bname%5D=wysija%5Buser_list%5D%5Blist_ids%5D&data%5B6%5D%5Bvalue%5D=3");
			responseCode = con.getResponseCode();
			os.close();
		} catch (IOException e) {
			// Any IO failure is treated the same as a response other than 200.
			responseCode = 0;
		}
		if (responseCode != 200)
			JOptionPane.showMessageDialog(null, I18N.getErrorDescription(RuntimeError.E30), I18N.of("common.WARNING"), JOptionPane.WARNING_MESSAGE);
		
		// The address is stored even after a failed post, so the user is not asked again.
		AppPreferences.getInstance().setProperty("user_email", userEmail);
		AppPreferences.getInstance().save();
	}

	protected static void traceResponse(final HttpURLConnection con) {
		// Reads the whole response body and joins its lines with no separator, then logs it only
		// when debug logging is enabled.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8))){
			logger.debug("Sending 'POST' request to URL : {}", con.getURL());
			String inputLine;
			StringBuilder response = new StringBuilder();
			
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			if(logger.isDebugEnabled())
				logger.debug(response.toString());
		} catch (IOException e) {
			assert(false);
			e.printStackTrace();
		}
	}
}
