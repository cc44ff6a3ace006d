package com.lanreren.wizard.cover;

import com.fasterxml.jackson.core.exc.StreamWriteException;
import com.fasterxml.jackson.databind.DatabindException;
import com.lanreren.app.error.UserDisplay;
import com.lanreren.app.i18n.I18N;
import com.lanreren.p1read.Readers;
import com.lanreren.reader.common.api.CmsPlugin;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderFactory;
import com.lanreren.reader.common.implement.cms.ConnectionFile;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.project.PropertyContainerMemory;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.wizard.dialog.FileDialogs;
import com.lanreren.wizard.editor.PropertyEditor;
import com.lanreren.wizard.gui.WizardCover;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.jspecify.annotations.NonNull;

/**
 * Utility functions to handle CMS connection file, such as creating, loading, modifying.
 */
public final class CmsConnectionHelper {

    /**
     * Create and save a "CMS" connection file for a CMS plugin.
     * 
     * <p>
     * Content of the file is decided by the given plugin. The saved file is then added to the
     * page.
     * 
     * @param plg        the CMS plugin
     * @param lastDir    last used directory
     * @param parentComp parent component for GUI operations
     * @param tab        the page
     */
    public static void promptAndSave(CmsPlugin plg, File lastDir, WizardCover parentComp, DataSourcesPage tab) {
        List<PropertyDefinition> defines = plg.getCmsConnectionProperties();
        PropertyContainerMemory data = new PropertyContainerMemory();
        // A cancelled editor ends here, before any file dialog is shown.
        if (!editConnectionProperties(plg, defines, data)) {
            return;
        }
        ConnectionFile.Content content = ConnectionFile.Content.of(data, defines);
        // The plugin must also be a Reader, and only its first extension is used; an empty
        // extension array throws here.
        String[] exts = ((Reader) plg).getExtensions();
        String fileExt = exts[0];
        Optional<File> optSaveAs = Optional
                .ofNullable(FileDialogs.saveFile(lastDir, parentComp, I18N.of("WizardCoverHandler.CHOOSEFILEGROUPNAME"),
                        new String[] { fileExt }));
        // The empty path is only a placeholder; it is used only when a file was chosen.
        String fileName = optSaveAs.map(File::getPath).orElse("");
        // Case-insensitive check, so "a.XYZ" is kept for extension "xyz", while "a.txt" becomes
        // "a.txt.xyz".
        if (optSaveAs.isPresent() && !FilenameUtils.getExtension(fileName).equalsIgnoreCase(fileExt)) {
            optSaveAs = Optional.of(new File(fileName + "." + fileExt));
        }
        // An empty Optional, from a cancelled dialog, writes nothing and adds nothing to the page.
        saveContent(content, optSaveAs);
        optSaveAs.ifPresent(tab::addFile);
    }

    /**
     * Let user edit current connection properties.
     * 
     * @param plg     the CMS plugin
     * @param defines definitions of properties
     * @param data    properties of the specific connection
     * @return true if properties are edited, false if cancelled
     */
    private static boolean editConnectionProperties(CmsPlugin plg, List<PropertyDefinition> defines,
            PropertyContainerMemory data) {
        // The help page may be null and is then passed as empty.
        return PropertyEditor.getInstance().openPropertyEditor(//
                data, //
                String.format("%s connection settings", plg.getCmsName()), //
                Optional.empty(), Optional.empty(), //
                defines, //
                Optional.ofNullable(plg.getCmsHelpPage()));
    }

    /**
     * Save CMS file content into a file.
     * 
     * @param content the content
     * @param toFile  the file to save content into.
     */
    private static void saveContent(ConnectionFile.Content content, Optional<@NonNull File> toFile) {
        // Write failures are shown to the user and swallowed; callers are not told that saving
        // failed.
        try {
            if (toFile.isPresent()) {
                content.save(toFile.get());
            }
        } catch (StreamWriteException e1) {
            UserDisplay.error(RuntimeError.E04, e1.getMessage());
        } catch (DatabindException e1) {
            UserDisplay.error(RuntimeError.E04, e1.getMessage());
        } catch (IOException e1) {
            UserDisplay.error(RuntimeError.E04, e1.getMessage());
        }
    }

    /**
     * Given a CMS file, get the plugin that can read it.
     * 
     * @param source the CMS file
     * @return CMS plugin, or empty if not available
     */
    public static Optional<CmsPlugin> findCmsPlugin(File source) {
        try {
            // Only the first matching reader is considered; a CMS plugin further down the list is
            // ignored.
            List<Reader> readers = ReaderFactory.instance().getReaders(source);
            if (readers.size() > 0 && readers.get(0) instanceof CmsPlugin) {
                CmsPlugin plg = (CmsPlugin) readers.get(0);
                return Optional.of(plg);
            }
        } catch (UnsupportedOperationException e) {
        }
        return Optional.empty();
    }

    /**
     * Load and edit connection properties for a CMS connection file.
     * 
     * @param refFile the selected CMS reference file
     * @param tab     the page
     * @throws IllegalArgumentException no CMS plugin available
     */
    public static void loadConnection(File refFile, DataSourcesPage tab) {
        // Fails before reading the file, so an unsupported file is never opened.
        CmsPlugin plg = findCmsPlugin(refFile).orElseThrow(() -> new IllegalArgumentException("Unsupported CMS file."));
        ConnectionFile.Content content = loadContent(refFile).orElse(null);
        if (content == null) {
            // A load error has already been shown to the user, so the method just stops.
            return;
        }
        PropertyContainerMemory data = new PropertyContainerMemory();
        List<PropertyDefinition> defines = plg.getCmsConnectionProperties();
        // Fills the editable container from the file using the plugin's current property
        // definitions.
        content.to(data, defines);

        File currentDir = refFile.getParentFile();
        boolean ok = editConnectionProperties(plg, defines, data);
        // On cancel the file stays untouched; on confirm it is overwritten in place.
        if (ok) {
            content = ConnectionFile.Content.of(data, defines);
            saveContent(content, Optional.of(refFile));
        }
    }

    /**
     * Load CMS file content.
     * 
     * @param source the source file
     * @return content
     */
    private static Optional<ConnectionFile.Content> loadContent(File source) {
        try {
            return Optional.of(ConnectionFile.Content.load(source));
        } catch (IOException e) {
            // Reports the file name with the cause and returns empty instead of throwing.
            UserDisplay.error(RuntimeError.E10, source.getName(), e.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Find all CMS plugins.
     * 
     * @return all registered CMS plugin readers, or empty if no plugin.
     */
    public static Stream<@NonNull CmsPlugin> allCmsPlugins() {
        try {
            // The reader list is fetched now; null entries and non-CMS readers are dropped. A read
            // failure yields an empty stream.
            return Readers.getReaders().stream().filter(Objects::nonNull).filter(CmsPlugin.class::isInstance)
                    .map(CmsPlugin.class::cast);
        } catch (IOException e) {
            return Stream.empty();
        }
    }
}
