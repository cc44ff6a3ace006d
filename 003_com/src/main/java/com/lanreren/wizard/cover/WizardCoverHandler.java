/*
 * Drives the wizard window's actions: new, open and save of the project, starting analyses and
 * reports, option toggles, license and support dialogs, and shutdown. initialize must run first.
 * It registers the handler on the shared wizard event bus, stores the frame, project, refresher,
 * progress sink and component map that later methods use, and starts the REST server with
 * fireEvent as its callback. Project changes are broadcast as bus events, and notify answers
 * ON_PAGE_MODIFIED by recomputing which components are enabled. Analyses run on one background
 * thread over a clone of the project, filling an output that is handed to the REST server.
 */
package com.lanreren.wizard.cover;

import com.lanreren.app.ApplicationInfoImpl;
import com.lanreren.app.ContactLauncher;
import com.lanreren.app.Constants;
import com.lanreren.app.ProjectPreparation;
import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StatementTags;
import com.lanreren.app.VersionChecker;
import com.lanreren.app.command.ExecutionContext;
import com.lanreren.app.command.ProjectExecutionService;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.error.UserDisplay;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.license.LicenseManager;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.app.serial.ReqFileSerial;
import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.control.common.api.Controler;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.report.common.ReportDescriptor;
import com.lanreren.report.common.ReportPath;
import com.lanreren.rest.RestServer;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.gui.ProgressDialogLogic;
import com.lanreren.util.helpers.ConnectionHelper;
import com.lanreren.util.helpers.OsHelper;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;
import com.lanreren.validation.ReportValidator;
import com.lanreren.wizard.editor.PropertyEditor;
import com.lanreren.wizard.dialog.AboutDialog;
import com.lanreren.wizard.dialog.FileDialogs;
import com.lanreren.wizard.dialog.ReportOptionsDialog;
import com.lanreren.wizard.framework.Event;
import com.lanreren.wizard.framework.PageTabbedPane;
import com.lanreren.wizard.framework.WizardEventBus;
import com.lanreren.wizard.framework.WizardListener;
import com.lanreren.wizard.gui.WizardCover;

import java.awt.Color;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.jspecify.annotations.NonNull;

/**
 * Implementing Runnable lets the handler itself be submitted to start a full analysis with no
 * report requests.
 */
public final class WizardCoverHandler implements WizardListener, Runnable {

	private JFrame frame;
	private ReqProject project;
	/**
	 * The single analysis worker; startAnalysis refuses to start another while it is alive, and
	 * close and requestInterruption inspect it.
	 */
	private Thread thread;
	private PageTabbedPane refresher;
	private ProgressDialogLogic progress;
	/**
	 * Maps property IDs to the Swing components whose enabled state updateEnabledStates derives
	 * from the project's properties.
	 */
	private HashMap<String, JComponent> componentsById;

	// INITIALIZATION
	public final void initialize(WizardCover frame,
								 ReqProject project,
								 PageTabbedPane refresher,
								 ProgressDialogLogic progress,
								 HashMap<String, JComponent> componentsById) throws ReqException {
		WizardEventBus.SINGLETON.addListener(this);

		this.frame = frame;
		this.project = project;
		this.refresher = refresher;
		this.progress = progress;
		this.componentsById = componentsById;

		// Enabled states are computed here once from the current project; after that, only
		// ON_PAGE_MODIFIED recomputes them.
		updateEnabledStates();
		// fireEvent is passed so that events raised through the server are re-broadcast on the
		// Swing thread.
		RestServer.singleton().start(this.project, this, this::fireEvent);
	}

