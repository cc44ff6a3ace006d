package com.lanreren.core;

/**
 * Loaded on first getInstance; JVM class initialization creates the instance exactly once.
 */
final class AppInfoHolder {

	/**
	 * Singleton instance (lazy loading)
	 */
	static final AppInfo instance = new AppInfo();
}
