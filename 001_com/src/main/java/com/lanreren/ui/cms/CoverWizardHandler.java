/*
 * Drives the cover-file workflow of the main window. It registers on the page event bus and keeps
 * dependent widgets enabled or disabled from the cover's properties. It handles new, open, save,
 * save-as and quit, prompting to save whenever the cover is modified. Report tasks are validated,
 * bound to a clone of the cover and a fresh output that is also handed to the REST server, then
 * run on a worker thread. It fires bus events after load, save and edits, and reacts itself only
 * to ON_PAGE_MODIFIED. attach must be called first, because every other instance method reads the
 * fields it sets.
 */
package com.lanreren.ui.cms;

import com.lanreren.app.AppInfo;
import com.lanreren.app.ContactPage;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.app.VersionChecker;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.core.feature.LicenseManager;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.core.messages.Messages;
import com.lanreren.task.AbstractReportTask;
import com.lanreren.runner.EmptyRunnable;
import com.lanreren.runner.SummaryXlsRunnable;
import com.lanreren.runner.FileReportRunnable;
import com.lanreren.control.common.api.Controler;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.report.OutputPath;
import com.lanreren.rest.RestServer;
import com.lanreren.dialogs.AboutDialog;
import com.lanreren.dialogs.FileDialogs;
import com.lanreren.dialogs.SettingsDialog;
import com.lanreren.ui.editor.ProjectEditors;
import com.lanreren.f.page.AppEvent;
import com.lanreren.f.page.PageEventBus;
import com.lanreren.f.page.PageListener;
import com.lanreren.f.page.PageTabbedPane;
import com.lanreren.f.pageview.AppGuiConfig;
import com.lanreren.f.pageview.MainFrame;
import com.lanreren.util.gui.ProgressDialogLogic;
import com.lanreren.util.helpers.OsHelper;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;
import com.lanreren.validation.ProjectValidator;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

import spark.Spark;

/*
 * Handles the actions on a cover file triggered from the wizard pages.
 */
public final class CoverWizardHandler implements PageListener, Runnable {

	private JFrame frame;
	private ReqProject cover;
	/**
	 * Holds the thread of the latest report task; quit checks whether it is still alive to warn
	 * about a running computation.
	 */
	private Thread worker;
	private PageTabbedPane refresher;
	private ProgressDialogLogic progressDialog;
	/**
	 * Maps property IDs to the widgets whose enabled state follows that property's enablement
	 * test; set by attach and read by updateComponentStates.
	 */
	private HashMap<String, JComponent> componentsByProperty;
	
	public final void attach(
		MainFrame frame, 
		ReqProject cover, 
		PageTabbedPane refresher, 
		ProgressDialogLogic progressDialog,
		@SuppressWarnings("rawtypes") HashMap componentsByProperty) throws AppException {
				
		PageEventBus.SINGLETON.addListener(this);		
		this.frame = frame;		
		this.cover = cover;
		this.refresher = refresher;
		this.progressDialog = progressDialog;
		this.componentsByProperty = componentsByProperty;
		
		// Syncs widget enablement once with the current cover, since no ON_PAGE_MODIFIED event has
		// fired yet.
		updateComponentStates();
		
		// This handler is passed as the Runnable whose run starts an empty report task.
		RestServer.getInstance().start(cover, this);
	}
	
