package com.lanreren.gui.tabs;

import com.lanreren.analysis.Analysis;
import com.lanreren.control.common.api.Controler;
import com.lanreren.core.AppInfo;
import com.lanreren.core.BrowserUtils;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.TextUtils;
import com.lanreren.core.VersionChecker;
import com.lanreren.core.coverage.Messages;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.licensing.AppState;
import com.lanreren.persistence.RequirementFile;
import com.lanreren.runner.AbstractRunnable;
import com.lanreren.runner.EmptyRunnable;
import com.lanreren.runner.FileReportRunnable;
import com.lanreren.runner.SummaryXlsRunnable;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.dialogs.AboutDialog;
import com.lanreren.dialogs.FileChoosers;
import com.lanreren.dialogs.OptionsDialog;
import com.lanreren.gui.events.AnalysisSettings;
import com.lanreren.gui.events.EventBus;
import com.lanreren.gui.events.PageView;
import com.lanreren.gui.main.GuiConfiguration;
import com.lanreren.gui.settings.ControlSettings;
import com.lanreren.report.ReportLocation;
import com.lanreren.rest.ApiServer;
import com.lanreren.util.gui.ProgressDialogLogic;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;

import spark.Spark;

/**
 * GUI controler handling actions from the document requirements and coverage tab.
 */
public final class CoverWizardHandler implements Analysis, Runnable {

	/** The frame. */
	private JFrame frame;
	
	/** The document. */
	private ReqProject document;

	/**
	 * The worker thread.
	 */
	private Thread worker;

	private PageView pageView;

	/** The progress dialog. */
	private ProgressDialogLogic progressDialog;

	/** The option boxes. */
	private HashMap<String, JCheckBox> optionBoxes;

	
	/**
	 * Setup.
	 *
	 * @param appFrame the app frame
	 * @param doc the doc
	 * @param page the page
	 * @param progress the progress
	 * @param optboxes the optboxes
	 * @throws AppException if the setup fails
	 */
	public void setup(final JFrame appFrame, final ReqProject doc, final PageView page, 
			final ProgressDialogLogic progress, final HashMap<String, JCheckBox> optboxes)
					throws AppException {
		// The handler is registered before its fields are set, so every other method assumes setup
		// has already run. optionBoxes must be non-null here because refreshCheckBoxes iterates
		// it.
		EventBus.SINGLETON.register(this);
		frame = appFrame;
		document = doc;
		pageView = page;
		progressDialog = progress;
		optionBoxes = optboxes;
		refreshCheckBoxes();
	
		// start an api server
		ApiServer.getInstance().start(doc, this);
	}

