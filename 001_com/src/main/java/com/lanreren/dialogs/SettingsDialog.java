/*
 * Runs a modal settings dialog that edits the report options of a ReqProject: the output folder
 * and file name, the report title, the logo path, and the pie colors for each requirement status.
 * The constructor fills the controls from the project properties. After that, every key release,
 * browse action or checkbox click goes through keyReleased, which writes all text values back
 * together and fires ON_PAGE_MODIFIED on the PageEventBus when any setter reports a change. Color
 * buttons write their property directly through chooseColor. There is no cancel: edits take effect
 * as they happen, and Close only disposes the dialog.
 */
package com.lanreren.dialogs;

import com.lanreren.app.DesktopHelper;
import com.lanreren.app.ReportStrings;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.feature.Feature;
import com.lanreren.core.messages.Messages;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.ui.ComponentStyler;
import com.lanreren.f.page.AppEvent;
import com.lanreren.f.page.PageEventBus;
import com.lanreren.report.OutputPath;
import com.lanreren.util.project.PropertyDefinition;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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

@SuppressWarnings("serial")
public class SettingsDialog extends JDialog implements KeyListener {

	private JTextField fileNameField;
	private JTextField folderField;
	private JTextField logoField;
	private JButton logoBrowseButton;
	private JCheckBox defaultLogoCheckBox;
	private JTextField titleField;
	private JLabel titleLabel;
	private JLabel logoLabel;
	private JLabel reportsLabel;

	/**
	 * Project whose properties fill the controls and are written on every change; no separate copy
	 * is held, so edits apply immediately.
	 */
	private ReqProject properties;
	private JButton errorColorButton;
	private JButton correctColorButton;
	private JButton ignoredColorButton;
	private JButton partialColorButton;
	private JButton uncoveredColorButton;

