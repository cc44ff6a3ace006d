/*
 * Counts application starts and, on every fifth count unless the disable_statistics preference is
 * set, posts usage data as encoded form fields to an online form. The data is version, start
 * count, engine checksum, country, application state and used features, and the preference
 * counters are reset afterwards.
 */
package com.lanreren.core;

import com.privilix.sglde.SgldeEngine;
import com.privilix.util.network.ConnectionHelper;
import com.lanreren.licensing.AppState;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends usage statistics to the Web
 */

public class StatisticsReporter {

	private static Logger log = LoggerFactory.getLogger(StatisticsReporter.class);

	/**
	 * Counts the start and, every fifth start unless statistics are disabled,
	 * posts usage statistics to an online form.
	 * 
	 * @return false when sending failed
	 */
	public static boolean sendUsageStatistics() {
		HttpURLConnection connection = null;

		try {
			Preferences prefs = Preferences.getInstance();
			// The value returned by incrementCount drives the schedule: counts 5 and 10 send,
			// counts 6 through 9 do not.
			int nbStarts = Preferences.getInstance().incrementCount();
			if (!prefs.getBoolean("disable_statistics")
					&& (nbStarts % 5 == 0)) {
				log.error("Starts registering statistics");

				String usedFeatures = Preferences.getInstance().addFeature(
						null);

				// Send data
				String urlParameters = String
						.format("entry.1282111922=%s&entry.1977729814=%s&entry.1514317295=%s&entry.1971213450=%s&entry.618078272=%s&entry.1243700816=%s&submit=Submit",
								AppInfo.getVersion(), Integer.toString(nbStarts),
								SgldeEngine.getInstance().getChecksum(), Locale
										.getDefault().getDisplayCountry(),
								AppState.getInstance().getStateInfo(), usedFeatures);

				URL url = new URL(
						"https://docs.google.com/forms/d/FORM_ID/formResponse");
				connection = ConnectionHelper.openConnection(url);
				connection.setRequestMethod("GET");

				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setUseCaches(false);
				connection.setDoInput(true);
				// Output must be enabled before getOutputStream is called; the encoded parameters
				// are then written as the request body.
				connection.setDoOutput(true);

				DataOutputStream wr = new DataOutputStream(
						connection.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();

				// Reading the response makes the request complete, and an error status throws
				// IOException here. Counters are therefore reset only after a successful
				// submission.
				connection.getInputStream();

				Preferences.getInstance().resetCounters();
				log.error("End registering statistics");
			}
			// Preferences are saved on both the sending and non-sending paths, but this step is
			// skipped when an exception leaves the try block.
			prefs.save();

		} catch (MalformedURLException e1) {
			log.error("Fails registering statistics : " + e1.toString());

			// Failures return false; the finally block still disconnects the connection.
			return false;
		} catch (IOException e) {
			log.error("Fails opening connexion : " + e.toString());

			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();

			}

		}
		return true;
	}
}