	/**
	 * If up to date, shows a plain note; otherwise shows a note with the download link, which
	 * opens in the system browser on click. The frame shows a wait cursor meanwhile.
	 */
	public final void showAbout(){
		
		if (this.frame != null){
			this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		
		String msg = VersionChecker.getInstance().getStatusMessage();
		if (VersionChecker.getInstance().isUpToDate()){
			this.progressDialog.note(msg);
		} else {
			String link = LicenseManager.getInstance().getDownloadUrl();
			this.progressDialog.noteUrl(msg, link, new ProgressDialogLogic.InterfaceUrlListener() {
				@Override
				public void onClick(String url) {
					OsHelper.openPage(url);
				}
			});		
		}
		if ((Cursor.getDefaultCursor() != null) && (this.frame !=null)){
			this.frame.setCursor(Cursor.getDefaultCursor());
		}
	}	
	
	public static void startWizard(){
		new AboutDialog();
	}
	
	/**
	 * Validation checks the live cover, while the task gets a clone, so later edits don't reach a
	 * running task. On a validation error nothing starts and the REST output is left as it was.
	 */
	public final void runTask(AbstractReportTask task) {

		try {
			task.setProgressManager(this.progressDialog);

			ReqProject clone = (ReqProject) this.cover.clone();

			String errorMsg;
			if ((errorMsg = ProjectValidator.validate(this.cover)) != null) {
				ErrorReporter.showError(errorMsg);
				return;
			}

			OutputMutable output = OutFactory.getInstance().createOutput();
			// The REST server is given the same output object the task writes to.
			RestServer.getInstance().setOutput(output);
			
			task.attach(clone, output);
			this.worker = new Thread(task);
			this.worker.start();
		} 
		catch (CloneNotSupportedException cloneEx) {
			// With assertions on this stops here; otherwise the trace is printed and no task
			// starts.
			assert (false);
			cloneEx.printStackTrace();
		} 
		catch (Exception ex) {
			// On any other failure the REST server's output is cleared before the exception is
			// rethrown.
			RestServer.getInstance().setOutput(null);
			throw ex;
		}
	}
		
	public final void quit(boolean wasClosedFromInstance) {

		// This flag only adds the running-computation warning; the exit below goes ahead either
		// way.
		if (wasClosedFromInstance) {
			if ((this.worker != null) && (this.worker.isAlive()))
				ErrorReporter.showError("WARNING.ComputationRunning", new String[0]);
		}

		if ((this.cover.isModified())
				&& (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this.frame, Messages
						.lookup("WARNING.SaveBeforeClose"), AppInfo.getName(),
						JOptionPane.YES_NO_OPTION))) {
			save();
			// If the save left the cover modified, for example because the save-as dialog was
			// cancelled, quitting is abandoned.
			if (this.cover.isModified()) {
				return;
			}
		}

		try {
			LicenseManager.getInstance().clearLicense();
			
			if (this.frame != null){
				this.frame.dispose();
			}
			
			this.frame = null;
			RestServer.getInstance();
			Spark.stop();
			
		} finally {
			// Exit runs in finally, so the process ends even if clearing the license, disposing
			// the frame or stopping Spark throws.
			System.exit(0);
		}
	}

	public final void save() {
		try {
			// With no file name yet, the save falls through to saveAs. ON_SAVE fires only after a
			// save that did not throw.
			if (this.cover.getFileName() != null) {
				this.cover.save();
				if (this.cover.getFileName() != null) {
					this.progressDialog.note(String.format(Messages.lookup("WizardCoverHandler.onSave.SAVED"),
							this.cover.getFileName()));
				}
				PageEventBus.SINGLETON.fireEvent(AppEvent.ON_SAVE);
			} else {
				saveAs();
			}

		} catch (IOException ex) {
			ErrorReporter.showError(ErrorCode.E04, ex.getMessage());
		}
	}