	/**
	 * Private, so showDialog is the entry point; the constructor must finish building and filling
	 * the layout before showDialog packs the dialog.
	 */
	private SettingsDialog(ReqProject p) {
		setResizable(false);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setIconImage(Toolkit.getDefaultToolkit().getImage(SettingsDialog.class.getResource("/icons/settings-icon-16x16.png")));
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		properties = p;
		setTitle(Messages.lookup("common.OPTIONS"));
		// Eleven rows and six columns: path and name sit in rows 0 to 2, the customization heading
		// in row 4, the title in row 5, the logo in row 6, the pie colors in rows 7 to 9 and the
		// buttons in row 10.
		getContentPane().setLayout(new MigLayout("", "[121.00][50.00,center][40.00][50,grow][60][60]", "[-2.00][][][][][][][][][][]"));

		reportsLabel = new JLabel(Messages.lookup("DialogOption.blReportsSettings.text"));
		ComponentStyler.style(reportsLabel);
		getContentPane().add(reportsLabel, "cell 0 4 6 1");

		titleLabel = new JLabel(Messages.lookup("DialogOption.GUI_PDF_TITLE_TEXT"));
		getContentPane().add(titleLabel, "cell 0 5,alignx trailing");

		titleField = new JTextField();
		titleField.addKeyListener(this);
		titleField.setToolTipText(Messages.lookup("DialogOption.GUI_PDF_TITLE_DESC"));
		titleField.setColumns(10);
		getContentPane().add(titleField, "cell 1 5 3 1,growx");

		logoLabel = new JLabel(Messages.lookup("DialogOption.GUI_PDF_LOGO_TEXT"));
		getContentPane().add(logoLabel, "cell 0 6,alignx trailing");

		logoField = new JTextField();
		logoField.addKeyListener(this);
		logoField.setToolTipText(Messages.lookup("DialogOption.GUI_PDF_LOGO_DESC"));
		logoField.setColumns(10);
		getContentPane().add(logoField, "cell 1 6 3 1,growx");

		logoBrowseButton = new JButton("...");
		logoBrowseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				browseLogo();
			}
		});
		logoBrowseButton.setToolTipText(Messages.lookup("DialogOption.GUI_BROWSE_LOGO_DESC"));
		getContentPane().add(logoBrowseButton, "cell 4 6,alignx center");

		defaultLogoCheckBox = new JCheckBox(Messages.lookup("common.DEFAULT"));
		defaultLogoCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// keyReleased never reads its event, so passing null just runs the write-back,
				// which sets or clears the logo marker and toggles the logo controls.
				keyReleased(null);
			}
		});
		defaultLogoCheckBox.setToolTipText(Messages.lookup("DialogOption.GUI_PDF_LOGO_DEFAULT_DESC"));
		getContentPane().add(defaultLogoCheckBox, "cell 5 6");

		JLabel pdfLabel = new JLabel(Messages.lookup("DialogOption.GUI_REPORT_TEXT"));
		ComponentStyler.style(pdfLabel);
		getContentPane().add(pdfLabel, "cell 0 0 6 1,alignx left,aligny top");

		JLabel pathLabel = new JLabel(Messages.lookup("common.PATH"));
		getContentPane().add(pathLabel, "cell 0 1,alignx trailing");

		folderField = new JTextField();
		folderField.addKeyListener(this);
		folderField.setToolTipText(Messages.lookup("DialogOption.GUI_REPORT_FOLDER_DESC"));
		getContentPane().add(folderField, "cell 1 1 3 1,growx");
		folderField.setColumns(10);

		JButton folderBrowseButton = new JButton("...");
		folderBrowseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				browseFolder();
			}
		});
		folderBrowseButton.setToolTipText(Messages.lookup("DialogOption.GUI_BROWSE_DESC"));
		getContentPane().add(folderBrowseButton, "cell 4 1,alignx center");

		JLabel nameLabel = new JLabel(Messages.lookup("common.NAME"));
		getContentPane().add(nameLabel, "cell 0 2,alignx trailing");

		fileNameField = new JTextField();
		fileNameField.addKeyListener(this);
		fileNameField.setToolTipText(Messages.lookup("DialogOption.GUI_FILENAME_DESC"));
		getContentPane().add(fileNameField, "cell 1 2 3 1,growx");
		fileNameField.setColumns(10);

		JButton okButton = new JButton(Messages.lookup("common.CLOSE"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				dispose();
			}
		});

		JButton helpButton = new JButton(Messages.lookup("common.HELP"));
		helpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DesktopHelper.openHelpPage("gui_settings.html");
			}
		});
		getContentPane().add(helpButton, "cell 4 10,growx");

		// Enter presses this default button, which only closes the dialog because the values are
		// already stored.
		getRootPane().setDefaultButton(okButton);
		getContentPane().add(okButton, "cell 5 10,growx");

		JLabel pieLabel = new JLabel(Messages.lookup("DialogOption.blPieError.text"));
		getContentPane().add(pieLabel, "cell 0 7");

		// Each button shows its status label with the stored color as its background; the (x, y)
		// arguments place two buttons per row in columns 1 and 3, with the last one alone in row
		// 9.
		errorColorButton = createStatusButton(Messages.lookup("common.ERROR"), StandardProperties.pieColorStatusError, 1, 7);
		correctColorButton = createStatusButton(Messages.lookup("common.CORRECT"), StandardProperties.pieColorStatusCorrect, 3, 7);
		ignoredColorButton = createStatusButton(Messages.lookup("common.IGNORED"), StandardProperties.pieColorStatusIgnored, 1, 8);
		partialColorButton = createStatusButton(REQSTATUS.PARTIAL.title(), StandardProperties.pieColorStatusPartial, 3, 8);
		uncoveredColorButton = createStatusButton(REQSTATUS.UNCOVERED.title(), StandardProperties.pieColorStatusUncovered, 1, 9);

		getRootPane().registerKeyboardAction(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						SettingsDialog.this.dispose();
					}
				}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				SettingsDialog.this.dispose();
			}
		});

		// Splits the stored output file into folder and file name; if the stored value is not a
		// valid path, E06 is reported and both fields are left empty.
		try {
			OutputPath path = new OutputPath(properties.getString2(StandardProperties.outputFile));
			folderField.setText(path.getDirectory());
			fileNameField.setText(path.getFileName());
		} catch (InvalidPathException e) {
			ErrorReporter.report(ErrorCode.E06, properties.getString2(StandardProperties.outputFile));
		}
		titleField.setText(properties.getString2(StandardProperties.reportTitle));
		logoField.setText(properties.getString2(StandardProperties.reportLogoFilePath));
		// The checkbox starts ticked only when the stored logo path equals the default logo marker
		// text.
		defaultLogoCheckBox.setSelected(logoField.getText().equals(ReportStrings.defaultLogoText));

		titleLabel.setVisible(true);
		titleField.setVisible(true);
		logoLabel.setVisible(true);
		logoField.setVisible(true);
		logoBrowseButton.setVisible(true);
		defaultLogoCheckBox.setVisible(true);

		boolean isReportCustomizationFeatureActive = Feature.CustomizeReports.isAvailable();
		titleLabel.setEnabled(isReportCustomizationFeatureActive);
		titleField.setEnabled(isReportCustomizationFeatureActive);
		logoLabel.setEnabled(isReportCustomizationFeatureActive);
		// The logo field and browse button are enabled only when the feature is available and the
		// default checkbox is not ticked.
		logoField.setEnabled(!defaultLogoCheckBox.isSelected() && isReportCustomizationFeatureActive);
		logoBrowseButton.setEnabled(!defaultLogoCheckBox.isSelected() && isReportCustomizationFeatureActive);
		defaultLogoCheckBox.setEnabled(isReportCustomizationFeatureActive);

		correctColorButton.setEnabled(isReportCustomizationFeatureActive);
		errorColorButton.setEnabled(isReportCustomizationFeatureActive);
		ignoredColorButton.setEnabled(isReportCustomizationFeatureActive);
		partialColorButton.setEnabled(isReportCustomizationFeatureActive);
		uncoveredColorButton.setEnabled(isReportCustomizationFeatureActive);

	}

	private JButton createStatusButton(String title, PropertyDefinition colorProp, int x, int y) {
		JButton button = new JButton(title);
		final PropertyDefinition definition = colorProp;
		final JButton fButton = button;
		// The stored color is an int; Color(int) reads its low 24 bits as RGB and uses full
		// opacity.
		final Integer initialIntegerValue = properties.getInt2(definition);
		final Color initialColorValue = new Color(initialIntegerValue.intValue());
		button.setBackground(initialColorValue);
		// The listener captures the definition and this button, so the clicked button is the one
		// repainted with the new color.
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseColor(definition, fButton);
			}
		});
		getContentPane().add(button, "cell " + x + " " + y + ",growx");
		return button;
	}

	protected final void browseFolder() {
		JTextField f = folderField;
		// A null field is passed as a null start directory; keyReleased then runs even when the
		// chooser is cancelled, so the current field values are written back either way.
		File choosen = FileDialogs.chooseDirectory(Messages.lookup("WizardCoverHandler.onBrowseFolder.dialogTitle"), f == null ? null : f.getText(), properties, this);
		if (f != null && choosen != null) f.setText(choosen.getPath());
		keyReleased(null);
	}

	protected final void browseLogo() {
		String path = logoField.getText();
		File logoPngFile = FileDialogs.chooseOpenFile(path, properties, this, "Logo", "png", "bmp", "gif", "jpg");
		if (logoPngFile != null) logoField.setText(logoPngFile.getPath());
		// Writes back all fields after the chooser closes, whether or not a file was picked.
		keyReleased(null);
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public final void keyReleased(KeyEvent e) {

		// The output path is built first; if OutputPath rejects the folder or name, the error is
		// reported and nothing is written, including the title and logo.
		OutputPath path;
		try {
			path = new OutputPath(folderField.getText(), fileNameField.getText());
		} catch (AppException e1) {
			ErrorReporter.report(e1);
			return;
		} catch (InvalidPathException e1) {
			ErrorReporter.report(ErrorCode.E06, folderField.getText());
			return;
		}
		// fired collects whether any setter reported a change; all three setters always run, and
		// only one ON_PAGE_MODIFIED event is fired for the whole batch.
		boolean fired = false;
		fired |= properties.setString(StandardProperties.outputFile, path.toString());
		fired |= properties.setString(StandardProperties.reportTitle, titleField.getText());
		// The checkbox overrides typed text: when ticked it forces the default marker, and when
		// unticked it clears a field that still holds the marker, so unticking leaves an empty
		// logo path rather than the marker.
		if (defaultLogoCheckBox.isSelected()) logoField.setText(ReportStrings.defaultLogoText);
		else if (ReportStrings.defaultLogoText.equals(logoField.getText())) logoField.setText("");
		fired |= properties.setString(StandardProperties.reportLogoFilePath, logoField.getText());
		logoField.setEnabled(!defaultLogoCheckBox.isSelected());
		logoBrowseButton.setEnabled(!defaultLogoCheckBox.isSelected());
		if (fired) PageEventBus.SINGLETON.fireEvent(AppEvent.ON_PAGE_MODIFIED);
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	public static void showDialog(ReqProject p) {
		SettingsDialog dialog = new SettingsDialog(p);
		dialog.pack();
		Point location = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// Uses a fixed offset of (-200, -150) rather than half the packed size, so the dialog is
		// exactly centered only when it is 400x300.
		location.translate(-200, -150);
		dialog.setLocation(location);
		dialog.setVisible(true);
	}

	final void chooseColor(PropertyDefinition parameterName, JButton button) {
		Integer intColorValue = properties.getInt2(parameterName);
		Color initialColor = new Color(intColorValue.intValue());
		Color choosenColor = JColorChooser.showDialog(this, "Choose Pie Color for Error", initialColor);
		// Cancel returns null, and picking the same color writes nothing; only an RGB int that
		// differs from the stored one is saved, fires ON_PAGE_MODIFIED and repaints the button.
		if (choosenColor != null && choosenColor.getRGB() != intColorValue.intValue()) {
			properties.setInt(parameterName, Integer.valueOf(choosenColor.getRGB()));
			PageEventBus.SINGLETON.fireEvent(AppEvent.ON_PAGE_MODIFIED);
			button.setBackground(choosenColor);
		}
	}
}
