/*
 * Exposes the application's identity and settings through ApplicationInfo by delegating. The
 * version comes from VersionChecker, the hardware print from the SgldeEngine checksum, and each
 * typed setting lookup from Preferences. Static helpers work on the shared instance held by
 * AppInfoHolder, which also carries an initialized flag.
 */
package com.lanreren.core;

import com.privilix.sglde.SgldeEngine;
import com.lanreren.data.appapi.ApplicationInfo;

import java.util.List;

/**
 * Application information (name, version, hardware print and settings)
 *
 */
public final class AppInfo implements ApplicationInfo {

	/**
	 * Starts false and changes only through setInitialized on the shared instance.
	 */
	private boolean initialized;

	public static AppInfo getInstance() {
		return AppInfoHolder.instance;
	}

	public static String getVersion() {
		return getInstance().getApplicationVersion();
	}

	public static String getName() {
		return getInstance().getApplicationName();
	}

	/**
	 * Joins the name and the version with a single space, for example "LANREREN" followed by the
	 * local version.
	 */
	public static String getFullName() {
		return getInstance().getApplicationName() + " " + getInstance().getApplicationVersion();
	}

	public static boolean isInitialized() {
		return getInstance().initialized;
	}

	public static void setInitialized(boolean initialized) {
		getInstance().initialized = initialized;
	}

	@Override
	public final String getApplicationVersion() {
		// Not cached: each call asks VersionChecker again.
		return VersionChecker.getInstance().getLocalVersion();
	}

	@Override
	public final String getApplicationName() {
		return "LANREREN";
	}

	@Override
	public final String getHardwarePrint() {
		return SgldeEngine.getInstance().getChecksum();
	}

	@Override
	public final boolean getBoolean(String key) {
		return Preferences.getInstance().getBoolean(key);
	}

	@Override
	public final int getInt(String key) {
		return Preferences.getInstance().getInt(key);
	}

	@Override
	public final String getString(String key) {
		return Preferences.getInstance().getString(key);
	}

	@Override
	public final List<String> getKeyList(String keyStart) {
		return Preferences.getInstance().getKeyList(keyStart);
	}

}
