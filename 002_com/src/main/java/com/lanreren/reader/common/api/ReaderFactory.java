package com.lanreren.reader.common.api;

import com.lanreren.reader.common.implement.ReaderMessages;
import com.lanreren.util.helpers.JarHerper;
import com.lanreren.util.plugin.PluginInterface;
import com.lanreren.util.plugin.PluginLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Factory creates concrete reader according to the file extension
 *
 */
public final class ReaderFactory {
	
	/** Only single factory is used as the class contains plugin list.
	 * The list in the singleton is filtered for various extensions. */
	private static ReaderFactory instance;
	
	/** List of all detected plugins */
	private PluginLoader pluginLoader;
	
	/** Regex describes where the plugins should be loaded from jar */
	public final static String COM_LANREREN_READER_JAR = "com\\.reqchecker\\.reader\\.plug\\..+jar";
	
	/**
	 * The plugin jars are scanned once, here; the loader then lives as long as the singleton.
	 */
	private ReaderFactory(String regex) throws IOException {
		pluginLoader = new PluginLoader(JarHerper.getBinaryPath(), regex);
	}

	/**
	 * Get singleton for the factory.
	 * First use captures the regular expression.
	 * 
	 * @param classesRegex Regex useful for filtering the contents of the first jar file.
	 * @return Singleton for {@link ReaderFactory}.
	 * @throws IOException jar failure
	 */
	public static ReaderFactory getInstance(String classesRegex)
	throws IOException {
		// Only the first call's regex is used; later calls return the existing factory and ignore
		// their argument.
		if (instance == null) {
			instance = new ReaderFactory(classesRegex);
		}
		return instance;
	}

	/**
	 * Detect all readers matching a file pattern
	 * 
	 * @param file File object with valid extension, or null for all readers
	 * @return List of readers for the object.
	 * @throws UnsupportedOperationException File is not supported in any reader
	 */
	public final List<Reader> getReaders(final File file) {
		ArrayList<Reader> collection = new ArrayList<Reader>();

		for (Iterator<?> iterator = pluginLoader.iterator(); iterator.hasNext();) {
			PluginInterface pi = (PluginInterface) iterator.next();
			// Every loaded plugin must implement Reader; with assertions off, a non-reader fails
			// at the casts below with ClassCastException.
			assert pi instanceof Reader;
			// A null file skips the extension filter, so every loaded reader is returned.
			if (file != null && !((Reader) pi).isReadableExtension(file.getAbsoluteFile())) {
				continue;
			}

			collection.add((Reader) pi);
		}
		if (collection.size() > 0) {
			return collection;
		} else {
			// An empty result is an error, not an empty list; the file name is formatted into the
			// R01 message.
			throw new UnsupportedOperationException(
					String.format(ReaderMessages.getString("R01"),
							file.getName()));
		}
	}

}
