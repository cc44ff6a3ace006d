/*
 * Keeps the application's settings and usage counters as one shared Properties object, backed by a
 * file named "preference" in a LANREREN folder under the local application data directory.
 * getInstance builds it once, and the constructor either loads that file or seeds count with "0"
 * when no file exists. The typed getters turn missing or empty values into defaults.
 * incrementCount, incrementOpened and addFeature write to disk at once through save, while the
 * other setters only change memory.
 */
package com.lanreren.core;

import com.lanreren.data.appapi.ApplicationProperties;
import com.lanreren.util.helpers.OperatingSystemHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Reads and stores information in the "preferences file" on your computer.
 */
public final class Preferences extends Properties implements ApplicationProperties {

	private static Logger LOG = LoggerFactory.getLogger(Preferences.class);

	// ---------------------------------------------------------------------------
	//  Factory
	// ---------------------------------------------------------------------------

	private static Preferences inst;

	/**
	 * Creates the instance on the first call and returns that same one afterwards, so every caller
	 * shares one set of properties.
	 */
	public static Preferences getInstance() {
		if (inst == null)
			inst = new Preferences();
		return inst;
	}

	// ---------------------------------------------------------------------------
	//  Constructors
	// ---------------------------------------------------------------------------

	protected Preferences() {
		File file = getPreferenceFile("preference");
		try {
			// On a first run there is no file, so only count is seeded; a read failure is logged
			// and the object is still built.
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				load(fis);
				fis.close();
			}
			else {
				setProperty("count", "0");
			}
		}
		catch(IOException e) {
			LOG.error("Unable to open preference for reading {}", file.toString());
		}
	}

	// ---------------------------------------------------------------------------
	//  Methods
	// ---------------------------------------------------------------------------

	public final void save() {
		File file = getPreferenceFile("preference");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Writes every property, not only the counters, under a header of the application name
			// plus " use statistics". Failures are logged rather than thrown, so the caller cannot
			// tell whether the write happened.
			store(fos, AppInfo.getName() + " use statistics");
			fos.close();
		}
		catch(FileNotFoundException e) {
			LOG.error("Unable to open preference file for writing {}", file.toString());
		}
		catch(IOException e) {
			LOG.error("Unable to save preference file {}", file.toString());
		}
	}

	public final boolean getBoolean(String key) {
		String value = getProperty(key);
		// A missing or empty value gives false, and so does any text other than "true" in some
		// letter case.
		if (value == null || value.isEmpty()) return false;
		return Boolean.parseBoolean(value);
	}

	public final int getInt(String key) {
		String value = getProperty(key);
		// A missing or empty value gives 0, but non-numeric text makes parseInt throw
		// NumberFormatException.
		if (value == null || value.isEmpty()) return 0;
		return Integer.parseInt(value);
	}

	public final String getString(String key) {
		return getProperty(key);
	}

	private void setInt(String key, int value) {
		setProperty(key, Integer.toString(value));
	}

	public static File getPreferenceFile(String filename) {
		return new File(OperatingSystemHelper.getLocalAppData(), "LANREREN" + File.separatorChar + filename);
	}

	public static File getAppDataDir() {
		return new File(OperatingSystemHelper.getLocalAppData(), "LANREREN");
	}

	/**
	 *  Create a list of keys from this class which start with the given {@code prefix}.
	 *
	 * @param prefix Prefix to filter the keys
	 * @return Non-null list, possibly empty
	 */
	public final List<String> getKeyList(String prefix) {
		List<String> result = new ArrayList<>();
		// Keys that are not Strings are skipped, and an empty prefix matches every String key.
		for (Object object : keySet())
			if (object instanceof String && ((String) object).startsWith(prefix))
				result.add((String) object);
		return result;
	}

	/**
	 * Reset counters
	 */
	public final void resetCounters() {
		// Only count and features are cleared, not opened, and nothing is saved until save is
		// called.
		setInt("count", 0);
		setProperty("features", "");
	}

	/**
	 *
	 * @return The new value of the count parameter
	 */
	public final int incrementCount() {
		// Reads, adds one, stores and saves, so a stored count of 4 is 5 on disk before 5 is
		// returned.
		int count = getInt("count");
		count++;
		setInt("count", count);
		save();
		return count;
	}

	/**
	 * Increment the "opened" count.
	 *
	 * @return The new value of the opened parameter
	 */
	public final int incrementOpened() {
		int count = getInt("opened");
		count++;
		setInt("opened", count);
		save();
		return count;
	}

	/**
	 *
	 * @param feature
	 * @return The feature list
	 */
	public final String addFeature(String feature) {
		String list = getString("features");
		// A null or empty feature returns the current list unchanged, which is null if features
		// was never set.
		if (feature == null || feature.isEmpty())
			return list;
		// The feature is upper-cased and added only when absent, then the list is sorted and
		// rejoined; with list "B,D" and feature "c" the stored value becomes "B,C,D".
		feature = feature.toUpperCase();
		String[] features = StringUtils.split(list, ",");
		if (!ArrayUtils.contains(features, feature)) {
			features = (String[]) ArrayUtils.add(features, feature);
			Arrays.sort(features);
			list = String.join(",", features);
			setProperty("features", list);
			save();
		}
		return list;
	} // addFeature

	public final void setStatisticsDisabled(boolean disabled) {
		setProperty("disable_statistics", Boolean.toString(disabled));
	}

	// ---------------------------------------------------------------------------
	//  Recent File List
	// ---------------------------------------------------------------------------

	private RecentFiles helper;

	public final RecentFiles getHelper() {
		// One RecentFiles helper is created lazily for each Preferences and given this object.
		if (helper == null)
			helper = new RecentFiles(this);
		return helper;
	}

}
