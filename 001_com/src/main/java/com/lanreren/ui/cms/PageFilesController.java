/*
 * Runs the project's analyzed-files page: it wires the panel's buttons, checkboxes, file list and
 * parsing-mode combo to handlers that add, remove, open, re-point and rename entries in the
 * project's file list. The Swing list model analyzedFilesModel is kept in step with
 * owner.getAnalyzeFiles(): every add or remove touches both, and refresh rebuilds the model from
 * the project in order. Selection changes drive refreshDetails, which calls refreshControls to
 * rebuild the combo and set which controls are enabled, then shows the selection's shared mode, ID
 * and flags. The updatingCombo flag is shared between refreshControls and onParsingModeChanged so
 * that rebuilding the combo is not taken as a user's choice. Events from the shared page bus
 * reload the list on save and reset the dialog start folder on load.
 */
package com.lanreren.ui.cms;

import com.lanreren.app.AppInfo;
import com.lanreren.app.DesktopHelper;
import com.lanreren.app.ReqProject;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.core.messages.Messages;
import com.lanreren.core.messages.ParsingModeLabel;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.reader.ReaderSelector;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.dialogs.FileDialogs;
import com.lanreren.f.page.AppEvent;
import com.lanreren.f.page.PageEventBus;
import com.lanreren.f.page.PageListener;
import com.lanreren.f.pageview.AppGuiConfig;
import com.lanreren.f.pageview.FilesPagePanel;
import com.lanreren.util.matchers.AbstractMatcher;
import com.lanreren.util.matchers.MatcherFactory;
import com.lanreren.util.project.Project;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class PageFilesController extends FilesPagePanel implements PageListener {

    /**
     * Start location handed to the file and folder choosers, passed as a null path when unset; it
     * is updated on ON_LOAD, after a file is added, after a folder import and by refresh when the
     * first entry is relative.
     */
    private File currentDir;
    /**
     * True only while refreshControls empties and refills the combo model; those model changes can
     * fire the combo's action listener, and onParsingModeChanged returns at once while this is
     * set.
     */
    private boolean updatingCombo;
    /**
     * Consulted in refreshControls: a mode is offered only if every selected file can be read with
     * it and this policy also reports it visible.
     */
    private AppGuiConfig modePolicy;

    /**
     * Constructor.
     *
     * @param project the project
     * @param modePolicy decides which parsing modes are offered in the combo
     */
    public PageFilesController(ReqProject project, AppGuiConfig modePolicy) {
        super(project);
        this.modePolicy = modePolicy;
        // Registers with the shared bus so onEvent receives save, load and option events for this
        // page.
        PageEventBus.SINGLETON.addListener(this);
        // and provide the handlers
        this.owner = project;
        this.relativeCheckBox.addActionListener(new
                java.awt.event.ActionListener() {
                    @Override public final void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                        setRelativeSelected();
                    }
                });
        this.leafCheckBox.addActionListener(new
                java.awt.event.ActionListener() {
                    @Override public final void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                        setLeafSelected();
                    }
                });
        this.openButton.addActionListener(new java.awt.event.ActionListener() {
            @Override public final void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                openSelected();
            }
        });
        this.deleteButton.addActionListener(new
                java.awt.event.ActionListener() {
                    @Override public final void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                        removeSelected();
                    }
                });
        this.addFileButton.addActionListener(new
                java.awt.event.ActionListener() {
                    @Override public final void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                        addFileFromChooser();
                    }
                });
        this.addBatchButton.addActionListener(new AddFolderListener(this));
        this.fileList.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override public final void mouseClicked(
                            java.awt.event.MouseEvent evt) {
                // Only double clicks act here; single clicks reach refreshDetails through the
                // selection listener below.
                if (evt.getClickCount() == 2) {
                    handleDoubleClick(evt.getPoint());
                }
            }
        });
        // Each selection change re-syncs the combo, the file ID label and both checkboxes with the
        // newly selected rows.
        this.fileList.addListSelectionListener(new
                javax.swing.event.ListSelectionListener() {
                    @Override public final void valueChanged(
                            javax.swing.event.ListSelectionEvent evt) {
                        refreshDetails();
                    }
                });
        // Fires for user choices and for programmatic changes alike; the latter are filtered out
        // in onParsingModeChanged by updatingCombo and by the null-label check.
        this.extractionModeCombo.addActionListener(new
                java.awt.event.ActionListener() {
                    @Override public final void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                        onParsingModeChanged();
                    }
                });
        this.editFileIdButton.addActionListener(new
                java.awt.event.ActionListener() {
                    @Override public final void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                        renameFileId();
                    }
                });
        this.pathButton.addActionListener(new
                java.awt.event.ActionListener() {
                    @Override public final void actionPerformed(
                            java.awt.event.ActionEvent evt) {
                        changeFilePath();
                    }
                });
    }

    /**
     * @param event event to handle
     * @see PageListener
     */
    @Override public final void onEvent(AppEvent event) {
        // ON_SAVE rebuilds the whole list, ON_OPTION_CHANGED only re-evaluates the controls, and
        // ON_LOAD only moves the dialog start folder without reloading the list; any event value
        // not listed throws, so new AppEvent kinds must be added here.
        switch (event) {
            case ON_SAVE:
                refresh();
                break;
            case ON_OPTION_CHANGED:
                refreshDetails();
                break;
            case ON_LOAD:
                this.currentDir = owner.getFile();
                break;
            case ON_CHANGE_ADVANCED_REGEXP:
            case ON_CHANGE_CONTROL_SETTINGS:
            case ON_PAGE_MODIFIED:
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * @return the help page name
     * @see PageListener
     */
    @Override public final String getKind() {
        return "gui_data_sources_tab.html";
    }

    /**
     * Applies the parsing mode chosen in the combo to the selected files.
     * Single files are checked with the matching reader; on failure the
     * previous mode is restored.
     */
    final void onParsingModeChanged() {
        // Skipped during a combo rebuild, otherwise restoring the previous selection in
        // refreshControls would be applied to the selected files again.
        if (updatingCombo) {
            return;
        }
        final ParsingModeLabel label =
                (ParsingModeLabel) extractionModeCombo.getSelectedItem();
        // The combo holds no item when refreshDetails found differing modes across the selection,
        // so nothing is applied.
        if (label == null) {
            return;
        }
        final PARSINGMODE mode = label.getMode();
        final int[] selectedIndices = fileList.getSelectedIndices();
        boolean modified = false;
        // Rows already in the chosen mode are skipped, so modified becomes true only when at least
        // one file actually changed.
        for (int sel : selectedIndices) {
            ReqFileMutable inputFile = (ReqFileMutable) analyzedFilesModel
                    .elementAt(sel);
            if (!inputFile.getParsingMode().equals(mode)) {
                PARSINGMODE previous = inputFile.getParsingMode();
                // The new mode is set before the reader check because findReader is given the file
                // itself and so sees the mode being tried.
                inputFile.setParsingMode(mode);
                owner.setModified(true);
                try {
                    // Only single files are checked against a reader; folder or pattern entries
                    // take the new mode without any check.
                    if (inputFile.isSingle()) {
                        Reader filePlugin = ReaderSelector.findReader((ReqFile) inputFile, getOwner());
                        filePlugin.checks(inputFile.toFile());
                    }
                } catch (Exception ex) {
                    // AppExceptions carry their own error and are reported as is; other failures
                    // become E13 with the mode and file name, and a NullPointerException gets an
                    // empty detail instead of its message.
                    if (ex instanceof AppException) {
                        ErrorReporter.report(ex);
                    } else if (ex instanceof NullPointerException) {
                        ErrorReporter.report(ErrorCode.E13,
                                mode.toString(), inputFile.getName(), "");
                    } else {
                        ErrorReporter.report(ErrorCode.E13,
                                mode.toString(), inputFile.getName(), ex.getMessage());
                    }
                    // The file gets its old mode back and the list is reloaded, which resets the
                    // selection to row 0, so the failing row is reselected; returning stops the
                    // loop and rows handled before it keep their new mode.
                    inputFile.setParsingMode(previous);
                    refresh();
                    fileList.setSelectedIndex(sel);
                    return;
                }
                assert inputFile.getParsingMode().equals(mode);
                modified = true;
            }

        }
        // Runs only if some file changed: the project's file list is flagged, listeners are told,
        // and the list is redrawn so rows render their new mode.
        if (modified) {
            owner.getAnalyzeFiles().setModifiedState();
            fireModified();
            fileList.invalidate();
            fileList.repaint();
            fileList.updateUI();
        }
    }

    /**
     * Maps the click to a row; locationToIndex gives -1 on an empty list, which is ignored. Files
     * that a CMS plugin recognises are imported as a connection, and other files open in the
     * desktop's default application.
     */
    public final void handleDoubleClick(Point point) {
        int selectedIndex = fileList.locationToIndex(point);
        if (selectedIndex >= 0) {
            ReqFile file = analyzedFilesModel.get(selectedIndex);
            final Optional<?> filePluginOpt =
                    CmsConnectionHelper.findCmsPlugin(file.toFile());
            if (filePluginOpt.isPresent()) {
                CmsConnectionHelper.importConnection(file.toFile(), this);
            } else {
                DesktopHelper.openFile(file.toFile());
            }
        }
    }

    /**
     * Folder import as a looping wizard: pick a folder, type a pattern, preview the matches, then
     * choose Back, static, dynamic or Cancel; Back re-runs the pattern step with the last typed
     * text as the default.
     */
    final void addFolder() {
        try {
            // Step 1. Get the folder
            File dir = FileDialogs.chooseDirectory(Messages.lookup(
                    "PageFilesControler.AddFolderStep1Title"),
                    this.currentDir == null ? null : this.currentDir.getPath(),
                    getOwner(), this);
            if (dir == null) {
                return;
            }
            // Step 2. Get the filters
            String input = "*.doc";
            do {
                input = (String) JOptionPane.showInputDialog(
                        this,
                        Messages.lookup("PageFilesControler."
                        + "AddFolderStep2Message"),
                        Messages.lookup("PageFilesControler."
                        + "AddFolderStep2Title"),
                        JOptionPane.INFORMATION_MESSAGE,
                        null, null, input);
                if (input == null) {
                    return;
                }
                ReqProject project = this.owner;
                // A pattern entry with mode NONE that is used both for the preview and, in dynamic
                // mode, as the entry added to the project.
                ProjectReqFile req = ProjectReqFile.createWithPattern(dir.getPath(),
                        PARSINGMODE.NONE, null, owner, input);
                // Must run the visitor to check the pattern
                Collection<ProjectReqFile> files = req.findFiles(
                        6,
                        ReaderSelector.getAllExtensions());
                StringBuilder sb = new StringBuilder();
                // Paths are listed in the collection's iteration order; toArray is rebuilt on each
                // pass but yields the same order.
                for (int i = 0; i < Math.min(5, files.size()); ++i) {
                    sb.append(((ProjectReqFile) files.toArray()[i]).getPath())
                            .append('\n');
                }
                if (files.size() > 5) {
                    sb.append("...\n");
                }
                // An empty builder means the pattern matched nothing, and a "no file" line is
                // shown instead of paths.
                if (sb.length() == 0) {
                    sb.append(Messages
                            .lookup("PageFilesControler.AddFolderNoFile") + "\n");
                }
                // 0 1
                String[] options1 = new String[]{Messages.lookup("common.BACK"),
                    Messages.lookup("common.CANCEL")};
                // 0 1 2 3
                String[] options2 = new String[]{Messages.lookup("common.BACK"),
                    Messages.lookup("PageFilesControler.AddFolderStep3Static"),
                    Messages.lookup("PageFilesControler.AddFolderStep3Dynamic"),
                    Messages.lookup("common.CANCEL")};
                // With no matches only Back(0) and Cancel(1) are offered; otherwise Back(0),
                // Static(1), Dynamic(2) and Cancel(3). The default button is options[1], which is
                // Cancel when nothing matched and Static otherwise.
                String[] options = files.size() == 0 ? options1 : options2;
                int res = JOptionPane.showOptionDialog(this,
                        Messages.lookup("PageFilesControler.AddFolderStep3Message")
                        + "\n" + sb,
                        Messages.lookup("PageFilesControler.AddFolderStep3Title"),
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[1]);
                // -1 means the dialog was closed without a choice.
                if (res == -1) {
                    return;
                } else {
                    // The last index is Cancel in both arrays, and it must be tested before res ==
                    // 1: with no matches res 1 equals length - 1 = 1 and means Cancel, not Static.
                    if (res == options.length - 1) {
                        return;
                    }
                    if (res == 0) {
                        // Goes back to the pattern dialog, pre-filled with the pattern just tried.
                        continue;
                    }
                    if (res == 1) { // Static
                        // Static: the search is re-run with -1 instead of 6, and each match is
                        // added as its own entry without being selected. With more than 100
                        // matches the user must confirm, and any answer but OK (0) aborts before
                        // anything is added.
                        files = req.findFiles(-1,
                                ReaderSelector.getAllExtensions());
                        if (files.size() > 100) {
                            int res2 = JOptionPane.showConfirmDialog(this,
                                    String.format(Messages
                                    .lookup("PageFilesControler.AddFolderStep4Message"), files.size()),
                                    Messages
                                    .lookup("PageFilesControler.AddFolderStep4Title"),
                                    JOptionPane.OK_CANCEL_OPTION);
                            if (res2 != 0) {
                                return;
                            }
                        }
                        // A wait cursor covers the whole window while the entries are added one by
                        // one, and is cleared afterwards.
                        final Window topLevelWindow = SwingUtilities
                                .windowForComponent(this);
                        topLevelWindow
                                .setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        for (ProjectReqFile file : files) {
                            addReqFile(file, false);
                        }
                        topLevelWindow.setCursor(null);
                    } else {
                        // Dynamic: the pattern entry itself is added and selected.
                        assert res == 2;
                        addReqFile(req, true);
                    }
                    // The chosen folder becomes the next start folder only after a successful add,
                    // and break ends the wizard loop.
                    this.currentDir = dir;
                    fireModified();
                    break;
                }
            } while (true);
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
        // Reached after a finished import or a reported error, but not after the early returns
        // inside the try block.
        refreshControls();
    }

    /**
     * Asks for one file using the chooser's filters; a null result means the dialog was cancelled.
     */
    final void addFileFromChooser() {
        try {
            List filters = FileDialogs.getFileFilters();
            final File file = FileDialogs
                    .chooseOpenFileWithFilters(this.currentDir == null ? null
                            : this.currentDir.getPath(), getOwner(),
                            this.addFileButton, filters);
            if (file == null) {
                return;
            }
            // The start folder is updated before the add, so the next dialog opens there even if
            // adding fails.
            this.currentDir = file.getParentFile();
            addReqFile(ProjectReqFile.createFromFile(file, owner), true);
            this.fireModified();
        } catch (Exception ex) {
            ErrorReporter.report(ex);
            return;
        }
    }

    /**
     * Same path as the chooser without the dialog, for a file supplied by the caller; failures are
     * reported, not thrown.
     */
    public final void addFile(File file) {
        try {
            this.currentDir = file.getParentFile();
            addReqFile(ProjectReqFile.createFromFile(file, owner), true);
            this.fireModified();
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Adds an entry to both the project list and the list model, keeping the model in the
     * project's order. A file that indexOf already finds is ignored, but it still receives an ID
     * first if it had none.
     */
    private void addReqFile(ProjectReqFile file, boolean select)
            throws AppException {
        // Add the file, if needed
        if (file.getID3().isEmpty()) {
            ProjectReqFile.assignId(this.owner.getAnalyzeFiles(), file);
        }
        if (this.owner.getAnalyzeFiles().indexOf(file) < 0) {
            // Assign the parsing mode
            ReaderSelector.detectParsingMode((ReqFileMutable) file, (Project) getOwner());
            if (!owner.getAnalyzeFiles().add(file)) {
                // If the project list refuses the file, E08 is thrown and the list model is left
                // untouched.
                throw new AppException(ErrorCode.E08, file.getName());
            }
            this.analyzedFilesModel.addElement(file);
            if (select) {
                this.fileList.setSelectedValue(file, true);
            }
        }
    }

    /**
     * The delete button is enabled only with a non-empty selection (see refreshControls), which
     * the use of selectedIndices[0] at the end relies on. Files are removed from the project
     * first; a selected file the project cannot remove throws IllegalStateException before the
     * model changes.
     */
    final void removeSelected() {
        final int[] selectedIndices = this.fileList.getSelectedIndices();
        for (int sel : selectedIndices) {
            ReqFile file = this.analyzedFilesModel.elementAt(sel);
            if (!this.owner.getAnalyzeFiles().remove(file)) {
                throw new IllegalStateException();
            }
        }
        int n = 0;
        // Indices come in ascending order and each removal shifts later rows up by one, hence sel
        // - n: selecting {1,3,4} removes rows 1, then 2, then 2.
        for (int sel : selectedIndices) {
            this.analyzedFilesModel.remove(sel - n);
            ++n;
        }
        this.fireModified();
        refreshControls();
        // Selects the row just above the first removed one, or row 0 when row 0 was removed.
        this.fileList.setSelectedIndex(Math.max(0, selectedIndices[0] - 1));
    }

    final void openSelected() {
        // Uses the first selected row; the open button is enabled only when exactly one row is
        // selected.
        final int index = this.fileList.getSelectedIndex();
        if (index < 0) {
            return;
        }
        final ReqFile file = this.analyzedFilesModel.get(index);
        DesktopHelper.openFile(file.toFile());
    }

    final void changeFilePath() {
        final int index = this.fileList.getSelectedIndex();
        if (index < 0) {
            return;
        }
        ProjectReqFile file = this.analyzedFilesModel.get(index);
        File dir;
        // Single files are re-pointed through a file chooser limited to their current extension;
        // folder entries go through a folder chooser; both start in the entry's current parent.
        if (file.isSingle()) {
            dir = FileDialogs.chooseOpenFile(file.getParent(),
                    this.owner, this, "", file.getExtension());
        } else {
            dir = FileDialogs.chooseDirectory(Messages.lookup("WizardCoverHandler."
                    + "onBrowseFolder.dialogTitle"),
                    file.getParent(), this.owner, this);
        }
        if (dir == null || !dir.exists()) {
            return;
        }
        ProjectReqFile tmp;
        try {
            // A temporary entry with the new path and the same mode is built only to look for an
            // existing entry equal to it in the project list; such a clash is reported as E08 and
            // nothing changes.
            tmp = ProjectReqFile.createFromPath(dir.getPath(),
                    file.getParsingMode());
        } catch (IOException e) {
            ErrorReporter.report(ErrorCode.E06, dir.toString());
            return;
        }
        int i = owner.getAnalyzeFiles().indexOf(tmp);
        if (i >= 0) {
            ErrorReporter.report(ErrorCode.E08, dir.toString());
            return;
        }
        try {
            // The path is stored against the project folder; only after it succeeds is the project
            // marked modified.
            file.setPath(dir, owner.getFolderPath());
            owner.setModified(true);
        } catch (IOException e) {
            ErrorReporter.report(ErrorCode.E06, dir.toString());
            return;
        }
        // Setting the same object back at its index makes the list repaint that row with its new
        // path.
        this.analyzedFilesModel.set(index, file);
        owner.getAnalyzeFiles().setModifiedState();
        this.fireModified();
        refreshDetails();
    }

    final void setRelativeSelected() {
        final boolean relative = this.relativeCheckBox.isSelected();
        // The checkbox state is applied to each selected file in turn; on the first refusal the
        // checkbox flips back, E21 is reported and the loop stops, so earlier files keep the new
        // setting.
        for (int sel : this.fileList.getSelectedIndices()) {
            ProjectReqFile file = this.analyzedFilesModel.elementAt(sel);
            try {
                ProjectReqFile.setRelative(this.owner, relative, file);
                this.analyzedFilesModel.set(sel, file);
                fireModified();
            } catch (IllegalArgumentException ex) {
                this.relativeCheckBox.setSelected(!relative);
                ErrorReporter.report(ErrorCode.E21, file.getPath());
                break;
            }
        }
        refreshControls();
    }

    final void setLeafSelected() {
        final boolean leaf = this.leafCheckBox.isSelected();
        boolean done = false;
        for (int sel : this.fileList.getSelectedIndices()) {
            ProjectReqFile req = this.analyzedFilesModel.elementAt(sel);
            // Uses |= rather than ||= semantics so that setLeaf runs on every selected file; done
            // records whether any of them reported a change.
            done |= req.setLeaf(leaf);
        }
        // The project is marked modified and listeners are told only when at least one file
        // changed.
        if (done && owner != null) {
            owner.setModified(true);
            fireModified();
            refreshControls();
        }
    }

    final void refreshDetails() {
        int index = this.fileList.getSelectedIndex();
        // With no selection the controls are left exactly as they were.
        if (index < 0) {
            return;
        }
        refreshControls();
        final List<ProjectReqFile> selected = this.fileList.getSelectedValuesList();
        PARSINGMODE mode = null;
        boolean different = false;
        // Keeps the first file's mode and stops at the first file with another one; for example
        // modes AUTO, AUTO, SYNTAX give different = true.
        for (ReqFile f : selected) {
            if (mode == null) {
                mode = f.getParsingMode();
            } else if (mode != f.getParsingMode()) {
                different = true;
                break;
            }
        }
        if (different) {
            // A null item makes onParsingModeChanged return at its null check, so no mode is
            // applied to a mixed selection.
            this.extractionModeCombo.setSelectedItem(null);
        } else {
            // A new label is passed, so whether the combo picks it depends on ParsingModeLabel
            // equality. This call is not guarded by updatingCombo and fires onParsingModeChanged,
            // which changes nothing because every selected file already has this mode.
            this.extractionModeCombo
                    .setSelectedItem(new ParsingModeLabel(mode));
        }
        // With several rows selected the ID shows a dash and both checkboxes are cleared; with one
        // row they show that file's values.
        if (selected.size() > 1) {
            fileIdLabel.setText(Messages.lookup("common.FILEID") + ":-");
            relativeCheckBox.setSelected(false);
            leafCheckBox.setSelected(false);
        } else if (selected.size() == 1) {
            this.fileIdLabel.setText(Messages.lookup("common.FILEID") + ":" + selected.get(0)
                    .getID3());
            this.relativeCheckBox.setSelected(selected.get(0).isRelative());
            this.leafCheckBox.setSelected(selected.get(0).isLeaf());
        }
    }

    /**
     * Refresh the page. This reloads the file list from the project,
     * recalculates all controls and selects the first line.
     */
    @Override public final void refresh() {
        // The model is rebuilt in the project's order, which is what lets handlers map list rows
        // to project entries.
        analyzedFilesModel.removeAllElements();
        for (ProjectReqFile file : owner.getAnalyzeFiles()) {
            analyzedFilesModel.addElement(file);
        }
        if (owner.getAnalyzeFiles().size() > 0) {
            ReqFile file = owner.getAnalyzeFiles().get(0);
            // Only a relative first entry moves the start folder: it resolves to the canonical
            // parent under the project folder, or null if resolution fails.
            if (file.isRelative()) {
                try {
                    File myPath = new File(owner.getFolderPath(), file.getPath().toString());
                    this.currentDir = myPath.getCanonicalFile().getParentFile();
                } catch (IOException ex) {
                    this.currentDir = null;
                }
            }
        }
        refreshControls();
        // On an empty list this selects nothing, and refreshDetails then returns early.
        this.fileList.setSelectedIndex(0);
        refreshDetails();
    }

    private void refreshControls() {
        int selectionLen = this.fileList.getSelectedValuesList().size();
        // Indexed by enum ordinal and filled with true only when something is selected, so an
        // empty selection offers no mode at all.
        final boolean[] ok = new boolean[PARSINGMODE.values().length];
        Arrays.fill(ok, selectionLen > 0);
        final List<ProjectReqFile> selected = this.fileList.getSelectedValuesList();
        // Each selected file narrows the offered modes; HEADING and DATABASE also require single
        // files. Enum values not tested here, such as NONE, stay true whenever anything is
        // selected.
        for (ReqFile analyze : selected) {
            ok[PARSINGMODE.SYNTAX.ordinal()] &= ReaderSelector
                    .isReadable(analyze, PARSINGMODE.SYNTAX, getOwner());
            ok[PARSINGMODE.HEADING.ordinal()] &= (analyze.isSingle() && ReaderSelector
                    .isReadable(analyze, PARSINGMODE.HEADING, getOwner()));
            ok[PARSINGMODE.DATABASE.ordinal()] &= (analyze.isSingle() && ReaderSelector
                    .isReadable(analyze, PARSINGMODE.DATABASE, getOwner()));
            ok[PARSINGMODE.SYNTAX_FULL.ordinal()] &= ReaderSelector
                    .isReadable(analyze, PARSINGMODE.SYNTAX_FULL, getOwner());
            ok[PARSINGMODE.AUTO.ordinal()] &= ReaderSelector
                    .isReadable(analyze, PARSINGMODE.AUTO, getOwner());
        }
        ComboBoxModel model = this.extractionModeCombo.getModel();
        DefaultComboBoxModel comboModel;
        if (model != null && model instanceof DefaultComboBoxModel) {
            comboModel = (DefaultComboBoxModel) model;
        } else {
            comboModel = new DefaultComboBoxModel();
            this.extractionModeCombo.setModel(comboModel);
        }
        // The current choice is kept before clearing so it can be restored once the list is
        // refilled.
        final ParsingModeLabel selectedCombo = (ParsingModeLabel) comboModel.getSelectedItem();
        updatingCombo = true; // keeps onParsingModeChanged idle while the combo is rebuilt
        comboModel.removeAllElements();
        for (int i = 0; i < PARSINGMODE.values().length; ++i) {
            PARSINGMODE mode = PARSINGMODE.values()[i];
            if (ok[i] && modePolicy.isVisible(mode)) {
                comboModel
                        .addElement(new ParsingModeLabel(PARSINGMODE.values()[i]));
            }
        }
        // The flag is cleared only after the old choice is restored, so neither clearing nor
        // restoring reaches the files.
        comboModel.setSelectedItem(selectedCombo);
        updatingCombo = false;
        this.extractionModeCombo.setEnabled(true);
        this.fileIdLabel.setEnabled(true);
        // The relative and leaf checkboxes need a project with a file name and a non-empty
        // selection.
        this.relativeCheckBox.setEnabled(this.owner.getFileName() != null
                && !this.fileList.isSelectionEmpty());
        this.leafCheckBox.setEnabled(this.owner.getFileName() != null
                && !this.fileList.isSelectionEmpty());
        this.deleteButton.setEnabled(!this.fileList.isSelectionEmpty());
        // Open, ID edit and path change need exactly one selected row; delete accepts any
        // non-empty selection.
        this.openButton.setEnabled(!this.fileList.isSelectionEmpty()
                && this.fileList.getSelectedValuesList().size()==1);
        this.editFileIdButton.setEnabled(this.fileList.getSelectedValuesList().size()==1);
        this.pathButton.setEnabled(this.fileList
                .getSelectedValuesList().size()==1);
    }

    final void renameFileId() {
        final int index = this.fileList.getSelectedIndex();
        if (index < 0) {
            return;
        }
        // A cancelled or empty answer changes nothing.
        String str = JOptionPane.showInputDialog(
                null,
                Messages.lookup("PageFilesControler.ENTER_NEW_VALUE"),
                Messages.lookup("common.FILEID"),
                JOptionPane.QUESTION_MESSAGE
        );
        if (str == null || str.isEmpty()) {
            return;
        }
        List<ProjectReqFile> selected = this.fileList
                .getSelectedValuesList();
        // Only the first selected entry is renamed, and only if it is a single file; folder or
        // pattern entries are silently left as they are.
        if (!selected.get(0).isSingle()) {
            return;
        }
        // The whole text must be 2 to 8 upper-case letters or digits: "AB12" passes, while "ab12"
        // or the nine-character "ABCDEFGHI" is rejected with an error dialog.
        Optional<AbstractMatcher> matcher = MatcherFactory
                .createMatcher("[A-Z0-9]{2,8}", true);
        if (matcher.isEmpty() || !matcher.get().matchWhole(str)) {
            JOptionPane.showMessageDialog(
                    null,
                    String.format(Messages.lookup("PageFilesControler.BAD_FILEID"), str),
                    String.format(Messages.lookup("ERROR_TITLE"), AppInfo.getName()),
                    JOptionPane.ERROR_MESSAGE
            );
            return;
        }
        // IDs must be unique in the project; a value already in use is rejected before anything is
        // changed.
        if (ProjectReqFile.containsId(str, owner.getAnalyzeFiles())) {
            JOptionPane.showMessageDialog(
                    null,
                    String.format(Messages.lookup("PageFilesControler.IS_ALREADY_USED"), str),
                    String.format(Messages.lookup("ERROR_TITLE"), AppInfo.getName()),
                    JOptionPane.ERROR_MESSAGE
            );
            return;
        }
        selected.get(0).setID3(str);
        owner.setModified(true);
        owner.getAnalyzeFiles().setModifiedState();
        this.fireModified();
        // And refresh the details
        refreshDetails();
    }
}
