/*
 * Lets the user edit a project's report settings: output folder and file name, PDF title, logo
 * path or default logo, and five pie-chart status colors. The private constructor loads the
 * current values from the ReqProject, and show() packs, positions and displays the dialog modally.
 * The dialog is its own KeyListener on the text fields. Key releases, both browse actions and the
 * default-logo toggle all go through keyReleased, which refreshes the default logo path and
 * re-applies enabled state from the CustomizeReports feature. Values are written back only by
 * save, after the path and logo are validated. Escape and the window close button dispose the
 * dialog without saving.
 */
package com.lanreren.wizard.dialog;

import com.lanreren.app.AppActions;
import com.lanreren.app.Constants;
import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.error.UserDisplay;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.data.outapi.REQSTATUS;
import com.lanreren.report.common.ReportLogo;
import com.lanreren.report.common.ReportPath;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.wizard.FontUtil;
import com.lanreren.wizard.framework.Event;
import com.lanreren.wizard.framework.WizardEventBus;

import java.awt.Color;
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
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.util.Map;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

import org.jspecify.annotations.NonNull;

public class ReportOptionsDialog extends JDialog implements KeyListener {

    private JTextField nameField;
    private JTextField folderField;
    private JTextField logoField;
    private JButton browseLogoButton;
    private JCheckBox useDefaultLogoCheckBox;
    private JTextField titleField;
    private JLabel titleLabel;
    private JLabel logoLabel;
    private JLabel reportsSettingsLabel;
    /**
     * Source of the initial values and target of every write in save; never replaced after
     * construction.
     */
    private ReqProject project;
    /**
     * The five color buttons hold each chosen color as their background; save compares these
     * backgrounds with the project's stored colors.
     */
    private JButton errorColorButton;
    private JButton correctColorButton;
    private JButton ignoredColorButton;
    private JButton partialColorButton;
    private JButton uncoveredColorButton;

    private ReportOptionsDialog(ReqProject project) {
        setResizable(false);
        setModalityType(ModalityType.APPLICATION_MODAL);
        setIconImage(Toolkit.getDefaultToolkit().getImage(ReportOptionsDialog.class.getResource("/icons/settings-icon-16x16.png")));
        setModal(true);
        // The default close action is turned off, but the window listener added below disposes the
        // dialog anyway, so the close button discards edits just like Escape does.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.project = project;
        setTitle(I18N.of("common.OPTIONS"));
        // Six columns and rows 0..10. Cells are placed by explicit coordinates, so the order of
        // the add calls does not matter. Rows 0-2 hold the report path and name, row 4 the
        // settings header, rows 5-6 the title and logo, rows 7-9 the colors, and row 10 the Help
        // and Close buttons.
        getContentPane().setLayout(new MigLayout("",
                "[121.00][50.00,center][40.00][50,grow][60][60]",
                "[-2.00][][][][][][][][][][]"));

        reportsSettingsLabel = new JLabel(I18N.of("DialogOption.blReportsSettings.text"));
        FontUtil.applyBold(reportsSettingsLabel);

        getContentPane().add(reportsSettingsLabel, "cell 0 4 6 1");

        titleLabel = new JLabel(I18N.of("DialogOption.GUI_PDF_TITLE_TEXT"));
        getContentPane().add(titleLabel, "cell 0 5,alignx trailing");

        titleField = new JTextField();
        this.titleField.addKeyListener(this);
        this.titleField.setToolTipText(I18N.of("DialogOption.GUI_PDF_TITLE_DESC"));
        this.getContentPane().add(titleField, "cell 1 5 3 1,growx");
        this.titleField.setColumns(10);

        logoLabel = new JLabel(I18N.of("DialogOption.GUI_PDF_LOGO_TEXT"));
        getContentPane().add(logoLabel, "cell 0 6,alignx trailing");

        logoField = new JTextField();
        this.logoField.addKeyListener(this);
        logoField.setToolTipText(I18N.of("DialogOption.GUI_PDF_LOGO_DESC"));
        this.getContentPane().add(logoField, "cell 1 6 3 1,growx");
        this.logoField.setColumns(10);

        browseLogoButton = new JButton("...");
        browseLogoButton.addActionListener(new ActionListener() {
            private ReportOptionsDialog dialog = ReportOptionsDialog.this;

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.browseLogo();
            }
        });
        browseLogoButton.setToolTipText(I18N.of("DialogOption.GUI_BROWSE_LOGO_DESC"));
        this.getContentPane().add(browseLogoButton, "cell 4 6,alignx center");

