/*
 * Builds, fills and shows a modal about window entirely in its constructor. It shows the version
 * and update status, a clickable website link, the license and support HTML, and a statistics
 * check box tied to app preferences. It also shows the REST server's listening message and buttons
 * for updating the key, switching edition and closing. The dialog closes on Escape, the window
 * close button, Close, and Update key; Update key disposes first and then starts the manual
 * license update. The error handler receives only NetworkAccessLockedException; other license
 * errors go to UserDisplay.
 */
package com.lanreren.wizard.dialog;

import com.lanreren.app.AppPreferences;
import com.lanreren.app.ApplicationInfoImpl;
import com.lanreren.app.VersionChecker;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.error.UserDisplay;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.license.LicenseManager;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.rest.RestServer;
import com.lanreren.util.helpers.OsHelper;
import com.lanreren.util.lang.NetworkAccessLockedException;
import com.lanreren.wizard.FontUtil;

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
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class AboutDialog extends JDialog {

        /**
         * Receives NetworkAccessLockedException from updateLicense; no other exception type is
         * passed to it here.
         */
        private final Consumer<Throwable> errorHandler;
        /**
         * Kept as a field because saveStatisticsPreference reads its selection after construction.
         */
        private JCheckBox statisticsCheckBox;

        public AboutDialog(Consumer<Throwable> errorHandler) {
            this.errorHandler = errorHandler;
            setResizable(false);
            setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
            setModalityType(ModalityType.APPLICATION_MODAL);
            // The wait cursor stays on while the constructor queries version, license and server
            // data; it is reset just before the dialog is packed and shown.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            setTitle(ApplicationInfoImpl.runtimeGetApplicationName());
            setIconImage(Toolkit.getDefaultToolkit().getImage(AboutDialog.class.getResource("/icons/about-icon-16x16.png")));
            // Three columns and eleven rows (0..10). Rows 4, 6 and 9 use a 10px minimum for the
            // license, support and listening text. Row 10 holds Update key, Switch edition and
            // Close in columns 0, 1 and 2.
            getContentPane().setLayout(new MigLayout("", "[100px][100px][100]", "[25][][][25][10px:n][25][10px:n][25][][10px:n][]"));

            JLabel lRepItemNode_2 = new JLabel(I18N.of("DialogAbout.VersionInformation.text"));
            FontUtil.applyBold(lRepItemNode_2);
            getContentPane().add(lRepItemNode_2, "cell 0 0 3 1");

            JLabel lblWebsite = new JLabel("");
            this.getContentPane().add(lblWebsite, "cell 0 1 3 1,alignx left");
            // Combines the localized version label, the local version and the update status
            // message from VersionChecker into one HTML line.
            lblWebsite.setText(String.format("<html>&nbsp;%s: %s - &nbsp;%s</html>", I18N.of("common.VERSION"),
                    VersionChecker.getInstance().getLocalVersion(), VersionChecker.getInstance().getStatusMessage()));

            // The anchor has an empty href and only gives link styling; the click is handled by
            // the mouse listener below, not by HTML hyperlink handling.
            JLabel lblNewLabel_2 = new JLabel("<html><a href=\"\">https://www.vendor.example</a></html>");
            lblNewLabel_2.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    openWebsite();
                }
            });
            this.getContentPane().add(lblNewLabel_2, "cell 0 2 3 1,alignx left");

            JLabel lRepItemNode_5 = new JLabel(I18N.of("common.ACTIVATION_KEY"));
            FontUtil.applyBold(lRepItemNode_5);
            getContentPane().add(lRepItemNode_5, "cell 0 3 3 1");

            String licenseInformation = LicenseManager.instance().getHtmlLicenseInformation();

            JLabel lblLicense = new JLabel(licenseInformation);
            this.getContentPane().add(lblLicense, "cell 0 4 3 1");

            JLabel lblSupport = new JLabel(I18N.of("common.SUPPORT"));
            FontUtil.applyBold(lblSupport);
            getContentPane().add(lblSupport, "cell 0 5");

            JLabel lblSupport2 = new JLabel(LicenseManager.instance().getHtmlSupportInformation());
            this.getContentPane().add(lblSupport2, "cell 0 6 3 1");

            // Each user toggle is saved at once through saveStatisticsPreference; there is no
            // separate save when the dialog closes.
            statisticsCheckBox = new JCheckBox(I18N.of("DialogAbout.chckbxNewCheckBox.text"));
            statisticsCheckBox.addActionListener(new ActionListener() {
                private AboutDialog dialog = AboutDialog.this;

                @Override
                public void actionPerformed(ActionEvent e) {
                    dialog.saveStatisticsPreference();
                }
            });

            JLabel lblMisc = new JLabel(I18N.of("common.MISC"));
            FontUtil.applyBold(lblMisc);
            getContentPane().add(lblMisc, "cell 0 7");

            getContentPane().add(statisticsCheckBox, "cell 0 8 3 1");

            // Close Dialog once Escape is pressed
            getRootPane().registerKeyboardAction(new ActionListener() {
                        private AboutDialog dialog = AboutDialog.this;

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

            AppPreferences aPreferences = AppPreferences.getInstance();
            // The box shows the inverse of the stored flag: it is checked when disable_statistics
            // is false. Calling setSelected programmatically does not fire the ActionListener, so
            // this initial value does not trigger a save.
            statisticsCheckBox.setSelected(!aPreferences.getBoolean("disable_statistics"));

            JLabel listeningLabel = new JLabel();
            this.getContentPane().add(listeningLabel, "cell 0 9 3 1,alignx left");
            listeningLabel.setText(String.format(I18N.of("DialogAbout.Listening"), RestServer.singleton().getListeningMessage()));

            JButton btnUpdateKey = new JButton(I18N.of("common.UPDATE_KEY"));
            btnUpdateKey.addActionListener(new ActionListener() {
                private AboutDialog dialog = AboutDialog.this;

                @Override
                public void actionPerformed(ActionEvent e) {
                    dialog.updateLicense();
                }
            });
            btnUpdateKey.setVerticalAlignment(SwingConstants.TOP);
            // Shown only when the Support feature is allowed; the button is still added to the
            // layout either way.
            btnUpdateKey.setVisible(LanrerenFeature.Support.isAllowed());
            getContentPane().add(btnUpdateKey, "cell 0 10,growx,aligny top");
            JButton btnClose = new JButton(I18N.of("common.CLOSE"));
            btnClose.addActionListener(new ActionListener() {
                private AboutDialog dialog = AboutDialog.this;

                @Override
                public void actionPerformed(ActionEvent e) {
                    dialog.dispose();
                }
            });

            getContentPane().add(btnClose, "cell 2 10,growx");
            // Makes Enter trigger Close, so Enter disposes the dialog.
            getRootPane().setDefaultButton(btnClose);
            JButton btnSwitchProVersion = new JButton(I18N.of("DialogAbout.lBtnSwitchPro.text"));
            btnSwitchProVersion.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    OsHelper.openPage("https://www.vendor.example/download-pro");
                }
            });

            btnSwitchProVersion.setVerticalAlignment(SwingConstants.TOP);
            this.getContentPane().add(btnSwitchProVersion, "cell 1 10,growx");
            // Visibility is decided by LicenseManager; when hidden, column 1 of row 10 stays
            // empty.
            btnSwitchProVersion.setVisible(LicenseManager.instance().isSwitchProVisible());

            this.setCursor(Cursor.getDefaultCursor());
            // Set position of dialog
            Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            // Moves the top-left corner 200 px left and 150 px up from the screen center. The real
            // size comes from pack on the next line and is not used in this offset.
            centerPoint.translate(-200, -150);
            pack();
            setLocation(centerPoint);
            // Because the dialog is application-modal, this call blocks the constructor's caller
            // until the dialog is disposed.
            setVisible(true);
        }

        /**
         * Reads the check box state at the moment of the click and persists it immediately with
         * save().
         */
        private void saveStatisticsPreference() {
            boolean statisticsEnabled = statisticsCheckBox.isSelected();
            AppPreferences.getInstance().setStatisticsEnabled(statisticsEnabled);
            AppPreferences.getInstance().save();
        }

        private void updateLicense() {
            // The dialog is disposed before the update runs, so its license text is not refreshed
            // with the new key.
            this.dispose();
            try {
                LicenseManager.instance().hiManualUpdateLicense();
            } catch (NetworkAccessLockedException e) {
                errorHandler.accept(e);
            } catch (ReqException e) {
                UserDisplay.error(e);
            }
        }

        /**
         * Does nothing, with no message, when Desktop or its BROWSE action is unsupported; only
         * failures inside browse are reported.
         */
        public static void openWebsite() {
            Desktop desktop = null;

            if (Desktop.isDesktopSupported())
                desktop = Desktop.getDesktop();

            if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {

                try {
                    desktop.browse(new URI("https://www.vendor.example"));
                } catch (Exception e) {
                    UserDisplay.error(e);
                }
            }
        }


    }
