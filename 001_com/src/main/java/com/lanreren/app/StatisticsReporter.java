/*
 * Counts application uses and sends a usage record on every fifth use, unless the
 * disable_statistics preference is set. The record holds the app version, use count, computer id,
 * display country, license type name and recorded features, sent as form-encoded parameters to a
 * web form. After a send, preferences are reset. Preferences are then saved and the method returns
 * true. A malformed URL or I/O failure is logged and returns false, and preferences are not saved.
 */
package com.lanreren.app;

import com.privilix.sglde.LicenseEngine;
import com.lanreren.core.feature.LicenseManager;
import com.lanreren.util.helpers.ConnectionHelper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Send statistics every 5 uses 
 */
public class StatisticsReporter {

	private static Logger log = LoggerFactory.getLogger(StatisticsReporter.class);

	public static boolean registerStatistics() {

		HttpURLConnection con = null;
		try {
			// The counter is incremented before the check, so uses 5, 10, 15 and so on trigger a
			// send.
			int useCount = AppPreferences.getInstance().incrementUseCount();

			if (!AppPreferences.getInstance().getBoolean("disable_statistics")
			        && useCount % 5 == 0) {

				log.error("Starts registering statistics");

				String features = AppPreferences.getInstance().recordFeature(null);

				String param = String.format("entry.1282111922=%s&entry.1977729814=%s&entry.1514317295=%s&entry.1971213450=%s&entry.618078272=%s&entry.1243700816=%s&submit=Submit",
				                                AppInfo.getVersion(), Integer.toString(useCount), LicenseEngine.getInstance().getComputerId(),
				                                Locale.getDefault().getDisplayCountry(), LicenseManager.getInstance().getLicenseTypeName(), features);

				URL url = new URL("https://docs.google.com/forms/d/FORM_ID/formResponse");
				con = ConnectionHelper.openConnection(url);
				con.setRequestMethod("GET");
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				con.setUseCaches(false);
				con.setDoInput(true);
				con.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				wr.writeBytes(param);
				wr.flush();
				wr.close();
				// Reading the response makes the request go out; an HTTP error status makes this
				// throw IOException, which skips the reset and the save.
				con.getInputStream();

				AppPreferences.getInstance().resetPreferences();

				log.error("End registering statistics");
			}
			// This also runs when nothing was sent, so the incremented use count is saved each
			// time.
			AppPreferences.getInstance().save();
			return true;
		} catch (MalformedURLException e) {
			log.error("Fails registering statistics : " + e.toString());
		} catch (IOException e) {
			log.error("Fails opening connexion : " + e.toString());
		} finally {
			// Runs on success and failure alike, and only if a connection was opened.
			if (con != null) {
				con.disconnect();
			}
		}
		return false;
	}
}
