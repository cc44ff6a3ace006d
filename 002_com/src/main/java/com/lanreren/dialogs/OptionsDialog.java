/*
 * Builds a modal dialog for the report output path, title, logo and pie-chart colors, filled from
 * a ReqProject when it is built. There is no apply step: each key release in a text field, each
 * browse result and each default-logo toggle runs keyReleased, which rebuilds the output location,
 * writes the properties back and fires ON_PAGE_MODIFIED on the EventBus when a setter reports a
 * change. Color buttons reach chooseColor through PieColorListener and write their int property
 * the same way. Closing by button, Escape or the window control only disposes the dialog. Report
 * customization controls are enabled only when ProductFeature.CustomizeReports is available.
 */
package com.lanreren.dialogs;

import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReportConstants;
import com.lanreren.core.ReqProject;
import com.lanreren.core.TextNormalizer;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.core.i18n.Messages;
import com.lanreren.licensing.ProductFeature;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.gui.events.AnalysisSettings;
import com.lanreren.gui.events.EventBus;
import com.lanreren.report.ReportLocation;
import com.lanreren.util.project.PropertyDefinition;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.InvalidPathException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for editing of Options
 * 
 */
public class OptionsDialog extends JDialog implements KeyListener {
	private JTextField nameField;
	private JTextField folderField;
	private JTextField logoField;
	private JButton logoBrowseButton;

	private JCheckBox defaultLogoCheckBox;
	private JTextField titleField;

	private JLabel titleLabel;
	private JLabel logoLabel;
	private JLabel reportsSettingsLabel;

	/**
	 * Shared with every listener through this dialog. It must be assigned before createColorButton
	 * runs, because that method reads the stored colors from it.
	 */
	private ReqProject settings;

	/**
	 * One button per pie-chart status. Each button's background shows the stored RGB value, and
	 * chooseColor repaints it after a change.
	 */
	private JButton errorColorButton;
	private JButton correctColorButton;
	private JButton ignoredColorButton;
	private JButton statusOneColorButton;
	private JButton statusFourColorButton;

