/*
 * Holds one shared server instance in a static final field, created when this class is first
 * initialized.
 */
package com.lanreren.rest;

final class ApiServerHolder {
	static final RestServer INSTANCE = new RestServer();
}
