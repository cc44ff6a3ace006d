/*
 * Builds and shows a modal about window from its own constructor. It fills an eleven-row,
 * three-column MigLayout grid with the version status, license and support text from
 * LicenseManager, a statistics opt-in checkbox and the REST server description, then packs,
 * positions and shows itself. Because the dialog is application-modal, the constructor returns
 * only after the window is disposed by Escape, the close box, Close or Update key. The checkbox
 * writes to AppPreferences as soon as it is toggled, and openWebsite is static so other code can
 * call it without creating the dialog.
 */
package com.lanreren.dialogs;

import com.lanreren.app.AppInfo;
import com.lanreren.app.AppPreferences;
import com.lanreren.app.VersionChecker;
import com.lanreren.rest.RestServer;
import com.lanreren.core.feature.Feature;
import com.lanreren.core.feature.LicenseManager;
import com.lanreren.core.messages.Messages;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorReporter;
import com.lanreren.ui.ComponentStyler;
import com.lanreren.util.helpers.OsHelper;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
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
 * About dialog
 */
public class AboutDialog extends JDialog {

    /**
     * Kept as a field because saveStatisticsPreference reads it after construction; a ticked box
     * means statistics are enabled, which is the inverse of the stored flag.
     */
    private JCheckBox statisticsCheckBox;

