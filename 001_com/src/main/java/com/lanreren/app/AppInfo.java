/*
 * Gives the application's name, version, hardware fingerprint and read access to stored
 * preferences through one lazily created instance that implements ApplicationInfo. The version
 * comes from VersionChecker and the fingerprint from the license engine's computer ID. Typed
 * preference reads go to the AppPreferences singleton, so they see whatever that object loaded
 * from disk. The static getters are shortcuts to the same instance. The statistics flag lives only
 * in memory and is not written to the preference file.
 */
package com.lanreren.app;

import com.privilix.sglde.LicenseEngine;
import com.lanreren.data.appapi.ApplicationInfo;

import java.util.List;

public final class AppInfo implements ApplicationInfo {

    private boolean statisticsDisabled;

    /**
     * The JVM initializes this nested class on first use, which happens on the first getInstance
     * or static getter call, so the single instance is created once without explicit locking.
     */
    private static class AppInfoHolder {

        public static final AppInfo instance = new AppInfo();
    }

    public static AppInfo getInstance() {
        return AppInfoHolder.instance;
    }

    /**
     * @return application version
     */
    @Override
    public String getApplicationVersion() {
        return VersionChecker.getInstance().getLocalVersion();
    }

    public static String getVersion() {
        return AppInfoHolder.instance.getApplicationVersion();
    }

    /**
     * @return Application name
     */
    @Override
    public String getApplicationName() {
        return "LANREREN";
    }

    public static String getName() {
        return AppInfoHolder.instance.getApplicationName();
    }

    /**
     * Returns a combination of name and version
     *
     * @return Application name and version
     */
    public static String getNameAndVersion() {
        // The name, a single space, then the version string from VersionChecker.
        return AppInfoHolder.instance.getApplicationName() + " " + AppInfoHolder.instance.getApplicationVersion();
    }

    /**
     * Reads the in-memory field, which starts as false because of the field default.
     */
    public static boolean isStatisticsDisabled() {
        return AppInfoHolder.instance.statisticsDisabled;
    }

    /**
     * @return hardware fingerprint
     */
    @Override
    public String getHardwarePrint() {
        return LicenseEngine.getInstance().getComputerId();
    }

    public static void setStatisticsDisabled(boolean statisticsDisabled) {
        AppInfoHolder.instance.statisticsDisabled = true;
    }

    @Override
    public boolean getBoolean(String key) {
        // A missing or empty key gives false, as AppPreferences.getBoolean defines.
        return AppPreferences.getInstance().getBoolean(key);
    }

    @Override
    public int getInt(String key) {
        return AppPreferences.getInstance().getInt(key);
    }

    @Override
    public String getString(String key) {
        return AppPreferences.getInstance().getString(key);
    }

    @Override
    public List<String> getKeyList(String prefix) {
        return AppPreferences.getInstance().getKeyList(prefix);
    }
}
