/*
 * Builds and shows a modal window about the running application: version and update status, a
 * website link, the activation key and support status, a statistics opt-out checkbox, the API
 * server's listening address, and buttons to update the key, open the pro download page or close.
 * All layout and wiring happen in the constructor, which ends with setVisible, so for this
 * application-modal dialog the constructing call does not return until the window is hidden. The
 * checkbox is the only component kept in a field, because saveStatisticsChoice reads it each time
 * the user toggles it.
 */
package com.lanreren.dialogs;

import com.lanreren.core.AppInfo;
import com.lanreren.core.BrowserUtils;
import com.lanreren.core.Preferences;
import com.lanreren.core.TextUtils;
import com.lanreren.core.VersionChecker;
import com.lanreren.core.coverage.Messages;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorReporter;
import com.lanreren.licensing.AppState;
import com.lanreren.licensing.ProductFeature;
import com.lanreren.rest.ApiServer;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Show dialog about the application.
 */
public class AboutDialog extends JDialog {
    /**
     * Kept as a field rather than a local because saveStatisticsChoice, called from its listener,
     * reads the selection after construction.
     */
    private JCheckBox statisticsCheckBox;

    public AboutDialog() {
        super();
        this.setResizable(false);
        // The dialog is application modal, yet excluded from being blocked by other
        // application-modal dialogs.
        this.setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
        setModalityType(ModalityType.APPLICATION_MODAL);
        // The wait cursor covers the build below and is reset just before packing and positioning.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.setTitle(AppInfo.getName());
        Image image = Toolkit.getDefaultToolkit().getImage(AboutDialog.class.getResource("/icons" +
                "/about-icon-16x16.png"));
        this.setIconImage(image);
        {
            // Three columns and eleven rows; each "cell x y w h" string below places a component
            // at column x, row y, spanning w columns and h rows, so "cell 0 0 3 1" stretches the
            // heading across all three columns, and row 10 holds the three buttons side by side.
            getContentPane().setLayout(new MigLayout("", "[100px][100px][100]", "[25][][][25][10px:n][25][10px:n][25][][10px:n][]"));

            var label_1 = new JLabel(Messages.getString("DialogAbout.VersionInformation.text")); //$NON-NLS-1$
            TextUtils.setBoldFont(label_1);
            getContentPane().add(label_1, "cell 0 0 3 1");

            var label_2 = new JLabel(""); //$NON-NLS-1$
            getContentPane().add(label_2, "cell 0 1 3 1,alignx left");
            // Yields one HTML line of the form label: local version - status message, with the
            // non-breaking spaces giving a small indent.
            label_2.setText(String.format("<html>&nbsp;%s: %s - &nbsp;%s</html>", Messages.getString("common.VERSION"),
                    VersionChecker.getInstance().getLocalVersion(),
                    VersionChecker.getInstance().getStatusMessage()));

            var lblNewLabel_1 = new JLabel("<html><a href=\"\">https://vendor.example</a></html>"); //$NON-NLS-1$
            // The link is plain HTML inside a label, so clicks reach openWebsite only through this
            // mouse listener.
            lblNewLabel_1.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent arg0) {
                    openWebsite();
                }
            });
            getContentPane().add(lblNewLabel_1, "cell 0 2 3 1,alignx left");

            var lblNewLabel_2 = new JLabel(Messages.getString("common.ACTIVATION_KEY")); //$NON-NLS-1$
            TextUtils.setBoldFont(lblNewLabel_2);
            getContentPane().add(lblNewLabel_2, "cell 0 3 3 1");

            var activationKey = AppState.getInstance().getActivationKey();
            var lblWsZ = new JLabel(activationKey);
            getContentPane().add(lblWsZ, "cell 0 4 3 1");

            var lblNewLabel_3 = new JLabel(Messages.getString("common.SUPPORT")); //$NON-NLS-1$
            TextUtils.setBoldFont(lblNewLabel_3);
            getContentPane().add(lblNewLabel_3, "cell 0 5");

            var lblSupportUntil = new JLabel(AppState.getInstance().getSupportInfo());
            getContentPane().add(lblSupportUntil, "cell 0 6 3 1");

            statisticsCheckBox = new JCheckBox(Messages.getString("DialogAbout.chckbxNewCheckBox.text")); //$NON-NLS-1$
            // Action events fire on user toggles, not on the programmatic setSelected further
            // down, so building the dialog never rewrites the preference.
            statisticsCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    saveStatisticsChoice();
                }
            });

            var lblNewLabel = new JLabel(Messages.getString("common.MISC")); //$NON-NLS-1$
            TextUtils.setBoldFont(lblNewLabel);
            getContentPane().add(lblNewLabel, "cell 0 7");
            getContentPane().add(statisticsCheckBox, "cell 0 8 3 1");

            // Escape anywhere in the focused window disposes the dialog, just like the Close
            // button and the window's close box.
            getRootPane().registerKeyboardAction(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent actionEvent) {
                            dispose();
                        }
                    },
                    KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    dispose();
                }
            });
            // The checkbox shows the inverse of the stored "disable_statistics" flag: a stored
            // true leaves it unchecked.
            if (Preferences.getInstance().getBoolean("disable_statistics")) {
                statisticsCheckBox.setSelected(false);
            } else {
                statisticsCheckBox.setSelected(true);
            }

            var lblNewLabel_4 = new JLabel();
            getContentPane().add(lblNewLabel_4, "cell 0 9 3 1,alignx left");
            // The server address is substituted into the format placeholder of the localized
            // template.
            lblNewLabel_4.setText(String.format(Messages.getString("DialogAbout.Listening"), ApiServer.getInstance().getAddress()));

            var btnUpdateKey = new JButton(Messages.getString("common.UPDATE_KEY")); //$NON-NLS-1$
            btnUpdateKey.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The dialog is gone before activate runs; an AppException from activation is
                    // reported through ErrorReporter rather than propagated.
                    dispose();
                    try {
                        AppState.getInstance().activate();
                    } catch (AppException e1) {
                        ErrorReporter.showException(e1);
                    }
                }
            });
            btnUpdateKey.setVerticalAlignment(SwingConstants.TOP);
            btnUpdateKey.setVisible(ProductFeature.Support.isAvailable());
            getContentPane().add(btnUpdateKey, "cell 0 10,growx,aligny top");

            var btnClose = new JButton(Messages.getString("common.CLOSE")); //$NON-NLS-1$
            btnClose.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
            getContentPane().add(btnClose, "cell 2 10,growx");
            // Making Close the default button lets Enter dismiss the dialog.
            getRootPane().setDefaultButton(btnClose);

            var btnSwitchToPro = new JButton(Messages.getString("DialogAbout.lBtnSwitchPro.text"));
            btnSwitchToPro.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    BrowserUtils.openUrl("https://vendor.example/download-pro");
                }
            });
            btnSwitchToPro.setVerticalAlignment(SwingConstants.TOP);
            getContentPane().add(btnSwitchToPro, "cell 1 10,growx");
            // Shown only when AppState reports that a switch to pro is possible.
            btnSwitchToPro.setVisible(AppState.getInstance().canSwitchToPro());
        }
        this.setCursor(Cursor.getDefaultCursor());
        // The screen centre is shifted by a fixed 200 left and 150 up rather than by the packed
        // size, so a centre of (960, 540) puts the top-left corner at (760, 390).
        Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        center.translate(-200, -150);
        pack();
        this.setLocation(center);
        // Blocks here until the dialog is disposed, because it is application modal.
        setVisible(true);
    }

    /**
     * Stores the inverse of the checkbox, so checked means statistics enabled, and writes the
     * preferences out on every toggle.
     */
    final void saveStatisticsChoice() {
        var exclude = !statisticsCheckBox.isSelected();
        Preferences.getInstance().setStatisticsDisabled(exclude);
        Preferences.getInstance().save();
    }

    /**
     * Static so it works without a dialog; it does nothing when the desktop or its browse action
     * is unsupported, and any failure from URI parsing or the launch goes to ErrorReporter.
     */
    public static void openWebsite() {
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI("https://vendor.example"));
            } catch (Exception e) {
                ErrorReporter.showException(e);
            }
        }
    }

}
