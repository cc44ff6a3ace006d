package com.lanreren.rest;

/**
 * Application version information.
 */
class AppInfo {

	/**
	 * Package-private so code in this package can read and fill it directly.
	 */
	String appVersion;

}