	// TERMINATION
	public final void close(boolean force) {
		try {
			// A running computation only triggers a warning; the close goes on regardless.
			if (force && thread != null && thread.isAlive()) {
				UserDisplay.warning("WARNING.ComputationRunning");
			}

			// The dialog offers only Yes and No, so answering No discards the changes and closing
			// always continues.
			if (project.isModified()) {
				if (JOptionPane.showConfirmDialog(
						frame,
						I18N.of("WARNING.SaveBeforeClose"),
						ApplicationInfoImpl.runtimeGetApplicationName(),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					this.save();
				}
			}

			LicenseManager.instance().onExit();
			if (frame != null) {
				this.frame.dispose();
			}
			frame = null;
			RestServer.singleton().stop();

		} finally {
			// In finally, so the process exits even if saving, disposing or stopping the server
			// throws.
			System.exit(0);
		}
	}

	// FILE-MENU
	public final void newProject() {
		if (this.project.isModified()) {
			if (JOptionPane.showConfirmDialog(
					this.frame,
					I18N.of("WARNING.SaveBeforOpen"),
					ApplicationInfoImpl.runtimeGetApplicationName(),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				this.save();
			}
		}
		// The reset happens whatever the save dialog answer was.
		this.project.reset();

		// Without the CustomizeTags feature, the reset project starts with no custom statement
		// tags.
		if (!LanrerenFeature.CustomizeTags.isAllowed()) {
			project.customStatementTags().clear();
		}

		this.refresher.refreshSelectedPage();
		// Clearing the server output drops the previous project's results so the viewer cannot
		// show them for the new one.
		RestServer.singleton().setOutput(null);
		WizardEventBus.SINGLETON.notifyListeners(Event.ON_LOAD);
		this.progress.note(I18N.of("WizardCoverHandler.onNew.Created"));
	}

	public final void openFileDialog() {
		final File file = FileDialogs.openFile(
				null, this.project,
				this.frame,
				I18N.of("WizardCoverHandler.CHOOSEFILEGROUPNAME"),
				"cover");
		// Null means the dialog was cancelled.
		if (file == null) {
			return;
		}
		this.loadProject(file);
	}

	public final void loadProject(final File file) {
		if (this.project.isModified()) {
			if (JOptionPane.showConfirmDialog(
					WizardCoverHandler.this.frame,
					I18N.of("WARNING.SaveBeforOpen"),
					ApplicationInfoImpl.runtimeGetApplicationName(),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				WizardCoverHandler.this.save();
			}
		}

		// Load errors are only displayed; the refresh and ON_LOAD below still run, so the UI shows
		// whatever state the project is left in.
		try {
			this.project.load(file.getPath());

		} catch (ReqException | IOException | ClassNotFoundException e) {
			UserDisplay.error(e);
		}
		RestServer.singleton().setOutput(null);

		this.refresher.refreshSelectedPage();

		// The note appears only when the project has a file name after loading.
		if (this.project.getProjectFileName() != null) {
			this.progress.note(String.format(
					I18N.of("WizardCoverHandler.onOpen.OPENED"),
					this.project.getProjectFileName()));
		}

		WizardEventBus.SINGLETON.notifyListeners(Event.ON_LOAD);
	}

	public final void saveAs() {
		try {
			final File file = FileDialogs.saveFileInProject(
					this.project,
					WizardCoverHandler.this.frame,
					I18N.of("WizardCoverHandler.CHOOSEFILEGROUPNAME"),
					"cover");

			if (file == null) {
				return;
			}
			String filePath = file.getPath();
			// A name without extension gets one, e.g. "specs" becomes "specs.cover", while
			// "specs.txt" is kept as is.
			if ("".equals(FilenameUtils.getExtension(filePath))) {
				filePath += ".cover";
			}
			final File fileToSave = new File(filePath);

			try {
				// the chosen file must not exist yet
				if (!fileToSave.createNewFile()) {
					UserDisplay.error(RuntimeError.E04, "already exists");
					return;
				}
				fileToSave.delete();

			} catch (final IOException e) {
				UserDisplay.error(RuntimeError.E04, e.getMessage());
				return;
			}

			ReqFileSerial.forceAbsolutePath(this.project);
			this.project.saveAs(fileToSave);
			this.progress.note(String.format(
					I18N.of("WizardCoverHandler.onSave.SAVED"),
					fileToSave.getPath()));
			WizardEventBus.SINGLETON.notifyListeners(Event.ON_SAVE);

		} catch (final IOException e) {
			UserDisplay.error(RuntimeError.E04, e.getMessage());
		}
	}

	/**
	 * The viewer page opens at once; if the server has no output yet, a full analysis with no
	 * reports is started to fill it.
	 */
	public final void openViewer() {
		OsHelper.openPage(RestServer.singleton().getViewerUrl());
		if (!RestServer.singleton().hasOutput()) {
			this.startAnalysis(List.of());
		}
	}

	public static void showSupport() {
		if (LicenseManager.instance().isSupportAvailable()) {
			final String message = I18N.of("WizardCoverHandler.4");
			final String mailTitle = I18N.of("WizardCoverHandler.6");
			ContactLauncher.openContactPage(message, mailTitle);
		} else {
			LicenseManager.instance().hiAskForSupportKey();
		}
	}

	public final void showProjectInfo() {
		ReportOptionsDialog.show(this.project);
	}

	// SAVING
	public final void save() {
		try {
			// A project that was never saved has no file name, so save falls back to the saveAs
			// dialog.
			if (this.project.getProjectFileName() == null) {
				this.saveAs();
				return;
			}

			this.project.save();
			if (this.project.getProjectFileName() != null) {
				this.progress.note(String.format(
						I18N.of("WizardCoverHandler.onSave.SAVED"),
						this.project.getProjectFileName()));
			}
			WizardEventBus.SINGLETON.notifyListeners(Event.ON_SAVE);

		} catch (final IOException e) {
			UserDisplay.error(RuntimeError.E04, e.getMessage());
		}
	}

	public final void setNetworkLock(boolean isLocked) {
		ConnectionHelper.setNetworkLocked(isLocked);
		var key = isLocked ? "NetworkLock.CLOSED" : "NetworkLock.OPENED";
		// Locked is noted in a fixed custom colour, unlocked in grey.
		var color = isLocked ? new Color(0x2E8B57) : Color.GRAY;
		this.progress.note(I18N.of(key), color);
	}

	// ANALYSIS API
	public final void showBlockedAccess() {
		new AboutDialog(error -> UserDisplay.displayBlockedAccess(error, progress));
	}

	/**
	 * The wait cursor covers the version status lookup and is reset to the default cursor at the
	 * end.
	 */
	public final void showLicenseStatus() {
		if (this.frame != null) {
			this.frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		String message = VersionChecker.getInstance().getStatusMessage();
		if (VersionChecker.getInstance().isUpToDate()) {
			this.progress.note(message);
		} else {
			String url = LicenseManager.instance().getDownloadUrl();
			// When not up to date, the message becomes a link whose click opens the download URL
			// in the browser.
			this.progress.noteUrl(message, url, new ProgressDialogLogic.InterfaceUrlListener() {
				@Override
				public void onClick(String url) {
					OsHelper.openPage(url);
				}
			});
		}
		if (Cursor.getDefaultCursor() != null && this.frame != null) {
			this.frame.setCursor(Cursor.getDefaultCursor());
		}
	}

	public final void runReport(ReportDescriptor descriptor) {
		Path existingOutputLoc = null;
		// Reports built on an existing report first ask for that file, starting at the default
		// report path; cancelling aborts the run.
		if (descriptor.usesExistingReport()) {
			File existingReport = FileDialogs.openFile(
					new ReportPath(Objects.requireNonNull(project), Constants.DEFAULT_REPORT_NAME).getPathStr(),
					project,
					null,
					I18N.of("common.REPORT"),
					descriptor.getExistingReportExtensions());
			if (existingReport == null) {
				return;
			}
			existingOutputLoc = existingReport.toPath();
		}
		// A one-element list makes startAnalysis take the analyzeAndPublish branch.
		startAnalysis(List.of(new ProjectExecutionService.ReportRequest(descriptor.getId(), null, existingOutputLoc)));
	}

	/**
	 * Synchronized together with requestInterruption, so checking and replacing thread cannot
	 * interleave; a call while the worker is alive is silently ignored.
	 */
	private synchronized void startAnalysis(List<ProjectExecutionService.@NonNull ReportRequest> reports) {
		if (this.thread != null && this.thread.isAlive()) {
			return;
		}
		OutputMutable output = null;
		try {
			progress.resetInterruption();

			// The worker runs on this clone, so edits made in the UI during the run do not reach
			// it; validation still checks the live project.
			ReqProject projectCopy = (ReqProject) this.project.clone();
			String validationError;
			if ((validationError = ReportValidator.validate(this.project)) != null) {
				UserDisplay.error(validationError);
				return;
			}

			output = OutFactory.getInstance().createOutput();
			// The output is published before the run starts, so the viewer can follow it while it
			// fills.
			RestServer.singleton().setOutput(output);

			ExecutionContext executionContext = new ExecutionContext(Objects.requireNonNull(progress));
			executionContext.setResultInvalidationListener(
					invalidated -> RestServer.singleton().invalidateOutput(invalidated));
			OutputMutable finalOutput = output;
			// An immutable snapshot of the request list for the worker.
			List<ProjectExecutionService.ReportRequest> requestedReports = List.copyOf(reports);
			// Run stays disabled from here on; only the setup-failure catch below re-enables it.
			progress.enableRun(false);
			thread = new Thread(new Runnable() {
				private WizardCoverHandler handler = WizardCoverHandler.this;

				@Override
				public void run() {
					try {
						try {
							// An empty request list means analysis only; otherwise the listed
							// reports are also published.
							if (requestedReports.isEmpty()) {
								ProjectExecutionService.analyze(projectCopy, finalOutput, executionContext);
							} else {
								ProjectExecutionService.analyzeAndPublish(projectCopy, finalOutput, requestedReports, executionContext);
							}
						} catch (RuntimeException e) {
							// A blocked-access error is shown through the progress sink and ends
							// the worker; the finally block still invalidates the output.
							if (UserDisplay.displayBlockedAccess(e, this.handler.progress)) {
								return;
							}
							ReqException cause = executionContext.getExecutionError();
							// The dialog is skipped only when the exception wraps the context's
							// recorded error and that error's code is E14 or E23. Example: a
							// recorded E14 wrapped by e shows nothing; a recorded E04, or a
							// wrapper of something else, shows the recorded error; with no
							// recorded error, e itself is shown.
							if (cause == null || e.getCause() != cause || (cause.getCode() != RuntimeError.E14 && cause.getCode() != RuntimeError.E23)) {
								UserDisplay.error(cause != null ? cause : e);
							}
						}
					} finally {
						// Any end other than SUCCEEDED, including failures and early returns,
						// invalidates the output.
						if (executionContext.getExecutionState() != ExecutionContext.ExecutionState.SUCCEEDED) {
							RestServer.singleton().invalidateOutput(finalOutput);
						}
					}
				}
			});
			thread.start();

		} catch (CloneNotSupportedException e) {
			assert false;
			e.printStackTrace();
		} catch (Exception e) {
			progress.enableRun(true);
			if (output != null) {
				RestServer.singleton().invalidateOutput(output);
			}
			throw e;
		}
	}

	public final synchronized void requestInterruption() {
		if (thread != null && thread.isAlive()) {
			// Cancellation is signalled through the progress object rather than by interrupting
			// the thread.
			this.progress.requestInterruption();
		}
	}

	@Override
	public void notify(Event name, Object value) {
		// Events not listed here throw IllegalArgumentException, so any new event type sent on the
		// bus must be added to this switch.
		switch (name) {
			case ON_PAGE_MODIFIED:
				this.updateEnabledStates();
				break;

			case ON_SAVE:
			case ON_OPTION_CHANGED:
			case ON_LOAD:
			case ON_EXCLUSION_MODIFIED_SWING:
			case ON_CHANGE_ADVANCED_REGEXP:
			case ON_CHANGE_CONTROL_SETTINGS:
			case ON_EXCLUSION_MODIFIED_HTML:
				break;

			default:
				throw new IllegalArgumentException();
		}
	}

	// PROJECT OPTIONS
	public final void onOptionChanged(JCheckBox checkBox, PropertyDefinition prop) {
		// Turning advanced syntax on may fail, which unticks the box again. Turning it off needs
		// confirmation; cancelling reticks the box. Confirming resets every syntax expression to
		// its default, blanks the extra value of each custom tag, marks the tags modified and
		// restores the default filters.
		if (prop.equals(ProjectProperties.OPTION_ADVREGEXP)) {
			if (checkBox.isSelected()) {
				try {
					ProjectPreparation.enableAdvancedSyntax(Objects.requireNonNull(this.project));
				} catch (final ReqException e) {
					checkBox.setSelected(false);
					UserDisplay.error(e);
					return;
				}
			} else {
				int reply = JOptionPane.showConfirmDialog(null,
						I18N.of("WizardCoverHandler.1"),
						I18N.of("common.CONFIRM_ACTION"),
						JOptionPane.OK_CANCEL_OPTION);

				if (reply != JOptionPane.OK_OPTION) {
					checkBox.setSelected(true);
					return;
				}
				for (PropertyDefinition definition : ProjectProperties.syntaxExpressions()) {
					project.putString(definition, definition.getDefaultValueString());
				}
				for (RequirementAttributeImpl statementAttribute : project.customStatementTags()) {
					statementAttribute.setExtra("");
				}
				project.customStatementTags().setModifiedState();
				StatementTags.addDefaultFilters(project);
				project.putBoolean(prop, false);
			}

		} else {
			// Every other option simply mirrors the checkbox state.
			project.putBoolean(prop, checkBox.isSelected());
		}

		// ON_PAGE_MODIFIED goes first so enabled states are updated before the property-specific
		// event is handled.
		WizardEventBus.SINGLETON.notifyListeners(Event.ON_PAGE_MODIFIED);
		WizardEventBus.SINGLETON.notifyListeners(Event.forProperty(prop));
	}

	private void fireEvent(Event event) {
		// The callback may arrive off the Swing thread; invokeLater sends both notifications on
		// the event dispatch thread, in this order.
		SwingUtilities.invokeLater(() -> {
			WizardEventBus.SINGLETON.notifyListeners(Event.ON_PAGE_MODIFIED);
			WizardEventBus.SINGLETON.notifyListeners(event);
		});
	}

	private void updateEnabledStates() {
		// For each component ID, the definitions are searched linearly; IDs with no matching
		// definition or component are skipped.
		for (String propId : componentsById.keySet()) {
			PropertyDefinition def = null;
			for (PropertyDefinition d : PropertyDefinitions.instance().getDefinitions()) {
				if (d.getID().equals(propId)) {
					def = d;
					break;
				}
			}
			if (def != null) {
				// The definition's predicate decides enablement from the project's current
				// property values.
				boolean enabled = def.getIsEnabled().test(project.getPropertyContainer());
				JComponent comp = componentsById.get(def.getID());
				if (comp != null) {
					comp.setEnabled(enabled);
				}
			}
		}
	}

	public final void applyControlEdit(Controler controler) {
		controler.onEdit(project, PropertyEditor.getInstance());
		// isModified also reports earlier unsaved edits, so these events may fire even when the
		// editor changed nothing.
		if (project.isModified()) {
			WizardEventBus.SINGLETON.notifyListeners(Event.ON_PAGE_MODIFIED);
			WizardEventBus.SINGLETON.notifyListeners(Event.ON_CHANGE_CONTROL_SETTINGS);
		}
	}

	@Override
	public void run() {
		this.startAnalysis(List.of());
	}

	public final PageTabbedPane getRefresher() {
		return this.refresher;
	}
}
