/*
 * Message texts for errors sent back to the UI. Most are format strings whose %s or %d
 * placeholders must be filled in, for example with String.format, before display.
 */
package com.lanreren.reader.common.pluginapi;

/**
 * List of error messages that can be transmitted back to the UI
 * 
 */
public interface PluginErrors {

	public static final String ERROR_CONNECT = "Unable to access to the project. Please check the server URL is compliant: %s";
	/**
	 * Takes two %s arguments: the quoted one first, then the text after the colon.
	 */
	public static final String ERROR2_EMPTY = "Unable to retrieve issue list from '%s': %s.";
	/**
	 * The first argument must be an integer because of %d; String.format throws
	 * IllegalFormatConversionException for a string there.
	 */
	public static final String ERROR3_QUERY = "Unable to retrieve the query %d of the project %s.";
	/**
	 * Has no placeholders, so it can be shown as it stands.
	 */
	public static final String ERROR_WRONGAUTH = "Wrong login, wrong password or wrong API key.";
	public static final String ERROR_NOTAUTH = "Access to the query is not granted for the user: %s.";
	public static final String ERROR_UNKNOWN_FIELD = "Unknown field '%s'. Please check that the connection file only maps valid fields.";
	public static final String ERROR_RESERVED_FIELD = "The field '%s' is a Lanreren reserved system field. It cannot be mapped to a custom field. Please choose another name.";
	public static final String ERROR_UNSUPPORTED_FIELD = "Unsupported field '%s'.";
	@Deprecated
	public static final String ERROR_WRONG_QUERY = "Wrong query syntax, please check plugin help.";
	public static final String ERROR_UNKNOWNVERB = "Query syntax '%s' is not supported.";
	public static final String ERROR_WRONGFILESYNTAX = "Wrong file format, missing value for '%s' key.";
	public static final String ERROR_WRONGFILEFORMAT = "Unable to read the connection file. Please check the documentation of the reader.";
	
}