        useDefaultLogoCheckBox = new JCheckBox(I18N.of("common.DEFAULT"));
        useDefaultLogoCheckBox.addActionListener(new ActionListener() {
            private ReportOptionsDialog dialog = ReportOptionsDialog.this;

            @Override
            public void actionPerformed(ActionEvent e) {
                // Reuses keyReleased to refresh the logo field and enabled state; keyReleased
                // never reads its event, so passing null is fine.
                dialog.keyReleased(null);
            }
        });
        useDefaultLogoCheckBox.setToolTipText(I18N.of("DialogOption.GUI_PDF_LOGO_DEFAULT_DESC"));

        getContentPane().add(useDefaultLogoCheckBox, "cell 5 6");
        JLabel reportTextLabel = new JLabel(I18N.of("DialogOption.GUI_REPORT_TEXT"));
        FontUtil.applyBold(reportTextLabel);
        this.getContentPane().add(reportTextLabel, "cell 0 0 6 1,alignx left,aligny top");
        JLabel pathLabel = new JLabel(I18N.of("common.PATH"));
        this.getContentPane().add(pathLabel, "cell 0 1,alignx trailing");

        folderField = new JTextField();
        folderField.addKeyListener(this);
        folderField.setToolTipText(I18N.of("DialogOption.GUI_REPORT_FOLDER_DESC"));
        this.getContentPane().add(folderField, "cell 1 1 3 1,growx");
        folderField.setColumns(10);

