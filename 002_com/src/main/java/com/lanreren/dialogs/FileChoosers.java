package com.lanreren.dialogs;

import com.lanreren.core.ReqProject;
import com.lanreren.core.coverage.Messages;
import com.lanreren.licensing.ProductFeature;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.readers.ReaderSelector;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * utility methods for selecting and choosing files
 */
public final class FileChoosers {

    /**
     * Asks the user to select a file using the file chooser The extensions should be without a leading dot, e.g.
     * "docx", "pdf", "png".
     *
     * @param previousDirectory The directory path to open.
     * @param reqProject        The Project object to retrieve metadata.
     * @param parent            The parent dialog.
     * @param typename          The type of file shown in the filter description, e.g. 'test file'.
     * @param extensions        The extensions of files to show, e.g. csv, doc, etc..
     * @return The selected file object as a File, or null if nothing accepted was selected.
     */
    public static File openFileWithFilter(String previousDirectory, ReqProject reqProject, Component parent,
                                          String typename,
                                          String... extensions) {
        var filter = createFilter(typename, extensions);
        var list = new ArrayList<FileNameExtensionFilter>();
        list.add(filter);
        return openFileWithFilters(previousDirectory, reqProject, parent, list);
    }

    /**
     * Asks the user to select a file using the file chooser
     *
     * @param previousDirectory The directory path to open, can be null if not previously selected.
     * @param reqProject        The Project object to retrieve metadata.
     * @param parent            The parent dialog.
     * @param filters           The file name filters to show.
     * @return The selected file object as a File, or null if nothing accepted was selected.
     */
    public static File openFileWithFilters(String previousDirectory, ReqProject reqProject, Component parent,
                                           List<FileNameExtensionFilter> filters) {
        var fc = new JFileChooser();
        fc.setDialogTitle(Messages.getString("WizardCoverHandler.onBrowseFile.OPENFILE"));
        // Without the all-files entry, only the supplied filters are offered.
        fc.setAcceptAllFileFilterUsed(false);
        for (var filter : filters) {
            // Null entries, which createFilterFromList produces for an empty list, are skipped
            // when registering filters.
            if (filter != null) {
                fc.addChoosableFileFilter(filter);
            }
        }
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        if (previousDirectory != null && (new File(previousDirectory).exists())) {
            fc.setCurrentDirectory(new File(previousDirectory));
        } else {
            fc.setCurrentDirectory(reqProject.getDirectory());
        }

        var result = fc.showOpenDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            var file = fc.getSelectedFile();
            // A typed name is returned even if it does not match the chosen filter, so the
            // selection is checked again here. A file that no filter accepts yields null.
            for (var filter : filters) {
                if (filter.accept(file)) {
                    return file;
                }
            }
        }
        return null;
    }

    private static FileNameExtensionFilter createFilterFromList(String typename, List<String> extensions) {
        if (extensions.size() == 0) {
            return null;
        }
        var ext = extensions.toArray(new String[0]);
        // Sorting keeps the description order independent of plugin order. It sorts an array copy,
        // so the caller's list is left unchanged.
        Arrays.sort(ext);
        var filter = createFilter(typename, ext);
        return filter;
    }

    /**
     * Builds a description such as "Test file", "csv", "txt" giving "Test file (*.csv;*.txt)".
     * FileNameExtensionFilter rejects an empty extension list with IllegalArgumentException.
     */
    private static FileNameExtensionFilter createFilter(String typename, String... extensions) {
        var typ = typename + " (";
        for (var i = 0; i < extensions.length; i++) {
            typ = typ + "*." + extensions[i];
            if (i < extensions.length - 1) {
                typ = typ + ";";
            }
        }
        typ = typ + ")";
        var filter = new FileNameExtensionFilter(typ, extensions);
        return filter;
    }

    /**
     * Asks the user to select a file using the file chooser.
     *
     * @param reqProject The Project object to retrieve metadata.
     * @param parent     The parent dialog.
     * @param typename   The type of file shown in the filter description, e.g. 'test file'.
     * @param extensions The extensions of files to show, e.g. csv, doc, etc.
     * @return The selected file object as a File, or null if cancelled.
     */
    public static File saveFile(ReqProject reqProject, Component parent, String typename, String... extensions) {
        var fc = new JFileChooser();
        var typ = typename + " (";
        // The loop runs once, so the description names only the first extension while the filter
        // accepts all of them. For example, "Report", "xlsx", "xls" gives "Report (*.xlsx)". An
        // empty extensions array fails here with an index error.
        for (var i = 0; i <= 0; i++) {
            typ = typ + "*." + extensions[0];
        }
        typ = typ + ")";
        fc.setAcceptAllFileFilterUsed(false);
        fc.addChoosableFileFilter(new FileNameExtensionFilter(typ, extensions));
        fc.setDialogTitle(Messages.getString("WizardCoverHandler.onBrowseSaveFile.SAVEFILE"));
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setCurrentDirectory(reqProject.getDirectory());
        fc.setApproveButtonText(Messages.getString("common.SAVE"));
        fc.setApproveButtonMnemonic('s');
        fc.setApproveButtonToolTipText(Messages.getString("WizardCoverHandler.onBrowseSaveFile.SAVEFILE"));

        // An open dialog is reused with a Save button. The returned file is exactly as typed, with
        // no extension added.
        var result = fc.showOpenDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            var file = fc.getSelectedFile();
            return file;
        }
        return null;
    }

    public static File chooseDirectory(String title, String previousDirectory, ReqProject reqProject, Component parent) {
        var fc = new JFileChooser();
        fc.setDialogTitle(title);
        fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (previousDirectory != null && (new File(previousDirectory).exists())) {
            // A path starting with "." is resolved against the project directory. The existence
            // check above resolves it against the working directory instead.
            if (previousDirectory.startsWith(".")) { // relative path
                fc.setCurrentDirectory(new File(reqProject.getDirectoryPath(), previousDirectory));
            } else {
                fc.setCurrentDirectory(new File(previousDirectory));
            }
        } else {
            fc.setCurrentDirectory(reqProject.getDirectory());
        }

        var result = fc.showOpenDialog(parent);
        if (result == JFileChooser.APPROVE_OPTION) {
            File f = null;
            try {
                // The canonical form resolves links and ".." parts. If that fails, the raw
                // selection is returned.
                f = fc.getSelectedFile().getCanonicalFile();
            } catch (IOException e) {
                f = fc.getSelectedFile();
            }
            return f;
        }
        return null;
    }

    /**
     * builds filters for file types. Merges all plugins.
     */
    public static List<FileNameExtensionFilter> buildFilters() throws IOException {
        // Sorts plugin extensions into three groups: source files, documents and others, and each
        // extension lands in only one group. Readers with "source" in their class name claim their
        // extensions first, then the document prefixes, and everything left goes to others. Empty
        // groups are left out, so the result can be empty.
        Collection<Reader> readers = ReaderSelector.getPluginReaders();

        var list = new ArrayList<FileNameExtensionFilter>();

        var sources = new ArrayList<String>();
        for (var reader : readers) {
            if (reader.getClass().getName().toLowerCase().contains("source")) {
                for (var ext : reader.getExtensions()) {
                    if (!sources.contains(ext)) {
                        sources.add(ext);
                    }
                }
            }
        }

        var docs = new ArrayList<String>();
        for (var reader : readers) {
            for (var ext : reader.getExtensions()) {
                if (!docs.contains(ext) && !sources.contains(ext)) {
                    // This is a prefix match, so extensions such as "docx", "xlsx" and "pptx"
                    // qualify too.
                    if (!(ext.startsWith("doc") || ext.startsWith("xls") || ext.startsWith("pdf") || ext.startsWith("ppt") || ext.startsWith("odt") || ext.startsWith("gdoc"))) {
                        continue;
                    }
                    docs.add(ext);
                }
            }
        }

        var other = new ArrayList<String>();
        for (var reader : readers) {
            for (var ext : reader.getExtensions()) {
                if (!docs.contains(ext) && !sources.contains(ext) && !other.contains(ext)) {
                    other.add(ext);
                }
            }
        }

        // Extensions containing "redmine" are removed after grouping. A group emptied by this is
        // dropped by the size checks below.
        if(!ProductFeature.ImportRedmine.isAvailable()) {
            for (var filter : List.of("redmine")) {
                sources.removeIf(s -> s.toLowerCase().contains(filter));
                docs.removeIf(s -> s.toLowerCase().contains(filter));
                other.removeIf(s -> s.toLowerCase().contains(filter));
            }
        }

        if(docs.size() > 0) {
            list.add(createFilterFromList(Messages.getString("common.DOCUMENTS"), docs));
        }
        if(sources.size() > 0) {
            list.add(createFilterFromList(Messages.getString("common.SOURCEFILES"), sources));
        }
        if(other.size() > 0) {
            list.add(createFilterFromList(Messages.getString("common.FILES"), other));
        }

        return list;
    }
}
