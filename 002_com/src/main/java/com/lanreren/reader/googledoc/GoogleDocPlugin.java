/*
 * Exposes Google Doc reading as a plugin by wrapping a new GoogleDocReader in the default reader
 * base.
 */
package com.lanreren.reader.googledoc;

import com.lanreren.reader.common.implement.reader.ReaderDefault;
import com.lanreren.util.plugin.PluginInterface;

/** Reader's plugin implementation for Google Doc 
 * 
 */
public class GoogleDocPlugin extends ReaderDefault implements PluginInterface {
	public GoogleDocPlugin() {
		// Each plugin instance builds its own reader object.
		super(new GoogleDocReader(), 1048575);
	}
}