        JButton browseFolderButton = new JButton("...");
        browseFolderButton.addActionListener(new ActionListener() {
            private ReportOptionsDialog dialog = ReportOptionsDialog.this;

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.browseFolder();
            }
        });
        browseFolderButton.setToolTipText(I18N.of("DialogOption.GUI_BROWSE_DESC"));
        this.getContentPane().add(browseFolderButton, "cell 4 1,alignx center");
        JLabel nameLabel = new JLabel(I18N.of("common.NAME"));
        this.getContentPane().add(nameLabel, "cell 0 2,alignx trailing");

        nameField = new JTextField();
        this.nameField.addKeyListener(this);
        nameField.setToolTipText(I18N.of("DialogOption.GUI_FILENAME_DESC"));
        getContentPane().add(nameField, "cell 1 2 3 1,growx");
        this.nameField.setColumns(10);
        // Although labeled Close, this button runs save, and Enter triggers it as the default
        // button.
        JButton okButton = new JButton(I18N.of("common.CLOSE"));
        okButton.addActionListener(new ActionListener() {
            private ReportOptionsDialog dialog = ReportOptionsDialog.this;

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.save();
            }
        });
        JButton btnHelpPage = new JButton(I18N.of("common.HELP"));
        btnHelpPage.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                AppActions.openHelpPage("gui_settings.html");
            }
        });
        this.getContentPane().add(btnHelpPage, "cell 4 10,growx");

        getRootPane().setDefaultButton(okButton);
        this.getContentPane().add(okButton, "cell 5 10,growx");


        JLabel lblpieerror = new JLabel(I18N.of("DialogOption.blPieError.text"));
        this.getContentPane().add(lblpieerror, "cell 0 7");

        // Colors sit in columns 1 and 3: error and correct on row 7, ignored and partial on row 8,
        // and uncovered alone on row 9.
        errorColorButton = createColorButton(I18N.of("common.ERROR"), ProjectProperties.REPORT_PIE_COLOR_STATUS_ERROR, 1, 7);
        correctColorButton = createColorButton(I18N.of("common.CORRECT"), ProjectProperties.REPORT_PIE_COLOR_STATUS_CORRECT, 3, 7);
        ignoredColorButton = createColorButton(I18N.of("common.IGNORED"), ProjectProperties.REPORT_PIE_COLOR_STATUS_IGNORED, 1, 8);
        partialColorButton = createColorButton(REQSTATUS.PARTIAL.title(), ProjectProperties.REPORT_PIE_COLOR_STATUS_PARTIAL, 3, 8);
        uncoveredColorButton = createColorButton(REQSTATUS.UNCOVERED.title(), ProjectProperties.REPORT_PIE_COLOR_STATUS_UNCOVERED, 1, 9);

        // Close Dialog once Escape is pressed
        getRootPane().registerKeyboardAction(
                new ActionListener() {
                    private ReportOptionsDialog dialog = ReportOptionsDialog.this;

                    public void actionPerformed(ActionEvent e) {
                        dialog.dispose();
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Close Dialog once close button pressed
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });

        ReportPath oPath;
        try {
            // ReportPath splits the stored output file into a folder and a name, using the default
            // report name as a fallback. If the path is invalid, both fields stay empty, an E06
            // error is shown and the dialog still opens.
            oPath = new ReportPath(project.getString(ProjectProperties.OUTPUTFILE), Constants.DEFAULT_REPORT_NAME);
            this.folderField.setText(oPath.getPathStr());
            this.nameField.setText(oPath.getName());
        } catch (InvalidPathException e) {
            UserDisplay.error(RuntimeError.E06, this.project.getString(ProjectProperties.OUTPUTFILE));
        }

        this.titleField.setText(this.project.getString(ProjectProperties.REPORT_TITLE));
        // An empty stored logo path means the default logo is in use.
        useDefaultLogoCheckBox.setSelected(this.project.getString(ProjectProperties.REPORT_LOGO_FILE_PATH).isEmpty());
        try {
            // With the default logo, the field shows the default resolved against the project
            // folder for display only; save still stores an empty path in that case.
            this.logoField.setText((useDefaultLogoCheckBox.isSelected()
                    ? ReportLogo.resolve("", project.getProjectFolderStr()).getPath()
                    : this.project.getString(ProjectProperties.REPORT_LOGO_FILE_PATH)));
        } catch (IOException e) {
            UserDisplay.error(e);
        }
        // Applies the feature- and checkbox-dependent enabled state once all fields are filled.
        this.updateEnabledState();
    }

    /**
     * The button's background is the only place the chosen color is kept until save. The
     * Color(int) constructor ignores the top byte of the stored int and gives an opaque color. If
     * the chooser is cancelled it returns null, and the previous color stays.
     */
    private JButton createColorButton(String title, PropertyDefinition propertyDefinition, int x, int y) {

        JButton lblpieerror = new JButton(title);

        Color oColor = new Color(this.project.getInt(propertyDefinition));
        lblpieerror.setBackground(oColor);
        lblpieerror.addActionListener(e -> {
            Color newColor = JColorChooser.showDialog(this, "Choose Pie Color", lblpieerror.getBackground());
            if (newColor != null) {
                lblpieerror.setBackground(newColor);
            }
        });

        this.getContentPane().add(lblpieerror, "cell " + x + " " + y + ",growx");
        return lblpieerror;
    }

    /**
     * Starts the chooser at the current field text. A null result from cancelling leaves the text
     * unchanged, and the field refresh runs in both cases.
     */
    protected final void browseFolder() {
        JTextField oField = folderField;
        File oFile = FileDialogs.chooseFolder(I18N.of("WizardCoverHandler.onBrowseFolder.dialogTitle"), oField == null ? null : oField.getText(), this.project, this);
        if (oField != null && oFile != null) {
            oField.setText(oFile.getPath());
        }
        keyReleased(null);

    }

    /**
     * A chosen file is accepted only if ReportLogo.readDataUri can read it. An unreadable file
     * leaves the previous path in the field and shows the invalid-logo message.
     */
    protected final void browseLogo() {
        String oInitalPath = this.logoField.getText();

        File oFile = FileDialogs.openFile(oInitalPath, this.project, this, "Logo", "png", "svg", "gif", "jpg", "jpeg");
        if (oFile != null) {
            try {
                ReportLogo.readDataUri(oFile);
                this.logoField.setText(oFile.getPath());
            } catch (IOException ex) {
                UserDisplay.error(I18N.of("DialogOption.INVALID_LOGO"));
            }
        }
        keyReleased(null);
    }

    /**
     * Validates the report path and then the logo, writes all properties, and notifies listeners
     * only if something changed. Any validation failure returns early, with focus on the bad
     * field, nothing written and the dialog left open.
     */
    private void save() {
        ReportPath path;
        try {
            path = new ReportPath(this.folderField.getText(), this.nameField.getText(), Constants.DEFAULT_REPORT_NAME);
        } catch (InvalidPathException ex) {
            UserDisplay.error(RuntimeError.E06, this.folderField.getText());
            this.folderField.requestFocusInWindow();
            return;
        }
        // An empty string stands for the default logo; a null field text is also turned into an
        // empty string.
        final @NonNull String logoPath = useDefaultLogoCheckBox.isSelected() ? "" : Objects.requireNonNullElse(this.logoField.getText(), "");
        try {
            // A blank custom path is raised as an IOException so that it goes through the same
            // invalid-logo branch as an unreadable file.
            if (!useDefaultLogoCheckBox.isSelected() && this.logoField.getText().isBlank()) {
                throw new IOException("Missing custom report logo path");
            }
            // The default logo, resolved from the empty path, is read here too, so a default logo
            // that cannot be read also blocks saving.
            ReportLogo.readDataUri(ReportLogo.resolve(logoPath, this.project.getProjectFolderStr()));
        } catch (IOException | InvalidPathException ex) {
            UserDisplay.error(I18N.of("DialogOption.INVALID_LOGO"));
            this.logoField.requestFocusInWindow();
            return;
        }


        boolean changed;
        // The non-short-circuit |= makes every put run, while changed records whether any put
        // returned true.
        changed = this.project.putString(ProjectProperties.OUTPUTFILE, path.toString());

        changed |= this.project.putString(ProjectProperties.REPORT_TITLE, this.titleField.getText());
        changed |= this.project.putString(ProjectProperties.REPORT_LOGO_FILE_PATH, logoPath);

        // update colors
        Map<PropertyDefinition, JButton> colors = Map.of(
                ProjectProperties.REPORT_PIE_COLOR_STATUS_ERROR,
                this.errorColorButton,
                ProjectProperties.REPORT_PIE_COLOR_STATUS_CORRECT,
                this.correctColorButton,
                ProjectProperties.REPORT_PIE_COLOR_STATUS_IGNORED,
                this.ignoredColorButton,
                ProjectProperties.REPORT_PIE_COLOR_STATUS_PARTIAL,
                this.partialColorButton,
                ProjectProperties.REPORT_PIE_COLOR_STATUS_UNCOVERED,
                this.uncoveredColorButton
        );

        for (Map.Entry<PropertyDefinition, JButton> entry : colors.entrySet()) {
            // Only the low 24 RGB bits are compared, because getRGB sets the alpha byte. For
            // example, a stored 0x00FF0000 and a button's 0xFFFF0000 both mask to 0xFF0000, so
            // nothing is written. Without the mask, every color would count as changed.
            if ((this.project.getInt(entry.getKey()) & 0xFFFFFF) != (entry.getValue().getBackground().getRGB() & 0xFFFFFF)) {
                changed |= this.project.putInt(entry.getKey(),
                        entry.getValue().getBackground().getRGB());
            }
        }
        if (changed) {
            // Listeners are notified only when at least one property write reported a change; an
            // unchanged save just closes the dialog.
            WizardEventBus.SINGLETON.notifyListeners(Event.ON_PAGE_MODIFIED);
        }
        dispose();
    }

    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public final void keyReleased(KeyEvent e) {
        if (this.useDefaultLogoCheckBox.isSelected()) {
            try {
                this.logoField.setText(ReportLogo.resolve("", this.project.getProjectFolderStr()).getPath());
            } catch (IOException ex) {
                UserDisplay.error(ex);
            }
        }
        this.updateEnabledState();
    }

    @Override
    public void keyTyped(KeyEvent e) {

    }

    /**
     * Forces every report-setting control visible, then enables them only when CustomizeReports is
     * allowed. The logo field and the logo browse button additionally require the default-logo box
     * to be unchecked. For example, with the feature allowed and the box checked, the box and
     * colors are enabled but the logo field and browse are not.
     */
    private void updateEnabledState() {
        this.titleLabel.setVisible(true);
        this.titleField.setVisible(true);
        this.logoLabel.setVisible(true);
        this.logoField.setVisible(true);
        this.browseLogoButton.setVisible(true);
        this.useDefaultLogoCheckBox.setVisible(true);
        boolean primiumEditionOnly = LanrerenFeature.CustomizeReports.isAllowed();
        this.titleLabel.setEnabled(primiumEditionOnly);
        this.titleField.setEnabled(primiumEditionOnly);
        this.logoLabel.setEnabled(primiumEditionOnly);
        this.logoField.setEnabled(primiumEditionOnly && !useDefaultLogoCheckBox.isSelected());
        this.browseLogoButton.setEnabled(primiumEditionOnly && !useDefaultLogoCheckBox.isSelected());
        this.useDefaultLogoCheckBox.setEnabled(primiumEditionOnly);
        this.correctColorButton.setEnabled(primiumEditionOnly);
        this.errorColorButton.setEnabled(primiumEditionOnly);
        this.ignoredColorButton.setEnabled(primiumEditionOnly);
        this.partialColorButton.setEnabled(primiumEditionOnly);
        this.uncoveredColorButton.setEnabled(primiumEditionOnly);
    }


    /**
     * Packs before positioning. The offset of -200, -150 from the screen center does not depend on
     * the packed size. Because the dialog is modal, setVisible blocks until the dialog is
     * disposed.
     */
    public static void show(ReqProject project) {
        ReportOptionsDialog oReportOptionsDialog = new ReportOptionsDialog(project);
        oReportOptionsDialog.pack();

        Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        centerPoint.translate(-200, -150);
        oReportOptionsDialog.setLocation(centerPoint);
        oReportOptionsDialog.setVisible(true);
    }

}
