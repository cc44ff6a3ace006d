package com.lanreren.app;

import com.lanreren.app.error.ReqException;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.helpers.AppPathHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Class for storing/retrieving the statistic values about the app use, store recently
 * opened filenames.
 *
 * @HIDDEN
 */
public final class AppPreferences extends Properties implements com.lanreren.shared.ApplicationProperties {
  private static org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(AppPreferences.class);
  private static AppPreferences instance;
  private RecentFiles recentFiles;

  /**
   * Returns the shared {@link AppPreferences} object, creating it on first use. If the
   * file cant be opened, an error message will be logged.
   *
   * @return the preferences
   */
  public static AppPreferences getInstance() {
    if (instance == null) {
      instance = new AppPreferences();
    }
    return instance;
  }

  protected AppPreferences() {
    try {
      File statsFile = preferenceFile("preference");
      // A missing file starts fresh with count 0. Read errors are only logged, so getInstance
      // still returns a usable, possibly empty, object.
      if (statsFile.exists()) {
        FileInputStream inStream = new FileInputStream(statsFile);
        load(inStream);
        inStream.close();
      } else
        setProperty("count", "0");
    } catch (ReqException e) {
      logger.error("Unable to open preference file for reading.", e);
    } catch (IOException e) {
      logger.error("Unable to open preference for reading {}.", "preference");
    }
  }

  /**
   * Stores the preferences in the preference file.
   */
  public void save() {
    try {
      File statsFile = preferenceFile("preference");
      // Every property is written, replacing the whole file. Failures are logged and not rethrown.
      FileOutputStream outStream = new FileOutputStream(statsFile);
      store(outStream, ApplicationInfoImpl.runtimeGetApplicationName() + " use statistics");
      outStream.close();
    } catch (ReqException e) {
      logger.error("Unable to open preference file.", e);
    } catch (FileNotFoundException e) {
      logger.error("Unable to open preference file for writing {}",
          "preference");
    } catch (IOException e) {
      logger.error("Unable to save preference file {}",
          "preference");
    }
  }

  /** Read an attribute from the preferences. */
  @Override
  @SuppressWarnings("boxing")
  public boolean getBoolean(@NonNull String name) {
    String val = getProperty(name);
    // A missing or empty value reads as false, as does anything other than "true" in any case.
    return val != null && !val.isEmpty() && Boolean.parseBoolean(val);
  }

  @Override
  @SuppressWarnings("boxing")
  public int getInt(@NonNull String name) {
    String val = getProperty(name);
    // A missing or empty value reads as 0. Non-numeric text throws NumberFormatException.
    return val != null && !val.isEmpty()
        ? Integer.parseInt(val) : 0;
  }

  @Override
  public String getString(@NonNull String name) {
    return getProperty(name);
  }

  /**
   * Sets an int from the preferences.
   */
  private void setInt(String name, int value) {
    setProperty(name, Integer.toString(value));
  }

  /**
   * Determines the name of the configuration file for the current user.
   */
  public static File preferenceFile(String name) throws ReqException {
    // The user folder is created on demand. A SecurityException is reported as E37 with the folder
    // path.
    Path userfolder = AppPathHelper.userFolder();
    File folderObj = userfolder.toFile();
    try {
      if (!folderObj.exists())
        folderObj.mkdirs();
      return userfolder.resolve(name).toFile();
    } catch (SecurityException e) {
      throw new ReqException(RuntimeError.E37, folderObj.toString());
    }
  }

  public static File userFolder() {
    return AppPathHelper.userFolder().toFile();
  }

  /**
   * Get a list of all properties that start with prefix.
   *
   * @param prefix The prefix of the property names to retrieve, case matters.
   * @return the list of all property names that start with prefix.
   */
  public @NonNull List<@NonNull String> getKeyList(@Nullable String prefix) {
    List<@NonNull String> keys = new ArrayList<>();
    if (prefix != null) {
      for (Object key : keySet()) {
        // Non-String keys are skipped, and a null prefix yields an empty list.
        if (key instanceof String && ((String)key).startsWith(prefix))
          keys.add((String) key);
      }
    }
    return keys;
  }

  /**
   * Reset program count.
   */
  public void resetCount() {
    // This does not save. The caller must call save() to persist the reset.
    setInt("count", 0);
    setProperty("features", "");
  }

  /**
   * Increase program count.
   *
   * @return the new count.
   */
  public int incrementCount() {
    // A missing count reads as 0, so the first call returns 1. Each increment is saved at once.
    int count = getInt("count");
    setInt("count", ++count);
    save();
    return count;
  }

  /**
   * Increase opened count.
   *
   * @return the new count.
   */
  public int incrementOpened() {
    int opened = getInt("opened");
    setInt("opened", ++opened);
    save();
    return opened;
  }

  /**
   * Store the feature name.
   *
   * @param featureName feature as defined in source code
   * @return up to date feature list,
   *         in the internal representation (upper case, comma separated)
   */
  public String addFeature(String featureName) {
    String features = getString("features");
    if (featureName == null || featureName.isEmpty())
      return features;
    // Each capitalized word is split off, then the words are upper-cased and deduplicated in
    // first-seen order, e.g. "OpenFile" becomes "Open_File_", then "OPEN_FILE". The trailing empty
    // token is dropped by split.
    featureName = featureName.replaceAll("([A-Z][a-z]+)", "$1_");
    String[] featureCodes = featureName.toUpperCase().split("[-_]");
    Set<String> featureSet = new LinkedHashSet<>(java.util.Arrays.asList(featureCodes));
    String feature = StringUtils.join(featureSet, "_");
    // A null or empty list yields no entries, and the merged list stays sorted and free of
    // duplicates. The file is written only when a new feature is added.
    String[] featureList = StringUtils.split(features, ",");
    if (!ArrayUtils.contains(featureList, feature)) {
      String[] updatedList = (String[]) ArrayUtils.add(featureList, feature);
      java.util.Arrays.sort(updatedList);
      features = String.join(",", updatedList);
      setProperty("features", features);
      save();
    }
    return features;
  }

  public void setStatisticsEnabled(boolean enable) {
    // The value is stored inverted as disable_statistics, and save() is not called here.
    setProperty("disable_statistics", Boolean.toString(!enable));
  }

  public RecentFiles getRecentFiles() {
    // Created once per instance and shares these properties, so its changes are saved with them.
    if (recentFiles == null)
      recentFiles = new RecentFiles(this);

    return recentFiles;
  }
}
