package com.lanreren.reader.common.api;

import com.lanreren.reader.common.implement.ReaderMessages;
import com.lanreren.util.helpers.JarHerper;
import com.lanreren.util.plugin.PluginLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.jspecify.annotations.NonNull;

public final class ReaderFactory {
    /**
     * regular expression to query {@link PluginLoader}
     */
    private static final String COM_LANREREN_READER_JAR = "com\\.reqchecker\\.reader\\.plug\\..+jar";

    private final PluginLoader<@NonNull Reader> loader;
    private final HashMap<String, HashSet<Reader>> mapExt2Plug;

    private ReaderFactory(String patternRegExpression) throws IOException {
        this.loader = new PluginLoader<>(JarHerper.getBinaryPath(), patternRegExpression);
        this.mapExt2Plug = new HashMap<>();
        // Extensions are lower-cased so lookups ignore case; the set keeps a plugin once even if
        // it lists an extension twice.
        for (var plug : this.loader) {
            for (var ext : plug.getExtensions()) {
                ext = ext.toLowerCase();
                this.mapExt2Plug.computeIfAbsent(ext, e -> new HashSet<>()).add(plug);
            }
        }
    }

    /**
     * ensure Plugins are loaded just once and before use
     */
    private static final class Holder {
        /**
         * Holder idiom: the JVM initializes this class once, lazily and thread-safely, on the
         * first instance() call.
         */
        private static final ReaderFactory instance;

        static {
            try {
                instance = new ReaderFactory(COM_LANREREN_READER_JAR);
            } catch (IOException exc) {
                // A loading failure surfaces as ExceptionInInitializerError; later accesses to
                // Holder then fail with NoClassDefFoundError.
                throw new ExceptionInInitializerError(exc);
            }
        }

    }

    public static ReaderFactory instance() {
        return Holder.instance;
    }

    /**
     * @return all the available {@link Reader} plugins
     */
    public List<Reader> getReaders() {
        // Iterates the loader on every call and returns an unmodifiable list.
        var plugins = new ArrayList<Reader>();
        for (var plug : this.loader) {
            plugins.add(plug);
        }
        return plugins.isEmpty() ? List.<Reader>of() : List.<Reader>copyOf(plugins);
    }

    /**
     * @param file inspect file
     * @return list of readers that are declared to support the file extension of the file
     * @throws UnsupportedOperationException if the provided file's extension is not supported by any of the readers
     * @see #getReaders
     */
    public List<Reader> getReaders(File file) {
        Objects.requireNonNull(file);
        // A file without an extension looks up the empty string.
        var extension = FilenameUtils.getExtension(file.getPath()).toLowerCase();
        var readers = this.mapExt2Plug.get(extension);
        if (readers == null || readers.isEmpty())
            throw new UnsupportedOperationException(String.format(ReaderMessages.getString("R01"), file.getName()));
        // Copied from a HashSet, so the reader order is not defined.
        return List.copyOf(readers);
    }
}
