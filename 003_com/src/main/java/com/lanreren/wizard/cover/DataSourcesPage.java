/*
 * Manages the wizard page that lists the project's data-source files in a two-column table, with
 * the serial object in column 0 and its ID in column 1, and keeps that table in step with
 * project.files(). The listeners wired in the constructor route to private operations. Each
 * operation first commits any open cell edit, then changes the serial objects and the project
 * list, mirrors the change in the table model and calls notifyPageModified. refreshSelectionState
 * and updateButtonStates derive the combo, checkbox and button states from the selected rows. The
 * suppressModeEvents flag keeps a combo rebuild from being taken as a user choice. Wizard bus
 * events reload the table on save and reset the last-used directory on load.
 */
package com.lanreren.wizard.cover;

import com.lanreren.app.AppActions;
import com.lanreren.app.ApplicationInfoImpl;
import com.lanreren.app.ReqProject;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.error.UserDisplay;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.i18n.ParsingModeLabel;
import com.lanreren.app.serial.ReqFileSerial;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.p1read.Readers;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.gui.ProgressDialogLogic;
import com.lanreren.util.pattern.MatcherFactory;
import com.lanreren.util.pattern.TextMatcher;
import com.lanreren.wizard.dialog.FileDialogs;
import com.lanreren.wizard.framework.Event;
import com.lanreren.wizard.framework.WizardEventBus;
import com.lanreren.wizard.framework.WizardListener;
import com.lanreren.wizard.gui.WizardPageBase;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * "Data sources" tab, managing the list of files attached to the project.
 */
public final class DataSourcesPage extends WizardPageBase implements WizardListener
{
  /**
   * Start directory for the file and folder dialogs, updated after each successful add, from the
   * first relative file on reload and from the project file path on load; null hands the dialogs a
   * null start path.
   */
  private                   File               lastDirectory;
  /**
   * True only while updateButtonStates rebuilds the combo model, so that onParsingModeChanged
   * ignores the action events fired by removeAllElements, addElement and setSelectedItem.
   */
  private                   boolean            suppressModeEvents;
  /**
   * Passed to UserDisplay.displayBlockedAccess whenever an operation reports an exception.
   */
  private final ProgressDialogLogic progressDialog;

