/*
 * Wraps JFileChooser for the wizard's open, save and folder dialogs, and builds extension filters
 * from the registered readers. Each dialog returns the chosen file, or null when the user cancels;
 * the open dialog also returns null for a file that no filter accepts. getFileFilters sorts reader
 * extensions into document, source and other groups, each turned into one labelled filter.
 */
package com.lanreren.wizard.dialog;

import com.lanreren.app.ReqProject;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.p1read.Readers;
import com.lanreren.reader.common.api.Reader;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class FileDialogs {
    
    /**
     * Single-filter form: it builds one labelled filter from the extensions and passes it to the
     * list form.
     */
    public static File openFile(final String initialDir, final ReqProject project, final Component parent, final String description, final String... extensions) {
        final FileNameExtensionFilter filter = createFilter(description, extensions);
        final ArrayList<FileNameExtensionFilter> filters = new ArrayList<>();
        filters.add(filter);
        return openFile(initialDir, project, parent, filters);
    }
    
    public static File openFile(final String initialDir, final ReqProject project, final Component parent, final List<FileNameExtensionFilter> filters) {
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(I18N.of("WizardCoverHandler.onBrowseFile.OPENFILE"));
        chooser.setAcceptAllFileFilterUsed(false);
        // Null entries are left out and the all-files choice is turned off, so only the listed
        // extensions can be browsed.
        for (final FileNameExtensionFilter filter : filters) {
            if (filter != null) {
                chooser.addChoosableFileFilter(filter);
            }
        }
        chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        // The initial directory is used only if it exists; otherwise the dialog starts in the
        // project folder.
        if (initialDir != null && new File(initialDir).exists()) {
            chooser.setCurrentDirectory(new File(initialDir));
        } else {
            chooser.setCurrentDirectory(project.getProjectFolder());
        }
        
        final int action = chooser.showOpenDialog(parent);
        if (action == javax.swing.JFileChooser.APPROVE_OPTION) {
            final File selectedFile = chooser.getSelectedFile();
            // A typed name can get past the active filter, so the selection is checked against
            // every filter and returned only if one accepts it; otherwise the method returns null.
            for (final FileNameExtensionFilter filter : filters) {
                if (filter.accept(selectedFile)) {
                    return selectedFile;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns null for an empty list, so createFilter is never reached without extensions; the
     * callers in this class pass only non-empty lists.
     */
    private static FileNameExtensionFilter createSortedFilter(final String description, final List<String> extensions) {
        if (extensions.size() == 0) {
            return null;
        }
        final String[] sorted = extensions.toArray(new String[0]);
        Arrays.sort(sorted);
        return createFilter(description, sorted);
    }
    
    /**
     * Builds the label from the extensions in their given order: the description Docs with doc and
     * pdf gives Docs (*.doc;*.pdf).
     */
    private static FileNameExtensionFilter createFilter(final String description, final String... extensions) {
        String defLab = description + " (";
        for (int i = 0; i < extensions.length; i++) {
            defLab += "*." + extensions[i];
            if (i < extensions.length - 1) {
                defLab += ";";
            }
        }
        defLab += ")";
        return new FileNameExtensionFilter(defLab, extensions);
    }
    
    public static File saveFile(final File directory, final Component parent, final String description, final String... extensions) {
        final JFileChooser chooser = new JFileChooser();
        String defLab = description + " (";
        for (int i = 0; i < extensions.length; i++) {
            defLab += "*." + extensions[i];
            if (i < extensions.length - 1) {
                defLab += ";";
            }
        }
        defLab += ")";
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(new FileNameExtensionFilter(defLab, extensions));
        chooser.setDialogTitle(I18N.of("WizardCoverHandler.onBrowseSaveFile.SAVEFILE"));
        chooser.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
        chooser.setCurrentDirectory(directory);
        chooser.setApproveButtonText(I18N.of("common.SAVE"));
        chooser.setApproveButtonMnemonic('s');
        chooser.setApproveButtonToolTipText(I18N.of("WizardCoverHandler.onBrowseSaveFile.SAVEFILE"));
        
        // The open dialog works as a save dialog through the approve text set above; the chosen
        // file is returned with no filter check and no existence test, so a name typed without an
        // extension comes back unchanged.
        final int action = chooser.showOpenDialog(parent);
        if (action == javax.swing.JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }
    
    public static File saveFileInProject(final ReqProject project, final Component parent, final String description, final String... extensions) {
        return saveFile(project.getProjectFolder(), parent, description, extensions);
    }
    
    public static File chooseFolder(final String title, final String initialDir, final ReqProject project, final Component parent) {
        final JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        // A null or missing directory falls back to the project folder; an existing path that
        // starts with a dot is resolved under the project folder path; any other existing path is
        // used as given. The existence test itself runs relative to the working directory.
        if (initialDir == null || !new File(initialDir).exists()) {
            chooser.setCurrentDirectory(project.getProjectFolder());
        } else if (initialDir.startsWith(".")) {
            chooser.setCurrentDirectory(new File(project.getProjectFolderStr(), initialDir));
        } else {
            chooser.setCurrentDirectory(new File(initialDir));
        }
        
        final int action = chooser.showOpenDialog(parent);
        if (action == javax.swing.JFileChooser.APPROVE_OPTION) {
            try {
                // The canonical form removes dot segments; if it cannot be computed, the raw
                // selection is returned instead.
                return chooser.getSelectedFile().getCanonicalFile();
            } catch (final IOException e) {
                return chooser.getSelectedFile();
            }
        }
        return null;
    }
    
    public static List<FileNameExtensionFilter> getFileFilters() throws IOException {
        final Collection<Reader> readers = Readers.getReaders();
        final ArrayList<FileNameExtensionFilter> filters = new ArrayList<>();
        final ArrayList<String> srcExt = new ArrayList<>();
        // Readers whose class name contains source, in any letter case, supply the source
        // extensions, each one collected once.
        for (final Reader r : readers) {
            if (r.getClass().getName().toLowerCase().contains("source")) {
                for (final String s : r.getExtensions()) {
                    if (!srcExt.contains(s)) {
                        srcExt.add(s);
                    }
                }
            }
        }
        final ArrayList<String> docExt = new ArrayList<>();
        // Document extensions are those not already taken as source whose names begin with doc,
        // xls, pdf, ppt, odt or gdoc, so docx and xlsm qualify.
        for (final Reader r : readers) {
            for (final String s : r.getExtensions()) {
                if (docExt.contains(s) || srcExt.contains(s)) {
                    continue;
                }
                if (s.startsWith("doc") || s.startsWith("xls") || s.startsWith("pdf") || s.startsWith("ppt") || s.startsWith("odt") || s.startsWith("gdoc")) {
                    docExt.add(s);
                }
            }
        }
        final ArrayList<String> otherExt = new ArrayList<>();
        // Every remaining extension goes into other, so each one lands in exactly one group, with
        // source taking priority, then documents. For a source reader with java and another reader
        // with docx, java and txt, the groups are java, docx and txt.
        for (final Reader r : readers) {
            for (final String s : r.getExtensions()) {
                if (docExt.contains(s) || srcExt.contains(s) || otherExt.contains(s)) {
                    continue;
                }
                otherExt.add(s);
            }
        }
        // Without the ticketing import feature, any extension containing redmine or jira, in any
        // letter case, is removed from all three groups.
        if (!LanrerenFeature.ImportTicketing.isAllowed()) {
            final List<String> listS = List.of("redmine", "jira");
            for (final String s : listS) {
                srcExt.removeIf(s2 -> s2.toLowerCase().contains(s));
                docExt.removeIf(s2 -> s2.toLowerCase().contains(s));
                otherExt.removeIf(s2 -> s2.toLowerCase().contains(s));
            }
        }
        // Filters are listed in the order documents, source, other; each is labelled with its
        // sorted extensions, and empty groups are left out.
        if (docExt.size() > 0) {
            filters.add(createSortedFilter(I18N.of("common.DOCUMENTS"), docExt));
        }
        if (srcExt.size() > 0) {
            filters.add(createSortedFilter(I18N.of("common.SOURCEFILES"), srcExt));
        }
        if (otherExt.size() > 0) {
            filters.add(createSortedFilter(I18N.of("common.OTHER"), otherExt));
        }
        return filters;
    }
}