	/**
	 * Create the dialog.
	 */
	private OptionsDialog(final ReqProject settings) {
		/* Initialize dialog */
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setIconImage(Toolkit.getDefaultToolkit()
			.getImage(OptionsDialog.class.getResource("/icons/settings-icon-16x16.png")));
		setModal(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		this.settings = settings;

		setTitle(Messages.getString("common.OPTIONS"));
		// Six column constraints and eleven row constraints. Cell strings below read "cell column
		// row spanx spany"; for example, "cell 1 5 3 1" puts the title field in column 1 of row 5
		// spanning three columns.
		getContentPane().setLayout(
			new MigLayout("", "[121.00][50.00,center][40.00][50,grow][60][60]",
				"[-2.00][][][][][][][][][][]"));

		reportsSettingsLabel = new JLabel(Messages.getString("DialogOption.blReportsSettings.text"));
		TextNormalizer.setBoldFont(reportsSettingsLabel);
		// Spans all six columns so the section heading sits above the rows that follow.
		getContentPane().add(reportsSettingsLabel, "cell 0 4 6 1");

		titleLabel = new JLabel(Messages.getString("DialogOption.GUI_PDF_TITLE_TEXT"));

		getContentPane().add(titleLabel, "cell 0 5,alignx trailing");

		titleField = new JTextField();
		titleField.addKeyListener(this);
		titleField.setToolTipText(Messages.getString("DialogOption.GUI_PDF_TITLE_DESC"));
		titleField.setColumns(10);

		getContentPane().add(titleField, "cell 1 5 3 1,growx");

		logoLabel = new JLabel(Messages.getString("DialogOption.GUI_PDF_LOGO_TEXT"));
		getContentPane().add(logoLabel, "cell 0 6,alignx trailing");

		logoField = new JTextField();
		logoField.addKeyListener(this);
		logoField.setToolTipText(Messages.getString("DialogOption.GUI_PDF_LOGO_DESC"));
		logoField.setColumns(10);

		getContentPane().add(logoField, "cell 1 6 3 1,growx");

		logoBrowseButton = new JButton("...");
		logoBrowseButton.addActionListener(new LogoBrowseListener(this));
		logoBrowseButton.setToolTipText(Messages.getString("DialogOption.GUI_BROWSE_LOGO_DESC"));
		getContentPane().add(logoBrowseButton, "cell 4 6,alignx center");

		defaultLogoCheckBox = new JCheckBox(Messages.getString("common.DEFAULT"));
		defaultLogoCheckBox.addActionListener(new DefaultLogoListener(this));
		defaultLogoCheckBox.setToolTipText(Messages.getString("DialogOption.GUI_PDF_LOGO_DEFAULT_DESC"));
		getContentPane().add(defaultLogoCheckBox, "cell 5 6");

		JLabel blReportText = new JLabel(Messages.getString("DialogOption.GUI_REPORT_TEXT"));
		TextNormalizer.setBoldFont(blReportText);
		getContentPane().add(blReportText, "cell 0 0 6 1,alignx left,aligny top");

		JLabel pathLabel = new JLabel(Messages.getString("common.PATH"));
		getContentPane().add(pathLabel, "cell 0 1,alignx trailing");

		/* Text field in dialog */
		folderField = new JTextField();
		folderField.addKeyListener(this);
		folderField.setToolTipText(Messages.getString("DialogOption.GUI_REPORT_FOLDER_DESC"));
		getContentPane().add(folderField, "cell 1 1 3 1,growx");
		folderField.setColumns(10);

		JButton browseButton = new JButton("...");
		browseButton.addActionListener(new FolderBrowseListener(this));
		browseButton.setToolTipText(Messages.getString("DialogOption.GUI_BROWSE_DESC"));
		getContentPane().add(browseButton, "cell 4 1,alignx center");

		JLabel nameLabel = new JLabel(Messages.getString("common.NAME"));
		getContentPane().add(nameLabel, "cell 0 2,alignx trailing");
		/* Text field */
		nameField = new JTextField();
		nameField.addKeyListener(this);
		nameField.setToolTipText(Messages.getString("DialogOption.GUI_FILENAME_DESC"));
		getContentPane().add(nameField, "cell 1 2 3 1,growx");
		nameField.setColumns(10);

		JButton closeButton = new JButton(Messages.getString("common.CLOSE"));
		closeButton.addActionListener(new CloseListener(this));

		JButton btnHelp = new JButton(Messages.getString("common.HELP"));
		btnHelp.addActionListener(new HelpListener(this));
		getContentPane().add(btnHelp, "cell 4 10,growx");
		// Making Close the default button lets Enter in a text field dispose the dialog, after the
		// key release has already saved the text.
		getRootPane().setDefaultButton(closeButton);
		getContentPane().add(closeButton, "cell 5 10,growx");

		JLabel blPieError = new JLabel(Messages.getString("DialogOption.blPieError.text"));
		getContentPane().add(blPieError, "cell 0 7");

		// Grid placement: error at (1,7), correct at (3,7), ignored at (1,8), the status 1 color
		// at (3,8) and the status 4 color at (1,9).
		errorColorButton = createColorButton(Messages.getString("common.ERROR"),
			ProjectProperties.REPORT_PIE_COLOR_STATUS_ERROR, 1, 7);
		correctColorButton = createColorButton(Messages.getString("common.CORRECT"),
			ProjectProperties.REPORT_PIE_COLOR_STATUS_CORRECT, 3, 7);
		ignoredColorButton = createColorButton(Messages.getString("common.IGNORED"),
			ProjectProperties.REPORT_PIE_COLOR_STATUS_IGNORED, 1, 8);
		statusOneColorButton = createColorButton(REQSTATUS.of(1).title(),
			ProjectProperties.REPORT_PIE_COLOR_STATUS_PARTIAL, 3, 8);
		statusFourColorButton = createColorButton(REQSTATUS.of(4).title(),
			ProjectProperties.REPORT_PIE_COLOR_STATUS_UNCOVERED, 1, 9);

		getRootPane().registerKeyboardAction(new EscapeListener(this),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		addWindowListener(new WindowCloseListener(this));

		/*
		 * Check path validity and set attributes in dialog from the settings
		 */
		try {
			// If the stored output path cannot be parsed, error E06 is shown and the folder and
			// name fields stay empty, but the dialog still opens.
			ReportLocation outputFile = new ReportLocation(
				settings.getStringProperty(ProjectProperties.OUTPUTFILE));
			folderField.setText(outputFile.getDirectoryName());
			nameField.setText(outputFile.getFileName());
		} catch (InvalidPathException e) {
			ErrorReporter.showError(ErrorCode.E06, settings.getStringProperty(ProjectProperties.OUTPUTFILE));
		}

		titleField.setText(settings.getStringProperty(ProjectProperties.REPORT_TITLE));
		logoField.setText(settings.getStringProperty(ProjectProperties.REPORT_LOGO_FILE_PATH));
		// The checkbox starts selected only when the stored logo path equals the default-logo
		// marker text exactly.
		defaultLogoCheckBox.setSelected(logoField.getText().equals(ReportConstants.DEFAULT_LOGO_TEXT));

		// Enable report customization only when the feature is available
		titleLabel.setVisible(true);
		titleField.setVisible(true);
		logoLabel.setVisible(true);
		logoField.setVisible(true);
		logoBrowseButton.setVisible(true);
		defaultLogoCheckBox.setVisible(true);

		// Each customization control depends on this flag. The logo field and its browse button
		// also need the default box cleared, because a default logo has no path to edit.
		boolean isCustomizeReportsActive = ProductFeature.CustomizeReports.isAvailable();
		titleLabel.setEnabled(isCustomizeReportsActive);
		titleField.setEnabled(isCustomizeReportsActive);
		logoLabel.setEnabled(isCustomizeReportsActive);
		logoField.setEnabled(!defaultLogoCheckBox.isSelected() && isCustomizeReportsActive);
		logoBrowseButton.setEnabled(!defaultLogoCheckBox.isSelected() && isCustomizeReportsActive);
		defaultLogoCheckBox.setEnabled(isCustomizeReportsActive);
		correctColorButton.setEnabled(isCustomizeReportsActive);
		errorColorButton.setEnabled(isCustomizeReportsActive);
		ignoredColorButton.setEnabled(isCustomizeReportsActive);
		statusOneColorButton.setEnabled(isCustomizeReportsActive);
		statusFourColorButton.setEnabled(isCustomizeReportsActive);
	}

	/**
	 * The background comes from the stored int value read as RGB. The button is placed with a cell
	 * string built from its arguments; for example, column 3 and row 8 give "cell 3 8,growx".
	 */
	private JButton createColorButton(String caption, PropertyDefinition property, int column, int row) {
		JButton button = new JButton(caption);
		button.setBackground(new Color(settings.getIntProperty(property)));
		button.addActionListener(new PieColorListener(this, property, button));
		getContentPane().add(button, "cell " + column + " " + row + ",growx");
		return button;
	}

	/**
	 * Show a folder browser dialog for the report folder.
	 */
	protected final void browseFolder() {
		// The chooser starts from the current folder text. Cancelling returns null, which leaves
		// the field unchanged, but the path is still validated and saved afterwards.
		File selected = FileChoosers.chooseDirectory(
			Messages.getString("WizardCoverHandler.onBrowseFolder.dialogTitle"),
			folderField == null ? null : folderField.getText(), settings, this);
		if (folderField != null) {
			if (selected != null) {
				folderField.setText(selected.getPath());
			}
		}
		keyReleased(null); // Validate path
	}

	/**
	 * Display a file chooser dialog for the logo image.
	 * Value is written in the logoField text box.
	 */
	protected final void browseLogo() {
		// Only png, bmp, gif and jpg files are offered. A cancelled chooser keeps the old text.
		File file = FileChoosers.openFileWithFilter(logoField.getText(), settings, this, "Logo", "png",
			"bmp", "gif", "jpg");
		if (file != null) {
			this.logoField.setText(file.getPath());
		}
		keyReleased(null); // Validate path
	}

	/**
	 * Implementation of key listener interface
	 *
	 * @param e
	 *            key event
	 */
	@Override
	public void keyPressed(KeyEvent e) {

	}

	/**
	 * Implementation of key listener interface
	 *
	 * @param e
	 *            key event
	 */
	@Override
	public final void keyReleased(KeyEvent e) {
		// Works as the single save routine: the key event is never read, so browse handlers and
		// the checkbox call it with null.
		ReportLocation output;
		try {
			// The folder and name are combined and checked before anything is written. On either
			// failure an error is shown and the method returns, so title and logo edits from the
			// same pass are not saved either.
			output = new ReportLocation(folderField.getText(), nameField.getText());
		} catch (AppException t) {
			ErrorReporter.showException(t);
			return;
		} catch (InvalidPathException e1) {
			ErrorReporter.showError(ErrorCode.E06, folderField.getText());
			return;
		}

		// The non-short-circuit |= makes every setter run even after one has already reported a
		// change.
		boolean anychanged = false;
		anychanged |= this.settings.setStringProperty(ProjectProperties.OUTPUTFILE, output.toString());
		anychanged |= this.settings.setStringProperty(ProjectProperties.REPORT_TITLE,
			titleField.getText());

		// A checked box forces the marker text into the field. Unchecking clears the marker so it
		// is not kept as if it were a real file path.
		if (defaultLogoCheckBox.isSelected()) {
			logoField.setText(ReportConstants.DEFAULT_LOGO_TEXT);
		} else {
			if (ReportConstants.DEFAULT_LOGO_TEXT.equals(logoField.getText())) {
				logoField.setText("");
			}
		}
		anychanged |= this.settings.setStringProperty(ProjectProperties.REPORT_LOGO_FILE_PATH,
			logoField.getText());

		// Re-evaluated here because toggling the default box changes whether the logo path can be
		// edited.
		boolean isCustomizeReportsActive = ProductFeature.CustomizeReports.isAvailable();
		logoField.setEnabled(!defaultLogoCheckBox.isSelected() && isCustomizeReportsActive);
		logoBrowseButton.setEnabled(!defaultLogoCheckBox.isSelected() && isCustomizeReportsActive);

		// Listeners are notified only when at least one setter returned true, so releasing a key
		// without changing any text fires nothing.
		if (anychanged) {
			EventBus.SINGLETON.fire(AnalysisSettings.ON_PAGE_MODIFIED);
		}
	}

	/**
	 * Implementation of key listener interface
	 *
	 * @param e
	 *            key typed event
	 */
	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Show the dialog
	 */
	public static void showOptions(final ReqProject settings) {
		// pack sizes the dialog before it is placed. Because the dialog is modal, setVisible
		// blocks until it is disposed.
		JDialog frame = new OptionsDialog(settings);
		frame.pack();
		Point location = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// Moves the top-left corner 200 pixels left and 150 up from the screen center, so the
		// dialog opens roughly centered.
		location.translate(-200, -150);
		frame.setLocation(location);
		frame.setVisible(true);
	}

	final void chooseColor(PropertyDefinition property, JButton button) {
		// The picker opens on the stored color. Cancelling returns null and changes nothing.
		Integer colorRGB = settings.getIntProperty(property);
		Color color = JColorChooser.showDialog(this, "Choose Pie Color for Error", new Color(colorRGB));

		// The property is written, the event fired and the button repainted only when a color was
		// picked and its RGB value differs from the stored one.
		if (color != null && color.getRGB() != colorRGB) {
			this.settings.setIntProperty(property, color.getRGB());
			EventBus.SINGLETON.fire(AnalysisSettings.ON_PAGE_MODIFIED);

			button.setBackground(color);
		}
	}
}
