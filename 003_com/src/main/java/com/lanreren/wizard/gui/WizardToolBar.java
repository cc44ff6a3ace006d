/*
 * Builds the wizard's main toolbar, where each button forwards a click to the WizardCoverHandler.
 * In order, it holds open, save, viewer, one button per toolbar report, an optional network-lock
 * toggle, stop and help. Icons are read from the paths in IconConstants through WizardCover's
 * class. The save, viewer and stop buttons are kept in fields and exposed through getters so other
 * code can change their state. The open button and the report buttons are also collected in a list
 * that getButtons returns read-only.
 */
package com.lanreren.wizard.gui;

import com.lanreren.app.AppActions;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.report.common.ReportDescriptor;
import com.lanreren.tooltip.ReportTooltips;
import com.lanreren.util.helpers.ConnectionHelper;
import com.lanreren.wizard.cover.WizardCoverHandler;
import com.lanreren.wizard.framework.PageTabbedPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public final class WizardToolBar extends JToolBar {

    private JButton saveButton;
    private JButton viewerButton;
    private JButton stopButton;

    /**
     * Returned as Component, so callers get general component access without a cast.
     */
    public final Component getSaveButton() {
        return saveButton;
    }

    public final Component getViewerButton() {
        return viewerButton;
    }

    /**
     * The stop button starts disabled, so it stays unusable until some caller enables it, for
     * example through this getter.
     */
    public final AbstractButton getStopButton() {
        return stopButton;
    }

    public WizardToolBar(
            final WizardCoverHandler handler,
            final PageTabbedPane tabs,
            final List<ReportDescriptor> reports) {
        super();

        /*
         * Buttons
         */

        // Open/Save and Viewer
        JButton button;

        // The button variable is reused for the open, report and help buttons, none of which needs
        // a field of its own.
        button = new JButton(new ImageIcon(WizardCover.class.getResource(IconConstants.ICON_MENU_OPEN)));
        button.setToolTipText(I18N.of("common.OPEN")); //$NON-NLS-1$
        button.setBorderPainted(false);
        button.addActionListener(new ActionListener() {

                                     @Override
                                     public final void actionPerformed(final ActionEvent e) {
                                         handler.openFileDialog();
                                     }
                                 }

                                );
        add(button);
        // buttons is already initialised here even though it is declared after the constructor,
        // because field initialisers run before the constructor body.
        buttons.add(button);

        saveButton = new JButton(new ImageIcon(WizardCover.class.getResource(IconConstants.ICON_MENU_SAVE)));
        saveButton.setToolTipText(I18N.of("common.SAVE")); //$NON-NLS-1$
        saveButton.setBorderPainted(false);
        saveButton.addActionListener(new ActionListener() {

                                         @Override
                                         public final void actionPerformed(final ActionEvent e) {
                                             handler.save();
                                         }
                                     }

                                    );
        add(saveButton);

        final JSeparator separator = new JSeparator(JSeparator.VERTICAL);
        // Gives the vertical separator a fixed preferred size of 10 by 20 pixels as a gap between
        // button groups.
        separator.setPreferredSize(new Dimension(10, 20));
        add(separator);

        viewerButton = new JButton(new ImageIcon(WizardCover.class.getResource(IconConstants.ICON_PROJECT_VIEWER)));
        viewerButton.setToolTipText(I18N.of("viewer.open")); //$NON-NLS-1$
        viewerButton.setBorderPainted(false);
        viewerButton.addActionListener(new ActionListener() {

                                           @Override
                                           public final void actionPerformed(final ActionEvent e) {
                                               handler.openViewer();
                                           }
                                       }

                                      );
        add(viewerButton);

        // Reports
        for (final ReportDescriptor reportDesc : reports) {
            // Only descriptors flagged as toolbar reports get a button, added in the list's order;
            // each listener captures its own descriptor and runs it through the handler.
            if (reportDesc.isToolbarReport()) {
                button = new JButton(new ImageIcon(reportDesc.getIconUrl()));
                button.setToolTipText(ReportTooltips.getTooltip(reportDesc));
                button.setBorderPainted(false);
                button.addActionListener(
                        new ActionListener() {

                            @Override
                            public final void actionPerformed(final ActionEvent e) {
                                handler.runReport(reportDesc);
                            }
                        });
                add(button);
                buttons.add(button);
            }
        }

        // Web lock and stop
        JSeparator separator2 = new JSeparator(JSeparator.VERTICAL);
        separator2.setPreferredSize(new Dimension(10, 20));
        add(separator2);

        // The toggle is created only when the WebLock feature is allowed; otherwise the toolbar
        // has no network-lock control.
        if (LanrerenFeature.WebLock.isAllowed()) {
            JToggleButton webLockButton = new JToggleButton(new ImageIcon(WizardCover.class.getResource(IconConstants.ICON_NETWORK_LOCK_OPEN)));
            webLockButton.setSelectedIcon(new ImageIcon(WizardCover.class.getResource(IconConstants.ICON_NETWORK_LOCK_CLOSED)));
            // Starts from the current lock state so the icon and tooltip match it; selected shows
            // the closed-lock icon and tooltip.
            webLockButton.setSelected(ConnectionHelper.isNetworkLocked());
            webLockButton.setToolTipText(I18N.of(webLockButton.isSelected() ? "NetworkLock.TOOLTIP_CLOSED" : "NetworkLock.TOOLTIP_OPEN")); //$NON-NLS-1$ //$NON-NLS-2$
            webLockButton.setBorderPainted(false);
            webLockButton.setFocusPainted(false);
            webLockButton.addActionListener(new ActionListener() {
                @Override
                public final void actionPerformed(final ActionEvent e) {
                    // A JToggleButton has already flipped its selection when this listener runs,
                    // so isSelected gives the new state, which is passed to the handler and
                    // mirrored in the tooltip.
                    boolean locked = webLockButton.isSelected();
                    handler.setNetworkLock(locked);
                    webLockButton.setToolTipText(I18N.of(locked ? "NetworkLock.TOOLTIP_CLOSED" : "NetworkLock.TOOLTIP_OPEN")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            });
            add(webLockButton);
        }

        stopButton = new JButton(new ImageIcon(WizardCover.class.getResource(IconConstants.ICON_STOP_ACTIVE)));
        // The inactive icon shows while the button is disabled, which is its initial state.
        stopButton.setDisabledIcon(new ImageIcon(WizardCover.class.getResource(IconConstants.ICON_STOP_INACTIVE)));
        stopButton.setToolTipText(I18N.of("Processing.Stop.Tooltip")); //$NON-NLS-1$
        stopButton.setBorderPainted(false);
        stopButton.setEnabled(false);
        stopButton.addActionListener(new ActionListener() {

                                         @Override
                                         public final void actionPerformed(final ActionEvent e) {
                                             handler.requestInterruption();
                                         }
                                     }

                                    );
        add(stopButton);

        // Help
        button = new JButton(new ImageIcon(WizardCover.class.getResource(IconConstants.ICON_MENU_HELP)));
        button.setToolTipText(I18N.of("common.HELP")); //$NON-NLS-1$
        button.setBorderPainted(false);
        button.addActionListener(new ActionListener() {

                                     @Override
                                     public final void actionPerformed(final ActionEvent e) {
                                         // The selected page is read at click time, so help opens
                                         // for the page showing when the button is clicked, not
                                         // the one showing when the toolbar was built.
                                         AppActions.openHelpPage(tabs.getSelectedPageDescription());
                                     }
                                 }

                                );
        add(button);

        /*
         * Layout
         */
        add(Box.createHorizontalGlue());
    }

    /**
     * Holds only the open button and the toolbar report buttons; save, viewer, network lock, stop
     * and help are not added to it.
     */
    private ArrayList<AbstractButton> buttons = new ArrayList<>();

    @SuppressWarnings("null")
    public final List<AbstractButton> getButtons() {
        // Returns a read-only view over the live list, so callers cannot add or remove entries but
        // still see the same buttons.
        return Collections.unmodifiableList(buttons);
    }

}
