/*
 * Holds usage counters, recorded feature names and other settings as java.util.Properties,
 * persisted to a file named "preference" in the LANREREN folder under local app data. Creating the
 * singleton loads that file, or seeds "count" with 0 when the file is absent. incrementUseCount,
 * incrementOpenedCount and recordFeature rewrite the whole file right away. resetPreferences and
 * setStatisticsDisabled change only memory until save runs. The typed getters treat a missing or
 * empty value as false or 0.
 */
package com.lanreren.app;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.data.appapi.ApplicationProperties;
import com.lanreren.util.helpers.OsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AppPreferences extends Properties implements ApplicationProperties {

    private static AppPreferences instance;
    private static Logger logger = LoggerFactory.getLogger(AppPreferences.class);

    private RecentFiles usageStatistics;

    /**
     * The first call builds the instance, and that reads the preference file from disk.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }
        return instance;
    }

    @SuppressWarnings({ "CallToPrintStackTrace", "UseSpecificCatch" })
    protected AppPreferences() {
        try {

            File baseFile = getPreferenceFile("preference");
            if (baseFile.exists()) {
                FileInputStream fis = new FileInputStream(baseFile);
                this.load(fis);
                fis.close();
            } else {
                // initialize
                setProperty("count", "0");
            }
        } catch (AppException ex) {
            // Raised by getPreferenceFile when the folder cannot be prepared. Construction still
            // completes, so the getters fall back to their defaults.
            logger.error("Unable to open preference file for reading.", ex);
        } catch (IOException exception) {
            logger.error("Unable to open preference for reading %s.", "preference");
        }
    }

    @SuppressWarnings({ "CallToPrintStackTrace", "UseSpecificCatch" })
    public void save() {
        try {
            File baseFile = getPreferenceFile("preference");
            FileOutputStream fos = new FileOutputStream(baseFile);
            // Writes every property and replaces the previous file contents. The header line is
            // built from the application name.
            this.store(fos, AppInfo.getName() + " use statistics");
            fos.close();
        } catch (AppException ex) {
            logger.error("Unable to open preference file.", ex);
        } catch (FileNotFoundException exception) {
            logger.error("Unable to open preference file for writing %s", "preference");
        } catch (IOException exception) {
            logger.error("Unable to save preference file %s", "preference");
        }
    }

    public boolean getBoolean(String key) {
        String value = getProperty(key);
        if (value == null || value.isEmpty()) {
            return false;
        }
        // Only "true", in any letter case, gives true. Any other text gives false.
        return Boolean.parseBoolean(value);
    }

    public int getInt(String key) {
        String value = getProperty(key);
        if (value == null || value.isEmpty()) {
            return 0;
        }
        // A non-numeric value such as "abc" makes parseInt throw NumberFormatException, which is
        // not caught here.
        return Integer.parseInt(value);
    }

    public String getString(String key) {
        return getProperty(key);
    }

    private void setIntProperty(String key, int value) {
        String strvalue = Integer.toString(value);
        this.setProperty(key, strvalue);
    }

    /**
     * Creates the LANREREN folder on demand so callers can write to the returned file. A
     * SecurityException becomes AppException E37, which carries the folder path.
     */
    public static File getPreferenceFile(String name) throws AppException {
        Path filePath = Path.of(OsHelper.getLocalAppData(), "LANREREN");
        File directory = filePath.toFile();

        try {
            if (!directory.exists()) {
                directory.mkdirs();
            }
            return filePath.resolve(name).toFile();
        } catch (SecurityException ex) {
            throw new AppException(ErrorCode.E37, directory.toString());
        }
    }

    /**
     * Same folder as getPreferenceFile, but it is not created and nothing is thrown.
     */
    public static File getPreferenceDirectory() {
        return new File(OsHelper.getLocalAppData(), "LANREREN");
    }

    public List<String> getKeyList(String prefix) {

        List<String> output = new ArrayList<>();
        // Non-String keys are skipped. The order follows the table's key iteration, not insertion
        // order, and an empty prefix returns every String key.
        for (Object key : this.keySet()) {
            if (key instanceof String && ((String) key).startsWith(prefix)) {
                output.add((String) key);
            }
        }
        return output;
    }

    /**
     * Changes memory only. The file keeps its old values until save is called.
     */
    public void resetPreferences() {
        setIntProperty("count", 0);
        setProperty("features", "");

    }

    /**
     * Increment the usage count
     *
     * @return current usage count
     */
    public int incrementUseCount() {
        // A missing count reads as 0, so the first call stores and returns 1. Every call rewrites
        // the file.
        int value = getInt("count");
        value++;
        setIntProperty("count", value);
        save();
        return value;
    }

    public int incrementOpenedCount() {
        int value = getInt("opened");
        value++;
        setIntProperty("opened", value);
        save();
        return value;
    }

    /**
     * Save usage of feature
     *
     * @param feature Feature names, which will be uppercased and CamelCase will
     *                be converted to UPPERCASE syntax
     * @return set of features, separated by comma
     */
    public String recordFeature(String feature) {
        String features = getString("features");

        // No statistics yet
        if (feature == null || feature.isEmpty()) {
            // The current list comes back unchanged, or null if no feature list was ever stored.
            return features;
        }

        // CamelCase convert to UPPER_CASE
        String features_uppercase = feature.replaceAll("([A-Z][a-z]+)", "$1_"); // SpaceBar -> Space_Bar
        String[] str = features_uppercase.toUpperCase().split("[-_]");
        String newFeatureKey = StringUtils.join(new LinkedHashSet<>(Arrays.asList(str)), "_");

        // A null list splits to null, and ArrayUtils treats that as empty, so the first feature
        // yields a one-element list. A duplicate skips the write. Example: "A,C" plus "B" is
        // stored as "A,B,C".
        if (!ArrayUtils.contains(StringUtils.split(features, ","), newFeatureKey)) {
            String[] values = ArrayUtils.add(StringUtils.split(features, ","), newFeatureKey);
            Arrays.sort(values);
            features = String.join(",", values);
            setProperty("features", features);
            save();
        }

        return features;
    }

    public void setStatisticsDisabled(boolean disabled) {
        // Stored under "disable_statistics". It is kept in memory until save runs.
        this.setProperty("disable_statistics", Boolean.toString(disabled));
    }

    public RecentFiles getUsageStatistics() {
        // Built once and backed by these properties. Later calls return the same object.
        if (usageStatistics == null) {
            usageStatistics = new RecentFiles(this);
        }
        return usageStatistics;
    }
}