    @SuppressWarnings("serial")
    public AboutDialog() {
        setResizable(false);
        // The dialog is excluded from blocking by other application-modal windows, while it still
        // blocks the rest of the application itself.
        setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
        setModalityType(ModalityType.APPLICATION_MODAL);
        // A wait cursor shows while the labels below are filled from the singletons; it is reset
        // to the default just before the dialog appears.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setTitle(AppInfo.getName());
        setIconImage(Toolkit.getDefaultToolkit().getImage(AboutDialog.class.getResource("/icons/about-icon-16x16.png")));
        // Three 100-pixel columns and eleven rows; a constraint such as cell 0 0 3 1 means column
        // 0, row 0, spanning three columns and one row, and rows 4, 6 and 9 have a 10-pixel
        // minimum.
        getContentPane().setLayout(new MigLayout("",
                "[100px][100px][100]",
                "[25][][][25][10px:n][25][10px:n][25][][10px:n][]"));

        JLabel lblVersionInformationTitle = new JLabel(Messages.lookup("DialogAbout.VersionInformation.text"));
        ComponentStyler.style(lblVersionInformationTitle);
        getContentPane().add(lblVersionInformationTitle, "cell 0 0 3 1");

        JLabel lblVersion = new JLabel("");
        getContentPane().add(lblVersion, "cell 0 1 3 1,alignx left");
        // The version and the status both come from the same VersionChecker singleton, and
        // non-breaking spaces indent them inside the HTML label.
        lblVersion.setText(String.format("<html>&nbsp;%s: %s - &nbsp;%s</html>",
                Messages.lookup("common.VERSION"), VersionChecker.getInstance().getLocalVersion(),
                VersionChecker.getInstance().getStatusMessage()));

        JLabel lblWebsite = new JLabel("<html><a href=\"\">https://vendor.example</a></html>");
        // A click anywhere on the label opens the site through openWebsite, because a JLabel does
        // not follow the anchor markup itself.
        lblWebsite.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(final MouseEvent e) {
                openWebsite();
            }
        });
        getContentPane().add(lblWebsite, "cell 0 2 3 1,alignx left");

        JLabel lblKeyTitle = new JLabel(Messages.lookup("common.ACTIVATION_KEY"));
        ComponentStyler.style(lblKeyTitle);
        getContentPane().add(lblKeyTitle, "cell 0 3 3 1");

        String activationInfo = LicenseManager.getInstance().getInfoHtml();
        JLabel activationInfoLabel = new JLabel(activationInfo);
        getContentPane().add(activationInfoLabel, "cell 0 4 3 1");

        JLabel lblSupport = new JLabel(Messages.lookup("common.SUPPORT"));
        ComponentStyler.style(lblSupport);
        getContentPane().add(lblSupport, "cell 0 5");

        JLabel supportInfoLabel = new JLabel(LicenseManager.getInstance().getVersionHtml());
        getContentPane().add(supportInfoLabel, "cell 0 6 3 1");

        statisticsCheckBox = new JCheckBox(Messages.lookup("DialogAbout.chckbxNewCheckBox.text")); //$NON-NLS-1$
        // Each toggle is saved at once, with no confirm step, so closing the dialog cannot lose a
        // change.
        statisticsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                saveStatisticsPreference();
            }
        });

        JLabel lblMisc = new JLabel(Messages.lookup("common.MISC"));
        ComponentStyler.style(lblMisc);
        getContentPane().add(lblMisc, "cell 0 7");
        getContentPane().add(statisticsCheckBox, "cell 0 8 3 1");

        // Escape disposes the dialog from anywhere in the window, the same as the Close button.
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                dispose();
            }
        });

        AppPreferences preferences = AppPreferences.getInstance();
        // The preference stores the opposite sense, so a false disable_statistics shows the box
        // ticked; setSelected fires no action event, so this first sync does not trigger a save.
        statisticsCheckBox.setSelected(!preferences.getBoolean("disable_statistics"));

        {
            JLabel lblListeningOn = new JLabel();
            getContentPane().add(lblListeningOn, "cell 0 9 3 1,alignx left");
            // The localized pattern is formatted with RestServer's description of where it is
            // listening.
            lblListeningOn.setText(String.format(Messages.lookup("DialogAbout.Listening"), RestServer.getInstance().describe()));
        }

        JButton btnEnterKey;
        btnEnterKey = new JButton(Messages.lookup("common.UPDATE_KEY"));
        btnEnterKey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is disposed before key entry starts, so the modal about window is
                // already gone when the license flow runs; failures go to ErrorReporter instead of
                // propagating.
                dispose();
                try {
                    LicenseManager.getInstance().enterLicenseKey();
                } catch (AppException e1) {
                    ErrorReporter.report(e1);
                }
            }
        });
        btnEnterKey.setVerticalAlignment(SwingConstants.TOP);
        // The button is shown only when the Support feature is available; otherwise column 0 of
        // row 10 stays empty.
        btnEnterKey.setVisible(Feature.Support.isAvailable());
        getContentPane().add(btnEnterKey, "cell 0 10,growx,aligny top");

        JButton btnClose = new JButton(Messages.lookup("common.CLOSE"));
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        getContentPane().add(btnClose, "cell 2 10,growx");
        // Pressing Enter triggers Close.
        getRootPane().setDefaultButton(btnClose);
        
        JButton btnSwitchToPro;
        btnSwitchToPro = new JButton(Messages.lookup("DialogAbout.lBtnSwitchPro.text"));
        btnSwitchToPro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OsHelper.openPage("https://vendor.example/download-pro");
            }
        });
        btnSwitchToPro.setVerticalAlignment(SwingConstants.TOP);
        getContentPane().add(btnSwitchToPro, "cell 1 10,growx");
        // Shown only for the free license, in the middle column between the other two buttons.
        btnSwitchToPro.setVisible(LicenseManager.getInstance().isFree());
        
        setCursor(Cursor.getDefaultCursor());
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Point centerPoint = ge.getCenterPoint();
        // Moves the top-left corner 200 pixels left and 150 up from the screen centre, so a window
        // about 400 by 300 pixels appears centred.
        centerPoint.translate(-200, -150);
        pack();
        setLocation(centerPoint);
        // This call blocks until the modal dialog is disposed.
        setVisible(true);
    }

    /**
     * Called from the checkbox listener; it inverts the selection into setStatisticsDisabled and
     * saves the preferences immediately.
     */
    final void saveStatisticsPreference() {
        boolean state = statisticsCheckBox.isSelected();
        AppPreferences.getInstance().setStatisticsDisabled(!state);
        AppPreferences.getInstance().save();
    }

    public static void openWebsite() {
        // Does nothing when the desktop API or browsing is unsupported; any failure, from the URI
        // or from the browser launch, goes to ErrorReporter.
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI("https://vendor.example"));
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

}