	@Override
	public final void onEvent(AppEvent event) {

		// Only ON_PAGE_MODIFIED does work; the other listed events are ignored, and any event
		// value not listed throws IllegalArgumentException.
		switch (event) {
		case ON_LOAD:
			break;
		case ON_SAVE:
			break;
		case ON_OPTION_CHANGED:
			break;
		case ON_PAGE_MODIFIED:
			updateComponentStates();
			break;
		case ON_CHANGE_CONTROL_SETTINGS:
			break;
		case ON_CHANGE_ADVANCED_REGEXP:
		break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Pops up a file chooser dialog and opens the cover file chosen by
	 * the user
	 */
	public final void chooseAndOpen() {
		File selectedFile = FileDialogs.chooseOpenFile(
			null, 
			this.cover, 
			this.frame,
			Messages.lookup("WizardCoverHandler.CHOOSEFILEGROUPNAME"),
			"cover");

		// A cancelled dialog returns null and leaves the current cover untouched.
		if (selectedFile == null) {
			return;
		}

		this.openFile(selectedFile);
	}

	public final void openFile(File selectedFile) {

		// Declining the save prompt drops unsaved changes before the new file loads.
		if (this.cover.isModified()) {
			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this.frame, Messages
					.lookup("WARNING.SaveBeforOpen"), AppInfo.getName(), JOptionPane.YES_NO_OPTION)) {
				this.save();
			}
		}

		try {
			
			this.cover.open(selectedFile.getPath());
			
		} catch (AppException |IOException | ClassNotFoundException ex) {
			// A failed open is reported, but the steps below still run: the REST output is
			// cleared, the page is refreshed and ON_LOAD is fired.
			ErrorReporter.showError(ex);
		}
		
		RestServer.getInstance().setOutput(null);
		
		this.refresher.refreshSelected();
		if (this.cover.getFileName() != null) {
			this.progressDialog.note(String.format(Messages.lookup("WizardCoverHandler.onOpen.OPENED"),
					this.cover.getFileName()));
		}

		PageEventBus.SINGLETON.fireEvent(AppEvent.ON_LOAD);
	}
	
	
	/**
	 * Uses the same save prompt as openFile, then empties the cover and applies clearTagsIfHidden
	 * to it before the refresh and the ON_LOAD event.
	 */
	public final void newCover(AppGuiConfig guiConfig) {

		if (this.cover.isModified()) {
			if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this.frame, 
				Messages.lookup("WARNING.SaveBeforOpen"), 
				AppInfo.getName(), 
				JOptionPane.YES_NO_OPTION)) {
				this.save();
			}
		}
		
		this.cover.createEmpty();
		guiConfig.clearTagsIfHidden(this.cover);
		this.refresher.refreshSelected();
		// Any previous report output is detached from the REST server, as after opening a file.
		RestServer.getInstance().setOutput(null);
		
		PageEventBus.SINGLETON.fireEvent(AppEvent.ON_LOAD);
		this.progressDialog.note(Messages.lookup("WizardCoverHandler.onNew.Created"));
	}

	public final void showDetails() {
		SettingsDialog.showDialog(this.cover);
	}

	public static void verifyLicense() {

		boolean isExpired = LicenseManager.getInstance().hasValidDate();
		if (isExpired){
			ContactPage.openContactPage(Messages.lookup("WizardCoverHandler.4"), 
					Messages.lookup("WizardCoverHandler.6"));
		}
		else {
			LicenseManager.getInstance().showProPrompt();
		}
	}

	public final void saveAs() {

		try {
			File file = FileDialogs.chooseSaveFileInDefaultDir(
				this.cover,
				this.frame,
				Messages.lookup("WizardCoverHandler.CHOOSEFILEGROUPNAME"), 
				"cover");

			if (file == null) {
				return;
			}

			// A name without an extension gets .cover appended, so report becomes report.cover,
			// while a.txt keeps its own extension.
			if (FilenameUtils.getExtension(file.getPath()).isEmpty()) {
				file = new File(file.getPath() + ".cover");
			}

			try {
				// createNewFile returns false when the file exists, so an existing file is refused
				// rather than overwritten. The probe file is deleted at once, leaving saveTo to
				// create it.
				if (!file.createNewFile()) {
					ErrorReporter.showError(ErrorCode.E04, "already exists");
					return;
				}
				file.delete();
			} catch (IOException ex) {
				ErrorReporter.showError(ErrorCode.E04, ex.getMessage());
				return;
			}
			// Checks the cover's relative paths before anything is written to the new file.
			ProjectReqFile.checkRelativePaths(this.cover);

			this.cover.saveTo(file);
			this.progressDialog.note(String.format(Messages.lookup("WizardCoverHandler.onSave.SAVED"),
					file.getPath()));
			PageEventBus.SINGLETON.fireEvent(AppEvent.ON_SAVE);

		} catch (IOException ex) {
			ErrorReporter.showError(ErrorCode.E04, ex.getMessage());
		}
	}

	/**
	 * Asks whether a new report is created or an existing one is updated,
	 * then runs the matching report task.
	 */
	public final void verifyReport() {

		File reportFile = null;
		
		String[] extensions = {"xlsm", "xlsx" };
		ReqProject cover = this.cover;
		ReqProject project = cover;
		String[] validExtensions = extensions;
				
        String[] options = {Messages.lookup("common.NEW"), Messages.lookup("common.UPDATE")};
        int index = JOptionPane.showOptionDialog(null, 
                Messages.lookup("WizardCover.VerifReportMessage"),
                Messages.lookup("WizardCover.VerifReportTitle"), 
                JOptionPane.YES_NO_OPTION, 
                JOptionPane.PLAIN_MESSAGE, 
                null, 
                options, 
                Messages.lookup("common.NEW"));
                
		// index is -1 when the dialog is closed, 0 for New and 1 for Update. An empty File marks
		// New, so the path check below picks the summary task.
		if (index == -1){			
			reportFile = null;
		} else if (index == 0){			
			reportFile = new File("");
		} else {
			// For Update, the user picks an existing .xlsm or .xlsx file, starting in the
			// project's output directory; cancelling gives null and ends here.
			reportFile = FileDialogs.chooseOpenFile( 
		    	(new OutputPath(project)).getDirectory(),
		    	project,
		    	null, 
		    	Messages.lookup("common.REPORT"),
		    	validExtensions);
	
		}
		if (reportFile == null){
			return;
		}

		if (reportFile.getPath().isEmpty()) {
			runTask(new SummaryXlsRunnable());
		} else {
			try {
				// An AppException from building FileReportRunnable is shown as an error, and no
				// task is started.
				runTask(new FileReportRunnable(reportFile));
			} catch (AppException ex) {
				ErrorReporter.showError(ex);
			}
		}
	}
	
	public final void onOptionToggled(JCheckBox optionCheckBox, PropertyDefinition propDef) {
		
		// Only unchecking the advanced-regexp option needs confirmation. Any answer but OK
		// re-checks the box and leaves the cover unchanged; every other toggle applies directly.
		if ((optionCheckBox.isSelected()) == false) {
			if (propDef.getID().equals(StandardProperties.optionAdvRegexp.getID())) {

				int result = JOptionPane.showConfirmDialog(null, 
					Messages.lookup("WizardCoverHandler.1"), 
					Messages.lookup("common.CONFIRM_ACTION"),
					JOptionPane.CANCEL_OPTION);

				if (result != JOptionPane.OK_OPTION) {
					optionCheckBox.setSelected(true);
					return;
				}
			}
		}
		
		/* set the option and notify the listeners */
		this.cover.setBoolean(propDef, optionCheckBox.isSelected());
		// ON_PAGE_MODIFIED re-syncs widget enablement through onEvent, then an event specific to
		// the changed property follows.
		PageEventBus.SINGLETON.fireEvent(AppEvent.ON_PAGE_MODIFIED);
		PageEventBus.SINGLETON.fireEvent(AppEvent.forProperty(propDef));
	}

	/**
	 * For each registered property ID, finds the matching definition by linear search and skips
	 * IDs that have none. Sets the widget's enabled state from the definition's test on the
	 * cover's property container. Each call costs registered IDs times definitions comparisons.
	 */
	private void updateComponentStates() {
		
		for (String propDefId : this.componentsByProperty.keySet()) {
			
			PropertyDefinition propDefToEdit = null;
			for (PropertyDefinition propDef : (List<PropertyDefinition>) (List) PropertyDefinitions.instance()
					.getDefinitions()) {
				if (propDef.getID().equals(propDefId)) {
					propDefToEdit = propDef;
					break;
				}
			}
			if (propDefToEdit == null) {
				continue;
			}
			
			boolean isEdit = propDefToEdit.getIsEnabled().test(this.cover.getPropertyContainer());
			JComponent dependentComp = this.componentsByProperty.get(propDefToEdit.getID());	
										
			if (dependentComp != null) {				
				dependentComp.setEnabled(isEdit);
			}
			
		}

	}

	public final void onEdit(Controler controler) {
		controler.onEdit(this.cover, ProjectEditors.getEditors());
		// Events fire whenever the cover is modified after editing, which includes changes left
		// unsaved from before the edit.
		if (this.cover.isModified()) {
			PageEventBus.SINGLETON.fireEvent(AppEvent.ON_PAGE_MODIFIED);
			PageEventBus.SINGLETON.fireEvent(AppEvent.ON_CHANGE_CONTROL_SETTINGS);		
		}
	}

	@Override
	public final void run() {
		// Goes through runTask, so validation, cloning and output setup happen as for real
		// reports.
		runTask(new EmptyRunnable());	
	}

	public final PageTabbedPane getRefresher() {
		return refresher;
	}
}