  /**
   * Create a new page and listen for changes.
   */
  public DataSourcesPage(final ReqProject project, final ProgressDialogLogic progressDialog)
  {
    super(project);

    this.progressDialog = progressDialog;
    // Registering on the singleton bus is what makes notify receive save, load and option events.
    WizardEventBus.SINGLETON.addListener(this);
    this.project = project;

    // listener definitions
    relativeBox.addActionListener(new ActionListener()
    {
      private DataSourcesPage page = DataSourcesPage.this;

      @Override
      public final void actionPerformed(final ActionEvent e)
      {
        page.onRelativeToggled();
      }
    });

    leafBox.addActionListener(new ActionListener()
    {
      private DataSourcesPage page = DataSourcesPage.this;

      @Override
      public final void actionPerformed(final ActionEvent e)
      {
        page.onLeafToggled();
      }
    });

    openButton.addActionListener(new ActionListener()
    {
      private DataSourcesPage page = DataSourcesPage.this;

      @Override
      public final void actionPerformed(final ActionEvent e)
      {
        page.openSelectedFile();
      }
    });

    removeButton.addActionListener(new ActionListener()
    {
      private DataSourcesPage page = DataSourcesPage.this;

      @Override
      public final void actionPerformed(final ActionEvent e)
      {
        page.removeSelectedFiles();
      }
    });

    addFileButton.addActionListener(new ActionListener()
    {
      private DataSourcesPage page = DataSourcesPage.this;

      @Override
      public final void actionPerformed(final ActionEvent e)
      {
        page.addFileViaDialog();
      }
    });

    addFolderButton.addActionListener(new ActionListener()
    {
      private DataSourcesPage page = DataSourcesPage.this;

      @Override
      public final void actionPerformed(final ActionEvent e)
      {
        page.addFolder();
      }
    });

    // A double-click on column 0 reaches onTableClick through this listener.
    table.addMouseListener(new RowDoubleClickListener(this));

    // Every selection change re-derives the combo, checkbox and button states from the newly
    // selected rows.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      private DataSourcesPage page = DataSourcesPage.this;

      @Override
      public final void valueChanged(final ListSelectionEvent e)
      {
        page.refreshSelectionState();
      }
    });

    // The combo also fires action events when its model is rebuilt or its selection is set in
    // code, hence the suppressModeEvents guard in onParsingModeChanged.
    parsingModeCombo.addActionListener(new ActionListener()
    {
      private DataSourcesPage page = DataSourcesPage.this;

      @Override
      public final void actionPerformed(final ActionEvent e)
      {
        page.onParsingModeChanged();
      }
    });

    // change file ID directly on cellediting
    table.getColumnModel().getColumn(1).setCellEditor(new EClosure2(this, new JTextField()));

    changePathButton.addActionListener(new ActionListener()
    {
      private DataSourcesPage page = DataSourcesPage.this;

      @Override
      public final void actionPerformed(final ActionEvent e)
      {
        page.changeSelectedPath();
      }
    });
  }

  /**
   * Simple method to set the file ID.<br>
   * New ID is checked if it is used in serials.
   *
   * @param serial The Serial of which to set the ID3
   * @param newId  The new ID to set
   *
   * @return {@code true} on success, {@code false} if the ID is invalid, did already exist or the serial is for a folder
   *
   * @see ReqFileSerial#setID3(String)
   */
  private boolean setFileId(final ReqFileSerial serial, String newId)
  {
    if (serial.isSingle() == false)
      return false; // folder mapped to identifier. not allowed

    // An ID must match 2 to 10 characters from A-Z, 0-9 and underscore; a zero match length, or a
    // matcher that could not be created, rejects it with an error dialog.
    final Optional<TextMatcher> idMatcherOpt = MatcherFactory.create("[A-Z0-9_]{2,10}", true);

    if (idMatcherOpt.isEmpty() || idMatcherOpt.get().matchLength(newId) == 0)
    {
      JOptionPane.showMessageDialog(this, String.format(I18N.of("PageFilesControler.BAD_FILEID"), newId), String.format(
          I18N.of("ERROR_TITLE"), ApplicationInfoImpl.runtimeGetApplicationName()), JOptionPane.ERROR_MESSAGE, null);
      return false;
    }

    // The duplicate test ignores case and skips the serial itself, so setting a serial's current
    // ID again passes this check.
    if (DataSourcesPage.this.project.files().stream().anyMatch(other ->
    {
      if (other != serial && newId.equalsIgnoreCase(other.getID3()))
        return true;
      return false;
    }))
    {
      JOptionPane.showMessageDialog(this, String.format(I18N.of("PageFilesControler.IS_ALREADY_USED"), newId), String.format(
          I18N.of("ERROR_TITLE"), ApplicationInfoImpl.runtimeGetApplicationName()), JOptionPane.ERROR_MESSAGE, null);
      return false;
    }

    // Both the project and its file list are marked modified, so the change is saved and the file
    // list reports its new state.
    serial.setID3(newId);
    DataSourcesPage.this.project.setModified(true);
    DataSourcesPage.this.project.files().setModifiedState();
    return true;
  }

  // page operations ***************************************************************************************************************************************************************************************************
  // page operations ***************************************************************************************************************************************************************************************************
  // page operations ***************************************************************************************************************************************************************************************************

  /**
   * Opens a file dialog and lets the user select one file to add. Checks upon addition if the file already is contained.
   */
  private void addFileViaDialog()
  {
    // A pending ID edit is committed first; if the editor refuses to stop, for example on invalid
    // text, the add is abandoned so the edit is not lost. Every operation here begins this way.
    if (this.table.isEditing() && this.table.getCellEditor().stopCellEditing() == false)
      return;

    try
    {
      List filters = FileDialogs.getFileFilters();
      File f = FileDialogs.openFile(this.lastDirectory == null ? null : this.lastDirectory.getPath(), this.getProject(), this.addFileButton, filters);
      // A null result means the user cancelled the dialog.
      if (f == null)
        return;
      this.lastDirectory = f.getParentFile();
      // A file already in the list is ignored without a message, but the page is still marked
      // modified.
      this.addSerial(ReqFileSerial.factory(f, this.project), true);

      this.notifyPageModified();
    }
    catch (Exception exception)
    {
      // displayBlockedAccess gets the first chance to report the exception; the generic error
      // dialog appears only when it returns false.
      if (UserDisplay.displayBlockedAccess(exception, this.progressDialog) == false)
        UserDisplay.error(exception);
    }
  }

  /**
   * Adds the given file to the project and selects it in the table.
   *
   * @param file The file to add
   */
  public final void addFile(final File file)
  {
    // Same path as addFileViaDialog without the dialog, for callers that already have a File.
    if (this.table.isEditing() && this.table.getCellEditor().stopCellEditing() == false)
      return;

    try
    {
      this.lastDirectory = file.getParentFile();
      this.addSerial(ReqFileSerial.factory(file, this.project), true);
      this.notifyPageModified();
    }
    catch (Exception exception)
    {
      if (UserDisplay.displayBlockedAccess(exception, this.progressDialog) == false)
        UserDisplay.error(exception);
    }
  }

  /**
   * Add new serial to list of files. First, checks if a serial with this path and mode was found and stops silently.<br>
   * More checks to happen, adds to the serial-list and file-table model.
   *
   * @param serial The serial to add
   *
   * @throws ReqException if the serial could not be added
   */
  private void addSerial(final ReqFileSerial serial, final boolean select) throws ReqException
  {
    // A serial without an ID gets one generated against the project's current files before the
    // duplicate test.
    if (serial.getID3().isEmpty())
      ReqFileSerial.setID3forInternal(this.project.files(), serial);

    // check if serial is already added
    if (this.project.files().indexOf(serial) >= 0)
      return;

    // Reached only for a serial not yet in the list (indexOf uses ReqFileSerial equality); Readers
    // picks its parsing mode before it is stored.
    Readers.setBestMode(serial, this.getProject());

    // If the list refuses the serial, the table is left untouched and E08 is raised with the
    // serial's name.
    if (this.project.files().add(serial) == false)
      throw new ReqException(RuntimeError.E08, serial.getName());
    else
    {
      // Row layout relied on by every other method: column 0 holds the serial object, which is
      // cast back from the model, and column 1 holds its ID text.
      this.tableModel.addRow(new Object[]{serial, serial.getID3()});

      if (select)
      {
        // The new row is always last, so with 4 rows index 3 is selected and scrolled into view.
        this.table.setRowSelectionInterval(this.tableModel.getRowCount() - 1, this.tableModel.getRowCount() - 1);
        this.table.scrollRectToVisible(this.table.getCellRect(this.tableModel.getRowCount() - 1, 0, true));
      }
    }
  }

  /**
   * Add files via an Add-folder dialog. Checks the chosen folder's contents, then adds its files or the folder itself to the project.
   */
  private void addFolder()
  {
    if (this.table.isEditing() && this.table.getCellEditor().stopCellEditing() == false)
      return;

    try
    {
      // FIRST, locate folder

      File folder = FileDialogs.chooseFolder(I18N.of("PageFilesControler.AddFolderStep1Title"), this.lastDirectory == null ? null : this.lastDirectory.getPath(), this.getProject(), this);

      if (folder == null)
        return;

      // SECOND, ENTER filters
      String str = "*.doc";
      ReqFileSerial serial;
      int n;

      // Loops over filter prompt, preview and choice until the user picks something other than
      // Back (index 0). str keeps the last filter as the next default, starting with "*.doc".
      do
      {
        str = (String)JOptionPane.showInputDialog(this, I18N.of("PageFilesControler.AddFolderStep2Message"), I18N.of("PageFilesControler.AddFolderStep2Title"), JOptionPane.INFORMATION_MESSAGE, null, null, str);

        // A null input means the filter dialog was cancelled.
        if (str == null)
          return;

        // THIRD, READ folder and ADD files
        serial = ReqFileSerial.factory(folder.getPath(), PARSINGMODE.NONE, null, this.project, str);
        // The preview query passes 6 and the static add later passes -1; only the first five
        // results are listed, and a sixth adds an ellipsis line, e.g. 8 files show 5 paths and
        // "...".
        List<ReqFileSerial> files = serial.getFolderFiles(this.project, 6, Readers.getAllExtensions());

        StringBuilder fileStr = new StringBuilder();

        for (int i = 0; i < Math.min(5, files.size()); i++)
          fileStr.append(files.get(i).getPath()).append('\n');

        if (files.size() > 5)
          fileStr.append("...\n");

        if (fileStr.length() == 0)
          fileStr.append(I18N.of("PageFilesControler.AddFolderNoFile") + "\n");

        String[] buttons1 = {I18N.of("common.BACK"), I18N.of("common.CANCEL")};
        String[] buttons2 = {I18N.of("common.BACK"), I18N.of("PageFilesControler.AddFolderStep3Static"), I18N.of("PageFilesControler.AddFolderStep3Dynamic"), I18N.of("common.CANCEL")};
        // With no files only Back and Cancel are offered, so Cancel sits at index 1 instead of 3;
        // the last button is always Cancel.
        String[] buttons = files.size() == 0 ? buttons1 : buttons2;

        // buttons[1] is the default: Cancel in the empty case, Static otherwise.
        n = JOptionPane.showOptionDialog(this, I18N.of("PageFilesControler.AddFolderStep3Message") + "\n" + fileStr, I18N.of("PageFilesControler.AddFolderStep3Title"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);

        if (n == JOptionPane.CLOSED_OPTION || n == buttons.length - 1)
          return;
      } while (n == 0); // "back" was chosen

      // After the loop n is 1 (Static) or 2 (Dynamic); both can only come from the four-button
      // list, since index 1 of the two-button list is Cancel and already returned.
      if (n == 1)
      {
        // static: add the folder's current files one by one
        Collection<ReqFileSerial> allFiles = serial.getFolderFiles(this.project, -1, Readers.getAllExtensions());

        // More than 100 files needs confirmation; any answer but OK (0) aborts without adding
        // anything.
        if (allFiles.size() > 100)
          if (JOptionPane.showConfirmDialog(this, String.format(I18N.of("PageFilesControler.AddFolderStep4Message"), allFiles.size()), I18N.of("PageFilesControler.AddFolderStep4Title"), JOptionPane.OK_CANCEL_OPTION) != 0)
            return;

        Window w = SwingUtilities.windowForComponent(this);
        // A wait cursor covers the bulk add, and select is false so each row is not selected and
        // scrolled in turn.
        w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        for (ReqFileSerial s : allFiles)
          this.addSerial(s, false);
        w.setCursor(null);
      }
      else
      {
        // dynamic: add the folder itself
        assert n == 2;
        // The dynamic choice stores the folder serial itself and selects its row.
        this.addSerial(serial, true);
      }

      // The folder becomes the next dialog start only after a successful add.
      this.lastDirectory = folder;
      this.notifyPageModified();
    }
    catch (Exception exception)
    {
      if (UserDisplay.displayBlockedAccess(exception, this.progressDialog) == false)
        UserDisplay.error(exception);
    }
    // Runs after a successful add or a caught exception, not after a cancel that returned early.
    this.updateButtonStates();
  }

  /**
   * Removes selected object from files-list
   */
  private void removeSelectedFiles()
  {
    if (this.table.isEditing() && this.table.getCellEditor().stopCellEditing() == false)
      return;

    // getSelectedRows yields ascending indices, which the removal loop below depends on.
    int[] sel = this.table.getSelectedRows();

    for (int i = 0; i < sel.length; i++)
    {
      ReqFileSerial serial = (ReqFileSerial)this.tableModel.getValueAt(sel[i], 0);

      // A selected serial missing from the project list means table and list are out of step, so
      // IllegalStateException is thrown before any row is removed.
      if (this.project.files().remove(serial) == false)
        throw new IllegalStateException();
    }

    // Each removal shifts later rows up by one, so the index is reduced by the count already
    // removed. For example, selection {1,3,4} removes model rows 1, 2 and 2.
    int decrement = 0;
    for (int i = 0; i < sel.length; i++)
    {
      this.tableModel.removeRow(sel[i] - decrement);
      decrement++;
    }

    this.notifyPageModified();
    this.updateButtonStates();

    if (this.tableModel.getRowCount() > 0)
    {
      // Selection moves to the row before the first removed one, or to row 0 when row 0 was
      // removed.
      int newRow = Math.max(0, sel[0] - 1);
      this.table.setRowSelectionInterval(newRow, newRow);
    }
  }

  /**
   * Opens the selected file in an external editor
   */
  private void openSelectedFile()
  {
    if (this.table.isEditing() && this.table.getCellEditor().stopCellEditing() == false)
      return;

    // getSelectedRow returns the first selected row, or -1 when nothing is selected.
    int selectedRow = this.table.getSelectedRow();

    if (selectedRow < 0)
      return;

    ReqFileSerial file = (ReqFileSerial)this.tableModel.getValueAt(selectedRow, 0);
    AppActions.openInEditor(file.toFile());
  }

  /**
   * Changes the path of the selected file
   */
  private void changeSelectedPath()
  {
    if (this.table.isEditing() && this.table.getCellEditor().stopCellEditing() == false)
      return;

    int selectedRow = this.table.getSelectedRow();

    if (selectedRow < 0)
      return;

    ReqFileSerial serial = (ReqFileSerial)this.tableModel.getValueAt(selectedRow, 0);
    File toPath;

    // Single files are picked with a file dialog limited to the serial's extension, and folders
    // with a folder dialog; both start in the serial's parent.
    if (serial.isSingle())
      toPath = FileDialogs.chooseFile(serial.getParent(), this.project, this, "", serial.getExtension());
    else
      toPath = FileDialogs.chooseFolder(I18N.of("WizardCoverHandler.onBrowseFolder.dialogTitle"), serial.getParent(), this.project, this);

    // A cancelled dialog or a path that does not exist leaves the serial unchanged.
    if (toPath == null || toPath.exists() == false)
      return;

    // successfully got new path
    ReqFileSerial toSerial;

    try
    {
      // A probe serial with the same parsing mode is built only for the duplicate test; the
      // existing serial is later updated in place.
      toSerial = ReqFileSerial.factory(toPath.getPath(), serial.getParsingMode());
    }
    catch (IOException e)
    {
      UserDisplay.error(RuntimeError.E06, toPath.toString());
      return;
    }

    // A new path already held by another entry is rejected with E08.
    if (this.project.files().indexOf(toSerial) >= 0)
    {
      UserDisplay.error(RuntimeError.E08, toPath.toString());
      return;
    }

    try
    {
      // The path is stored relative to the project folder string; an IOException here reports E06
      // and leaves the table row as it was.
      serial.setPath(toPath, this.project.getProjectFolderStr());
      this.project.setModified(true);
    }
    catch (IOException e)
    {
      UserDisplay.error(RuntimeError.E06, toPath.toString());
      return;
    }

    // refresh the row with the updated serial
    this.tableModel.setValueAt(serial, selectedRow, 0);
    this.project.files().setModifiedState();
    this.notifyPageModified();
    // Button and mode states are re-derived, because the new path may carry a different extension.
    this.refreshSelectionState();
  }

  /**
   * Applies the relative checkbox to every selected serial. The first IllegalArgumentException
   * reverts the checkbox, reports E21 and stops, while rows converted before it keep the new
   * setting.
   */
  private void onRelativeToggled()
  {
    if (this.table.isEditing() && this.table.getCellEditor().stopCellEditing() == false)
      return;

    boolean isRelative = this.relativeBox.isSelected();

    // first, apply to selected files
    for (int selectedRow : this.table.getSelectedRows())
    {
      ReqFileSerial serial = (ReqFileSerial)this.tableModel.getValueAt(selectedRow, 0);
      try
      {
        ReqFileSerial.setRelative(this.project, isRelative, serial);
        this.tableModel.setValueAt(serial, selectedRow, 0);
        this.notifyPageModified();
      }
      catch (IllegalArgumentException e1)
      {
        this.relativeBox.setSelected(!isRelative);
        UserDisplay.error(RuntimeError.E21, serial.getPath());
        break;
      }
    }

    this.updateButtonStates();
  }

  private void onLeafToggled()
  {
    if (this.table.isEditing() && this.table.getCellEditor().stopCellEditing() == false)
      return;

    boolean isLeaf = this.leafBox.isSelected();

    // first, apply to selected files
    boolean somethingChanged = false;

    // setLeaf returns whether the value changed; the OR keeps the flag true once any row has
    // changed.
    for (int row : this.table.getSelectedRows())
      somethingChanged |= ((ReqFileSerial)this.tableModel.getValueAt(row, 0)).setLeaf(isLeaf);

    // then, mark the project as modified if anything changed
    if (somethingChanged && project != null)
    {
      this.project.setModified(true);
      this.notifyPageModified();
      this.updateButtonStates();
    }
  }

  // other methods *****************************************************************************************************************************************************************************************************
  // other methods *****************************************************************************************************************************************************************************************************
  // other methods *****************************************************************************************************************************************************************************************************

  /**
   * Updates the GUI elements according to the selected rows of the file table
   */
  private void refreshSelectionState()
  {
    // Rebuilds the combo contents first, so the mode selected below is set on the current list.
    this.updateButtonStates();

    // With no selection the combo and both checkboxes are cleared.
    if (this.table.getSelectedRow() < 0)
    {
      this.parsingModeCombo.setSelectedItem(null);
      this.relativeBox.setSelected(false);
      this.leafBox.setSelected(false);
      return;
    }

    // analyze all selected files...
    List<ReqFileSerial> selected = Arrays.stream(this.table.getSelectedRows()).mapToObj(row -> (ReqFileSerial)this.tableModel.getValueAt(row, 0)).toList();
    // The combo shows a mode only when all selected rows share it; for example, two SYNTAX rows
    // and one HEADING row leave it empty.
    PARSINGMODE mode = null;
    boolean modeUnequal = false;

    for (ReqFile file : selected)
    {
      if (mode == null)
        mode = file.getParsingMode();
      else
      {
        if (mode != file.getParsingMode())
        {
          modeUnequal = true;
          break;
        }
      }
    }

    if (modeUnequal)
      this.parsingModeCombo.setSelectedItem(null);
    else
      this.parsingModeCombo.setSelectedItem(new ParsingModeLabel(mode));

    // The checkboxes reflect a single selected row; with several rows selected both are shown
    // unchecked.
    if (selected.size() > 1)
    {
      this.relativeBox.setSelected(false);
      this.leafBox.setSelected(false);
    }
    else if (selected.size() == 1)
    {
      this.relativeBox.setSelected(selected.get(0).isRelative());
      this.leafBox.setSelected(selected.get(0).isLeaf());
    }
  }

  /**
   * Resets the table data (all serials are removed and set from the project's files), selects the first row and cancels editing.<br>
   * Updates internal {@link #lastDirectory} to be used for dialogs
   */
  @Override
  public final void reloadTable()
  {
    // Editing is cancelled rather than committed, because every row is about to be replaced from
    // the project list.
    if (this.table.isEditing())
      this.table.getCellEditor().cancelCellEditing();

    this.tableModel.setRowCount(0);

    for (ReqFileSerial file : this.project.files())
      this.tableModel.addRow(new Object[]{file, file.getID3()});

    // set current directory to first file
    if (this.project.files().size() > 0)
    {
      ReqFile first = this.project.files().get(0);

      // Only a relative first file updates lastDirectory, resolved against the project folder;
      // with an absolute first file the previous value stays.
      if (first.isRelative())
        try
        {
          lastDirectory = new File(this.project.getProjectFolderStr(), first.getPath().toString()).getCanonicalFile().getParentFile();
        }
        catch (IOException e)
        {
          lastDirectory = null;
        }
    }

    this.updateButtonStates();

    // Selecting row 0 triggers the selection listener; the explicit refresh below also covers an
    // empty table.
    if (this.tableModel.getRowCount() > 0)
      this.table.setRowSelectionInterval(0, 0);

    this.refreshSelectionState();
  }

  /**
   * Updates the parsing modes offered for the selected rows and the enabled state of the controls.
   */
  private void updateButtonStates()
  {
    // Each mode starts as supported only when something is selected, then is ANDed per selected
    // file; HEADING and DATABASE also require a single file rather than a folder.
    List<ReqFileSerial> selected = Arrays.stream(this.table.getSelectedRows()).mapToObj(row -> (ReqFileSerial)this.tableModel.getValueAt(row, 0)).toList();
    boolean[] supported = new boolean[PARSINGMODE.values().length];
    Arrays.fill(supported, selected.size() > 0);

    for (ReqFile file : selected)
    {
      ReqFile serial = (ReqFile)file;
      boolean relready = serial.isRelative();
      supported[PARSINGMODE.SYNTAX.ordinal()] &= Readers.isSupportedExtension(serial, PARSINGMODE.SYNTAX, this.getProject());
      supported[PARSINGMODE.HEADING.ordinal()] &= serial.isSingle() && Readers.isSupportedExtension(serial, PARSINGMODE.HEADING, this.getProject());
      supported[PARSINGMODE.DATABASE.ordinal()] &= serial.isSingle() && Readers.isSupportedExtension(serial, PARSINGMODE.DATABASE, this.getProject());
      supported[PARSINGMODE.SYNTAX_FULL.ordinal()] &= Readers.isSupportedExtension(serial, PARSINGMODE.SYNTAX_FULL, this.getProject());
      // Modes not tested in this loop, such as NONE, stay offered whenever at least one row is
      // selected.
      supported[PARSINGMODE.AUTO.ordinal()] &= Readers.isSupportedExtension(serial, PARSINGMODE.AUTO, this.getProject());
    }

    // update parsing-modes combo box
    ComboBoxModel<ParsingModeLabel> m = this.parsingModeCombo.getModel();
    DefaultComboBoxModel<ParsingModeLabel> combomodel;

    // A model that is not a DefaultComboBoxModel is replaced, because the rebuild needs
    // removeAllElements and addElement.
    if (m == null || !(m instanceof DefaultComboBoxModel))
    {
      combomodel = new DefaultComboBoxModel<>();
      this.parsingModeCombo.setModel(combomodel);
    }
    else
      combomodel = (DefaultComboBoxModel<ParsingModeLabel>)m;

    // The current choice is remembered and restored after the rebuild, so re-deriving the list
    // does not clear the shown mode.
    ParsingModeLabel selected2 = (ParsingModeLabel)combomodel.getSelectedItem();

    this.suppressModeEvents = true;
    combomodel.removeAllElements();

    // Modes are listed in enum declaration order.
    for (int i = 0; i < PARSINGMODE.values().length; i++)
      if (supported[i])
        combomodel.addElement(new ParsingModeLabel(PARSINGMODE.values()[i]));

    combomodel.setSelectedItem(selected2);
    this.suppressModeEvents = false;
    this.parsingModeCombo.setEnabled(true);

    // Relative and leaf need a saved project file name as well as a selection.
    this.relativeBox.setEnabled(this.project.getProjectFileName() != null && !selected.isEmpty());
    this.leafBox.setEnabled(this.project.getProjectFileName() != null && !selected.isEmpty());
    this.removeButton.setEnabled(!selected.isEmpty());
    // Opening in an editor and changing a path both require exactly one selected row.
    this.openButton.setEnabled(!selected.isEmpty() && selected.size() == 1);
    this.changePathButton.setEnabled(selected.size() == 1);
  }

  @Override
  public final String getHelpPage()
  {
    return "gui_data_sources_tab.html";
  }

  @Override
  public final void notify(final Event event, final Object arg)
  {
    // Save reloads the table, load resets the dialog directory and option changes re-derive the
    // states. The other listed events are ignored, and any unlisted event throws
    // IllegalArgumentException.
    switch (event)
    {
      case ON_SAVE:
        this.reloadTable();
        break;

      case ON_LOAD:
        this.lastDirectory = this.project.getProjectFilePath();
        break;

      case ON_OPTION_CHANGED:
        this.refreshSelectionState();
        break;

      case ON_PAGE_MODIFIED:
        break;

      case ON_CHANGE_ADVANCED_REGEXP:
        break;

      case ON_CHANGE_CONTROL_SETTINGS:
        break;

      case ON_EXCLUSION_MODIFIED_SWING:
        break;

      case ON_EXCLUSION_MODIFIED_HTML:
        break;

      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Stops editing, then opens the file at the given point, either through its plugin or in an external editor.
   */
  public final void onTableClick(final Point point)
  {
    if (this.table.isEditing() && this.table.getCellEditor().stopCellEditing() == false)
      return;

    // rowAtPoint returns -1 for a point below the last row, which ends the call.
    int row = this.table.rowAtPoint(point);

    if (row < 0)
      return;

    ReqFileSerial serial = (ReqFileSerial)this.tableModel.getValueAt(row, 0);
    // When findCmsPlugin finds a plugin for the file, loadConnection is called with this page;
    // otherwise the file opens in the external editor.
    Optional<?> plugin = CmsConnectionHelper.findCmsPlugin(serial.toFile());

    // a plugin handles this file
    if (plugin.isPresent())
      CmsConnectionHelper.loadConnection(serial.toFile(), this);
    // otherwise open it in an external editor
    else
      AppActions.openInEditor(serial.toFile());
  }

  /**
   * Called when the parsing-mode combo-box selection was changed
   */
  private void onParsingModeChanged()
  {
    // Case: items altered - avoid event loop from setSelectedItem
    if (this.suppressModeEvents)
      return;

    // A null item, from a mixed selection or a cleared combo, changes nothing.
    ParsingModeLabel item = (ParsingModeLabel)this.parsingModeCombo.getSelectedItem();

    if (item == null)
      return;

    PARSINGMODE mode = item.getMode();
    boolean somethingChanged = false;

    // for every selected row, test mode and set new mode
    for (int row : this.table.getSelectedRows())
    {
      ReqFileSerial serial = ((ReqFileSerial)this.tableModel.getValueAt(row, 0));
      PARSINGMODE oldMode = serial.getParsingMode();

      // Rows already in the chosen mode are skipped and do not count as a change.
      if (serial.getParsingMode().equals(mode))
        continue;

      // set mode and test by calling checks()
      serial.setParsingMode(mode);
      somethingChanged = true;
      this.project.setModified(true);

      // Only single files are tested with their reader's checks; folder serials take the new mode
      // without a test.
      if (serial.isSingle())
        try
        {
          Reader r = Readers.getReader(serial, this.getProject());
          r.checks(serial.toFile());
        }
        catch (Exception e)
        {
          // access blocked: restore the old mode
          if (UserDisplay.displayBlockedAccess(e, this.progressDialog))
          {
            // On failure the row's old mode is restored, the table is reloaded and the row
            // reselected. Rows changed earlier in this loop keep the new mode.
            serial.setParsingMode(oldMode);
            this.reloadTable();
            this.table.setRowSelectionInterval(row, row);
            return;
          }

          // A ReqException is shown as is, and other exceptions become E13 with the mode and file
          // name; a NullPointerException passes an empty message.
          if (e instanceof ReqException)
            UserDisplay.error(e);
          else if (e instanceof NullPointerException)
            UserDisplay.error(RuntimeError.E13, mode.toString(), serial.getName(), "");
          else
            UserDisplay.error(RuntimeError.E13, mode.toString(), serial.getName(), e.getMessage());

          serial.setParsingMode(oldMode);
          this.reloadTable();
          this.table.setRowSelectionInterval(row, row);
          return;
        }

      assert serial.getParsingMode().equals(mode);
    }

    // The table is repainted and the file list flagged only when at least one row changed mode.
    if (somethingChanged)
    {
      this.project.files().setModifiedState();
      this.notifyPageModified();
      this.table.invalidate();
      this.table.repaint();
      this.table.updateUI();
    }
  }

  /**
   * Gives other classes in this package access to the page's table model.
   */
  static DefaultTableModel access$200(DataSourcesPage page)
  {
    return page.tableModel;
  }
}
