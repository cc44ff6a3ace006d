package com.lanreren.reader.common.api;

import com.lanreren.reader.common.implement.ReaderMessages;
import com.lanreren.util.helpers.JarHerper;
import com.lanreren.util.plugin.PluginInterface;
import com.lanreren.util.plugin.PluginLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

/**
 * An abstract factory for readers.
 */
public final class ReaderFactory {
	/**
	 * Regex over jar file names, not a glob: the dots are escaped, and ".+jar" takes any run of
	 * characters before "jar".
	 */
	private static final String COM_LANREREN_READER_JAR = "com\\.reqchecker\\.reader\\.plug\\..+jar";

	private final PluginLoader loader;
	/**
	 * Lower-cased extension to every reader that declares it; one reader can sit under several
	 * extensions.
	 */
	private final HashMap<String, HashSet<Reader>> mapExt2Plug;

	/**
	 * Contructor of a reader factory
	 *
	 * @param jarPattern
	 * @throws IOException
	 */
	private ReaderFactory(String jarPattern) throws IOException {
		// Runs during Holder initialisation, so a failing scan surfaces as an initialisation
		// error, not as an IOException.
		loader = new PluginLoader(JarHerper.getBinaryPath(), jarPattern);

		mapExt2Plug = new HashMap<>();
		// Plugins that are not Reader are skipped here, and so are readers with no extensions.
		for (PluginInterface pi : loader) {
			if (pi instanceof Reader reader) {

				for (String extension : reader.getExtensions()) {
					// Lower-casing makes lookups case-insensitive; "PDF" and "pdf" from one reader
					// collapse into one set entry.
					extension = extension.toLowerCase();
					mapExt2Plug
							.computeIfAbsent(extension, k -> new HashSet<>())
							.add(reader);
				}
			}
		}
	}
	/**
	 * Lazy holder: the factory is built on first call to instance(), once, with thread safety from
	 * class initialisation.
	 */
	private static final class Holder {
		private static final ReaderFactory INSTANCE;
		static {
			try {
				INSTANCE = new ReaderFactory(COM_LANREREN_READER_JAR);
			} catch (IOException e) {
				// Once this is thrown, every later access to Holder fails with
				// NoClassDefFoundError instead of retrying.
				throw new ExceptionInInitializerError(e);
			}
		}
	}
	/**
	 * The singleton instance of a ReaderFactory.
	 *
	 * @return the singleton instance of a ReaderFactory.
	 */
	public static ReaderFactory instance() {
		return Holder.INSTANCE;
	}

	/**
	 * Walks the loader rather than the map, so readers without extensions are included too.
	 */
	public List<Reader> getReaders() {
		List<Reader> list = new ArrayList<>();
		for (PluginInterface pi : loader) {
			if (pi instanceof Reader reader) {
				list.add(reader);
			}
		}
		// Always unmodifiable; callers get an empty list, never null, when no reader is loaded.
		return list.isEmpty() ? List.of() : List.copyOf(list);
	}

	/**
	 * Find the corresponding prototype readers.
	 * <p>
	 * This does not use {@link Reader#isReadableExtension(File)};
	 * rather it depends on the content of the extension map built at construction time.
	 * <p>
	 * Moreover, it does not test that the reader is actually able to read the file.
	 *
	 * @param file The file to be read
	 * @return a collection of prototype readers
	 * @throws NullPointerException          if file is null
	 * @throws UnsupportedOperationException if file has no associated reader
	 */
	public List<Reader> getReaders(File file) {
		Objects.requireNonNull(file);
		// The extension is taken without its dot and lower-cased to match the map keys, e.g.
		// "Report.DOCX" looks up "docx".
		String ext = FilenameUtils.getExtension(file.getPath()).toLowerCase();
		var set = mapExt2Plug.get(ext);
		// Order follows HashSet iteration, not plugin load order, so callers must not rely on
		// which reader comes first.
		if (set != null && !set.isEmpty())
			return List.copyOf(set);
		// A missing R01 message still produces text, but without the file name.
		throw new UnsupportedOperationException(String.format(ReaderMessages.getString("R01"), file.getName()));
	}
}
