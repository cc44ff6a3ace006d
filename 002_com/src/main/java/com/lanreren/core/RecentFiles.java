package com.lanreren.core;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Contains the list of {@link ReqProject} recently used
 * 
 *
 */
public final class RecentFiles implements Iterable<String> {

	private Preferences settings;
	private ArrayList<String> files = new ArrayList<>();

	RecentFiles(Preferences settings) {
		this.settings = settings;

		// A missing key yields null, and Gson returns null for null input, hence the check below.
		String recent = settings.getProperty("recent_files_list");
		String[] recentArr;
		try {
			recentArr = new Gson().fromJson(recent, String[].class);

			// Malformed JSON throws JsonSyntaxException and the list simply starts empty.
			if (recentArr != null) {
				files.addAll(Arrays.asList(recentArr));
			}
		} catch (JsonSyntaxException e) {
			// Let's assume no settings yet
		}
	}

	/**
	 * Add a file to the list
	 * 
	 * @param file
	 */
	public final void add(File file) {
		// Absolute paths are the stored key, so the same file opened through different relative
		// paths is kept only once.
		String path = file.getAbsolutePath();

		// Remove any other reference to this file
		while (files.contains(path)) {
			files.remove(path);
		}

		// Add the file as first
		files.add(0, path);

		// We can store only 10 files max at time
		while (files.size() > 10) {
			files.remove(files.size() - 1);
		}

		// Save the settings after each modification
		save();
	}

	/**
	 * Update global settings
	 */
	private void save() {
		// Save also global settings
		final String files = new Gson().toJson(this.files);
		// Stored as a JSON array under the key the constructor reads back.
		settings.setProperty("recent_files_list", files);
		settings.save();
	}

	/**
	 * Clear recent files list
	 */
	public final void clear() {
		files.clear();
		save();
	}

	/**
	 * Shrink a path based on the number of maximum characters
	 * 
	 * @param file
	 * @return the ready-to-display shorter string
	 */
	public static String toDisplayPath(File file) {
		// The file must have a parent; getParentFile returns null for a bare name.
		String path = file.getParentFile().getAbsolutePath();
		String name = file.getName();
		StringBuilder display = new StringBuilder();

		final int maxLength = 60;
		// The 1 counts the separator. Example: path 50 and name 20 gives 71 > 60, so the path is
		// cut to 60-20-4 = 36 chars, plus "..." and separator, for 60 total.
		if (path.length() + name.length() + 1 <= maxLength) {
			display.append(path).append(File.separator).append(name);
		} else if (maxLength - name.length() - 4 > 3) {
			display.append(path.substring(0, maxLength - name.length() - 4));
			display.append("...");
			display.append(File.separator);
			display.append(name);
		} else {
			display.append(name);
		}

		return display.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public final Iterator<String> iterator() {
		return files.iterator();
	}
}
