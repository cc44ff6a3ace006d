/*
 * Provides a plugin built on TextReaderDefault, whose constructor is handed a new GoogleDocReader
 * and a fixed numeric argument.
 */
package com.lanreren.reader.googledoc;

import com.lanreren.reader.common.pluginapi.TextReaderDefault;
import com.lanreren.util.plugin.PluginInterface;

public class GoogleDocPlugin extends TextReaderDefault implements PluginInterface {

	public GoogleDocPlugin() {
		super(new GoogleDocReader(),      1048575);
	}
}
