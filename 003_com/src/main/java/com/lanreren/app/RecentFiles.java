package com.lanreren.app;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Recent files list is a component of user preferences.
 * @HIDDEN
 */
public final class RecentFiles implements Iterable<String> {
  private AppPreferences prefs;
  private ArrayList<String> recent = new ArrayList<>();

  RecentFiles(AppPreferences prefs) {
    this.prefs = prefs;
    // A missing property gives null from Gson, which leaves the list empty.
    String recentString = this.prefs.getProperty("recent_files_list");

    // Recent file list is stored as a JSON array of strings.
    try {
      String[] recentArray = new com.google.gson.Gson()
          .fromJson(recentString, String[].class);
      if (recentArray != null) {
        recent.addAll(java.util.Arrays.asList(recentArray));
      }
    } catch (com.google.gson.JsonSyntaxException e) {
      // Ignore an invalid recent list.
    }
  }

  /** Add project to the start of the recent file list. */
  public void addRecent(File reqFile) {
    var lastOpenedName = reqFile.getAbsolutePath();
    // All copies are removed so the path appears once, at the front.
    while (recent.contains(lastOpenedName)) {
      recent.remove(lastOpenedName);
    }
    recent.add(0, lastOpenedName);

    // At most 10 entries are kept, and the oldest are dropped.
    final int recentCount = 10;
    while (recent.size() > recentCount) {
      recent.remove(recent.size() - 1);
    }

    // Every change rewrites the whole preference file.
    saveRecent();
  }

  private void saveRecent() {
    String recentString = new com.google.gson.Gson().toJson(recent);
    prefs.setProperty("recent_files_list", recentString);
    prefs.save();
  }

  /** Remove all values from the recent files list. */
  public void clearRecent() {
    recent.clear();
    saveRecent();
  }

  /**
   * Display the path nicely shortened so that it fits the menu width.
   */
  public static String shortenPath(File path) {
    // Example with 60 characters: a 20-character name keeps the parent's first 36 characters, then
    // "...", the separator and the name. Names of 53 or more characters are shown alone.
    String parent = path.getParentFile().getAbsolutePath();
    String filename = path.getName();
    StringBuilder shorten = new StringBuilder();
    final int maxParentLength = 60;
    if (parent.length() + filename.length() + 1 <= maxParentLength) {
      shorten.append(parent).append(File.separator).append(filename);
    } else if (maxParentLength - filename.length() - 4 > 3) {
      shorten.append(parent.substring(0, maxParentLength - filename.length() - 4));
      shorten.append("...").append(File.separator).append(filename);
    } else {
      shorten.append(filename);
    }
    return shorten.toString();
  }

  @Override
  public Iterator<String> iterator() {
    // This iterates the live list. Removing through the iterator is not saved.
    return recent.iterator();
  }
}