	/**
	 * Show versions and updates info.
	 */
	public void showNote() {

		if (frame != null) {
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		String msg = VersionChecker.getInstance().getStatusMessage();
		if (VersionChecker.getInstance().isUpToDate()) {
			progressDialog.note(msg);
		} else {
			String url = AppState.getInstance().getUrl();
			progressDialog.noteUrl(msg, url, new ProgressDialogLogic.InterfaceUrlListener() {
				@Override
				public void onClick(String url) {
					BrowserUtils.openUrl(url);
				}});
		}
		if (Cursor.getDefaultCursor() != null && frame != null) {
			frame.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Open the help.
	 */
	public static void openHelp() {
		new AboutDialog();
	}

	/**
	 * Configure and start an {@link AbstractRunnable}.
	 *
	 * @param r the runnable
	 */
	public void configure(AbstractRunnable r) {
		// The runnable works on a clone, so edits made while the worker thread runs do not reach
		// the report. Validation runs on the live document, and on failure no output is created
		// and no thread is started.
		try {
			r.setProgressManager(progressDialog);
			ReqProject copy = (ReqProject) document.clone();
			// check the document for consistency
			final String error = TextUtils.validateProject(document);
			if (error != null) {
				ErrorReporter.showMessage(error);
				return;
			}

			OutputMutable output = OutFactory.getInstance().createOutput();
			// The API server is pointed at the new output before the worker starts. It is reset to
			// null if anything below throws an unchecked exception, which is then rethrown.
			ApiServer.getInstance().setOutput(output);
			// start-up the report runnable
			r.setup(copy, output);
			worker = new Thread(r);
			worker.start();
		} catch (CloneNotSupportedException e) {
			// A failed clone is only printed: no worker is started and nothing is shown to the
			// user.
			assert false;
			e.printStackTrace();
		} catch (Exception e) {
			ApiServer.getInstance().setOutput(null);
			throw e;
		}
	}
	
	/**
	 * Closes the GUI.
	 *
	 * @param confirmCssOnly true to warn if a computation is still running
	 */
	public void close(boolean confirmCssOnly) {
		
		 // This is only a warning. Closing continues even while the worker thread is still alive.
		 if (confirmCssOnly 
			  	 && worker != null 
				&& worker.isAlive()) {
			    
					ErrorReporter.showWarning("WARNING_COMPUTATION_RUNNING");
			
		}
				
		 // If the document needs saving, ask the user
		 if (document.isModified()) {
			 int option = JOptionPane.showConfirmDialog(frame, Messages.get("WARNING_SAVEBEFORECLOSE"), AppInfo.getName(), JOptionPane.YES_NO_OPTION);
			 if (option == JOptionPane.YES_OPTION) {
				 save();
				 // If the user chose to save but the document is still modified (for example, the
				 // save-as chooser was cancelled), closing is aborted. Answering no discards the
				 // changes.
				 if (document.isModified()) {
					 return;
				 }
			 }
			 
		 }
		 
		 // Shutdown order is: release the application state, dispose the frame, then stop the
		 // embedded Spark server.
		 AppState.getInstance().release();
		 
		 // release the frame
		 if (frame != null) {
			 frame.dispose();
		 }
		 frame = null;
		 
		 // stop the api server
		 ApiServer.getInstance();
		 Spark.stop();
	}		

	/**
	 * Save the document.
	 */
	public void save() {
		try {
			// A document without a file name is routed to saveAs, which can also return without
			// saving.
			if (document.getFileName() == null) {
				saveAs();
			} else {
				document.save();
				if (document.getFileName() != null) {
					progressDialog.note(String.format(Messages.get("WizardCoverHandler.onSave.SAVED"), document.getFileName()));
				}
				EventBus.SINGLETON.post(AnalysisSettings.ON_SAVE);
			}
		} catch (IOException e) {
			ErrorReporter.showError(ErrorCode.E04, e.getMessage());
		}
	}
	
	@Override
	public void onEvent(AnalysisSettings pCommand) {
		// Every AnalysisSettings value needs a case here. An unlisted one throws
		// IllegalArgumentException from the event bus callback.
		switch (pCommand) {
		case ON_PAGE_MODIFIED:
			refreshCheckBoxes();
			break;
		case ON_SAVE:
		case ON_OPTION_CHANGED:
		case ON_LOAD:
		case ON_CHANGE_ADVANCED_REGEXP:
		case ON_CHANGE_CONTROL_SETTINGS:
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Choose a file to open.
	 */
	public void chooseOpenFile() {
		File selectedFile = FileChoosers.openFileWithFilter(null, document, frame, Messages.get("WizardCoverHandler.CHOOSEFILEGROUPNAME"), 
				"cover");
		if (selectedFile == null) { 
			// user cancelled the operation
			return;
		}
		openFile(selectedFile);
	}
	
	/**
	 * Open the given file.
	 *
	 * @param file the file
	 */
	public void openFile(File file) {
		// If the document needs saving, ask the user 
		if (document.isModified()) {
			int option = JOptionPane.showConfirmDialog(frame, Messages.get("WARNING_SAVEBEFOREOPEN"), AppInfo.getName(), JOptionPane.YES_NO_OPTION);
			// Unlike close, opening continues even if the save did not clear the modified flag.
			if (option == JOptionPane.YES_OPTION) {
				save();
			}
		}
		
		// A failed load is reported, but the view is still refreshed, the API output cleared and
		// ON_LOAD posted.
		try {
			document.load2(file.getPath());
		} catch (AppException | IOException | ClassNotFoundException e2) {
			ErrorReporter.showException(e2);
		}
		ApiServer.getInstance().setOutput(null);
		pageView.refresh();
		if (document.getFileName() != null) {
			progressDialog.note(String.format(Messages.get("WizardCoverHandler.onOpen.OPENED"), document.getFileName()));
		}
		EventBus.SINGLETON.post(AnalysisSettings.ON_LOAD);

	}

	/**
	 * Create an empty document.
	 * @param configuration the configuration
	 */
	public void newDocument(GuiConfiguration configuration) {
		// If the document needs saving, ask the user
		if (document.isModified()) {
			int option = JOptionPane.showConfirmDialog(frame, Messages.get("WARNING_SAVEBEFOREOPEN"), AppInfo.getName(), JOptionPane.YES_NO_OPTION);
			if (option == JOptionPane.YES_OPTION) {
				save();
			}
		}
		
		document.newProject();
		configuration.clearStatementTagsIfHidden(document);
		pageView.refresh();
		ApiServer.getInstance().setOutput(null);
		EventBus.SINGLETON.post(AnalysisSettings.ON_LOAD);
		progressDialog.note(Messages.get("WizardCoverHandler.onNew.Created"));
	}
	
	/**
	 * Export the document.
	 */
	public void exportDocument() {
		OptionsDialog.show(document);
	}
	
	/**
	 * Restart the app, or offer to send a contact mail in demo mode.
	 */
	public static void checkAndRestart() {
		
		// In demo mode a contact mail is offered instead of restarting.
		if (AppState.getInstance().isDemo()) {
			BrowserUtils.sendContactMail(Messages.get("WizardCoverHandler.4"), Messages.get("WizardCoverHandler.6"));
			return;
		}
		
		AppState.getInstance().restart();
	}

	/**
	 * Save the document as.
	 */
	public void saveAs() {
		try {
			File outputFile = FileChoosers.saveFile(document, frame, 
					Messages.get("WizardCoverHandler.CHOOSEFILEGROUPNAME"), "cover");
			if (outputFile == null) {
				return;
			}
			String ext = FilenameUtils.getExtension(outputFile.getPath());
			// The extension is appended only when there is none, e.g. "plan" becomes "plan.cover"
			// while "plan.txt" is kept as is.
			if (ext.isEmpty()) {
				outputFile = new File(outputFile.getPath() + ".cover");
			}
			try {
				// check the file can be created and hasn't existed before
				if (!outputFile.createNewFile()) {
					ErrorReporter.showError(ErrorCode.E04, "already exists"); 
					return;
				} else {
					outputFile.delete();
				}
			} catch (IOException e) {
				ErrorReporter.showError(ErrorCode.E04, e.getMessage());
				return;
			}
			// Requirement files are validated before writing; an IOException from either step is
			// reported as E04.
			RequirementFile.validateAll(document);
			document.saveAs(outputFile);
			progressDialog.note(String.format(Messages.get("WizardCoverHandler.onSave.SAVED"), outputFile.getPath()));
			EventBus.SINGLETON.post(AnalysisSettings.ON_SAVE);
		} catch (IOException e) {
			ErrorReporter.showError(ErrorCode.E04, e.getMessage());
		}
	}

	/**
	 * Verify and update a report.
	 * Choose a report to update/create.
	 */
	public void verifyReport() {
		
		String[] extensions = {"xlsm", "xlsx"};
		ReqProject project = document;
		
		File selectedFile = null;

		String[] options = { Messages.get("common.NEW"), Messages.get("common.UPDATE"), };

		int n = JOptionPane.showOptionDialog(null, Messages.get("WizardCover.VerifReportMessage"),
				Messages.get("WizardCover.VerifReportTitle"), JOptionPane.YES_NO_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, options, Messages.get("common.NEW"));

		// a new report, or an existing one to update
		switch (n) {
		// Closing the dialog cancels. YES means "new"; any other answer asks for an existing
		// workbook to update.
		case JOptionPane.CLOSED_OPTION:
			return;
		case JOptionPane.YES_OPTION:
			// An empty path marks the "new report" choice below, as distinct from null, which
			// means the chooser was cancelled.
			selectedFile = new File("");
			break;
		default:
			String intialFileName = new ReportLocation(project).getDirectoryName();
			selectedFile = FileChoosers.openFileWithFilter(intialFileName, project, null, Messages.get("common.REPORT"),
					extensions);
			break;
		}
		
		if (selectedFile == null) {
			return; // user cancelled the operation
		}
		
		if (selectedFile.getPath().isEmpty()) {
			configure(new SummaryXlsRunnable());
		} else {
			try {
				configure(new FileReportRunnable(selectedFile));
			} catch (AppException e1) {
				ErrorReporter.showException(e1);
			}
		}
	}
	
	
	/**
	 * On option toggled.
	 *
	 * @param checkbox the checkbox
	 * @param def the def
	 */
	public void onOptionToggled(JCheckBox checkbox, PropertyDefinition def) {
		// Only unchecking the advanced regexp option asks for confirmation. On cancel the box is
		// re-selected and the property is left unchanged.
		if (!checkbox.isSelected()) {
            if (def.getID().equals(ProjectProperties.OPTION_ADVREGEXP.getID())) {
                int result = JOptionPane.showConfirmDialog(null, Messages.get("WizardCoverHandler.1"), Messages.get("common.CONFIRM_ACTION"), JOptionPane.OK_CANCEL_OPTION);
                if (result != JOptionPane.OK_OPTION) {
                    checkbox.setSelected(true);
                    return;
                }
            } 
		} 
		document.setBooleanProperty(def, checkbox.isSelected());
		// This handler is also subscribed, so ON_PAGE_MODIFIED already triggers refreshCheckBoxes
		// through onEvent.
		EventBus.SINGLETON.post(AnalysisSettings.ON_PAGE_MODIFIED); // need to refresh, e.g. some types can be disabled now
		EventBus.SINGLETON.post(AnalysisSettings.fromDefinition(def));
		refreshCheckBoxes();
	}

	/**
	 * Refresh check boxes.
	 */
	private void refreshCheckBoxes() {
		// Box ids without a matching property definition are skipped, and a box is enabled from
		// its definition's predicate on the current properties.
		for (String id : optionBoxes.keySet()) {
			PropertyDefinition pd = null;
			for (PropertyDefinition d : PropertyDefinitions.instance().getDefinitions()) {
				if (d.getID().equals(id)) {
					pd = d;
					break;
				}
			}
			if (pd != null) {
				boolean enabled = pd.getIsEnabled().test(document.getPropertyContainer());
				JCheckBox box = optionBoxes.get(pd.getID());
				if (box != null) {
					box.setEnabled(enabled);
				}
			}
		}
	}
	
	/**
	 * One of editors has been opened.
	 *
	 * @param controler the controler
	 */
	public void onEdit(Controler controler) {
		controler.onEdit(document, ControlSettings.getInstance());
		// Events are posted only when the editor left the document modified.
		if (document.isModified()) {
			EventBus.SINGLETON.post(AnalysisSettings.ON_PAGE_MODIFIED);
			EventBus.SINGLETON.post(AnalysisSettings.ON_CHANGE_CONTROL_SETTINGS);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// As a Runnable, this handler starts an empty computation through configure, which runs it
		// on a new worker thread.
		configure(new EmptyRunnable());
	}
	
}
