/*
 * Wraps JFileChooser for opening files, saving files and picking directories, and each method
 * returns the chosen File or null on cancel. Extension filters share the label format name
 * (*.a;*.b). getFileFilters sorts every reader extension from ReaderSelector into document, source
 * and other filters, which callers can pass to chooseOpenFileWithFilters. When no usable start
 * directory is given, the open and directory choosers fall back to the project's directory, so
 * those paths need a non-null ReqProject.
 */
package com.lanreren.dialogs;

import com.lanreren.app.ReqProject;
import com.lanreren.core.messages.Messages;
import com.lanreren.core.feature.Feature;
import com.lanreren.reader.ReaderSelector;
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

    public static File chooseOpenFile(final String directory, final ReqProject project,
            final Component parent, final String extensionDescription, final String... extensions) {
        // The single filter is wrapped in a list so both open methods share one chooser setup.
        final FileNameExtensionFilter filter = buildFilter(extensionDescription, extensions);
        final List<FileNameExtensionFilter> filters = new ArrayList<>();
        filters.add(filter);
        return chooseOpenFileWithFilters(directory, project, parent, filters);
    }

    public static File chooseOpenFileWithFilters(final String directory, final ReqProject project,
            final Component component, final List<FileNameExtensionFilter> filters) {
        JFileChooser fc = new JFileChooser();

        fc.setDialogTitle(Messages.lookup("WizardCoverHandler.onBrowseFile.OPENFILE"));
        // With the accept-all filter removed, only the given filters can be selected, and null
        // entries are skipped.
        fc.setAcceptAllFileFilterUsed(false);
        for (final FileNameExtensionFilter filter : filters) {
            if (filter != null) {
                fc.addChoosableFileFilter(filter);
            }
        }
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // A null or nonexistent directory falls back to the project directory.
        if (directory != null && new File(directory).exists()) {
            fc.setCurrentDirectory(new File(directory));
        } else {
            fc.setCurrentDirectory(project.getDirectory());
        }

        final int returnVal = fc.showOpenDialog(component);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            final File file = fc.getSelectedFile();
            // A typed name can bypass the active filter, so the file is returned only if some
            // filter accepts it; for example, with a pdf filter a typed notes.txt yields null.
            for (final FileNameExtensionFilter filter : filters) {
                if (filter.accept(file)) {
                    return file;
                }
            }
            return null;
        } else {
            return null;
        }
    }

	/**
	 * build a file filter with the name extensions given by the list, sorted
	 */
	private static FileNameExtensionFilter buildFilterFromList(final String description, final List<String> list) {
		// An empty list yields null, so the FileNameExtensionFilter constructor, which rejects an
		// empty extension array, is never reached with one.
		if (list.size() == 0) {
			return null;
		}
		String[] array = list.toArray(new String[] {});
		// Sorting makes the label list extensions alphabetically; for example, [pdf, doc] gives
		// Name (*.doc;*.pdf).
		Arrays.sort(array);
		FileNameExtensionFilter filter = buildFilter(description, array);
		return filter;
	}

	private static FileNameExtensionFilter buildFilter(final String description, final String... extension) {
		String str;
		// Builds the visible label: description Text with txt and md gives Text (*.txt;*.md), with
		// a semicolon only between entries and never after the last one.
		str = description + " (";
		for (int i = 0; i < extension.length; ++i) {
			str = str + "*." + extension[i];
			if (i < extension.length - 1) {
				str = str + ";";
			}
		}
		String fullDescription = str + ")";
		FileNameExtensionFilter filter = null;
		filter = new FileNameExtensionFilter(fullDescription, extension);
		return filter;
	}

	/**
	 * open a file select dialog for saving a file
	 * @param dir directory to open
	 * @param parent parent component
	 * @param filter filter description
	 * @param extension filename extensions
	 * @return chosen filename
	 */
	public static File chooseSaveFile(final File dir, final Component parent, final String filter, final String... extension) {
		JFileChooser fc = new JFileChooser();
		String str;
		// The label uses the same format as buildFilter but is built inline here.
		str = filter + " (";
		for (int i = 0; i < extension.length; ++i) {
			str = str + "*." + extension[i];
			if (i < extension.length - 1) {
				str = str + ";";
			}
		}
		String strfilter = str + ")";
		fc.setAcceptAllFileFilterUsed(false);
		fc.addChoosableFileFilter(new FileNameExtensionFilter(strfilter, extension)); 
		fc.setDialogTitle(Messages.lookup("WizardCoverHandler.onBrowseSaveFile.SAVEFILE"));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setCurrentDirectory(dir);
		fc.setApproveButtonText(Messages.lookup("common.SAVE"));
		fc.setApproveButtonMnemonic('s');
		fc.setApproveButtonToolTipText(Messages.lookup("WizardCoverHandler.onBrowseSaveFile.SAVEFILE"));

		// The selected file is returned as typed: unlike the open path, it is not checked against
		// the filter and no extension is appended.
		final int returnVal = fc.showOpenDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File selected = fc.getSelectedFile();
			return selected;
		} else {
			return null;
		}
	}

	public static File chooseSaveFileInDefaultDir(final ReqProject project, final Component parent,
	        final String filter, final String... extension) {
		// The chooser always starts in the project directory.
		return chooseSaveFile(project.getDirectory(), parent, filter, extension);
	}

	/**
	 * open a directory select dialog
	 * @return null or canonical path
	 */
	public static File chooseDirectory(final String title, final String directory,
	        final ReqProject project, final Component parent) {
		final JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(title);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Existence is tested on the path as given; a path beginning with a dot is then opened
		// relative to the project folder path, and any other path is opened as is.
		if (directory != null && new File(directory).exists()) {
			if (directory.startsWith(".")) {
				fc.setCurrentDirectory(new File(project.getFolderPath(), directory));
			} else {
				fc.setCurrentDirectory(new File(directory));
			}
		} else {
			fc.setCurrentDirectory(project.getDirectory());
		}

		final int returnVal = fc.showOpenDialog(parent);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file;
			try {
				// The canonical form resolves dot segments and links; if that throws IOException,
				// the raw selection is returned instead.
				file = fc.getSelectedFile().getCanonicalFile();
			} catch (IOException e) {
				file = fc.getSelectedFile();
			}
			return file;
		} else {
			return null;
		}
	}

	/**
	 * get a list of FileNameExtensionFilter
	 */
	public static List<FileNameExtensionFilter> getFileFilters() throws IOException {
		Collection<Reader> readers;
		readers = ReaderSelector.getAllReaders();
		List<FileNameExtensionFilter> filters = new ArrayList<FileNameExtensionFilter>();
		List<String> sourceExtensions = new ArrayList<String>();
		List<String> documentExtensions;
		for (Reader reader : readers) {
			String className;
			className = reader.getClass().getName().toLowerCase();
			// Readers whose lowercased class name contains source supply the source extensions,
			// with duplicates dropped and first-seen order kept.
			if (className.contains("source")) {
				for (String extension : reader.getExtensions()) {
					if (!sourceExtensions.contains(extension)) {
						sourceExtensions.add(extension);
					}
				}
			}
		}
		documentExtensions = new ArrayList<String>();
		for (Reader reader : readers) {
			for (String extension : reader.getExtensions()) {
				// Document extensions are those not claimed as source that begin with doc, xls,
				// pdf, ppt, odt or gdoc, so docx and xlsx qualify; source wins when both rules
				// match.
				if (!documentExtensions.contains(extension) && !sourceExtensions.contains(extension)
						&& (extension.startsWith("doc") || extension.startsWith("xls") || extension.startsWith("pdf")
								|| extension.startsWith("ppt") || extension.startsWith("odt") || extension.startsWith("gdoc"))) {
					documentExtensions.add(extension);
				}
			}
		}
		List<String> generalExtensionsList = new ArrayList<String>();
		for (Reader reader : readers) {
			for (String extension : reader.getExtensions()) {
				// Everything left over goes to the general list, so each reader extension ends up
				// in exactly one of the three lists.
				if (!documentExtensions.contains(extension) && !sourceExtensions.contains(extension)
						&& !generalExtensionsList.contains(extension)) {
					generalExtensionsList.add(extension);
				}
			}
		}
		// if no ticketing enabled, filter ticketing modules
		if (!Feature.ImportTicketing.isAvailable()) {
			// Removal is a case-insensitive substring match on each extension across all three
			// lists; it runs before the size checks, so a list emptied here produces no filter.
			for (String toFilter : List.of("redmine", "jira")) {
				sourceExtensions.removeIf((ext) -> ext.toLowerCase().contains(toFilter));
				documentExtensions.removeIf((ext) -> ext.toLowerCase().contains(toFilter));
				generalExtensionsList.removeIf((ext) -> ext.toLowerCase().contains(toFilter));
			}
		}
		
		// Filters are added in the order documents, source, other, and only for non-empty lists,
		// so buildFilterFromList never returns null here.
		if (documentExtensions.size() > 0) {
			filters.add(buildFilterFromList(Messages.lookup("common.DOCUMENTS"), documentExtensions));
		}
		if (sourceExtensions.size() > 0) {
			filters.add(buildFilterFromList(Messages.lookup("common.SOURCEFILES"), sourceExtensions));
		}
		if (generalExtensionsList.size() > 0) {
			filters.add(buildFilterFromList(Messages.lookup("common.OTHER"), generalExtensionsList));
		}
		return filters;
	}

}
