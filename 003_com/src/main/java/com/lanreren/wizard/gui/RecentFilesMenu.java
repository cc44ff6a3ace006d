/*
 * Builds the recent-files menu, which rebuilds its items from the application preferences each
 * time the menu's state changes. Each entry shows a shortened path and, when chosen, hands the
 * full file to the wizard cover handler to load. A trailing clear item empties the stored list.
 */
package com.lanreren.wizard.gui;

import com.lanreren.app.AppPreferences;
import com.lanreren.app.RecentFiles;
import com.lanreren.app.i18n.I18N;
import com.lanreren.wizard.cover.WizardCoverHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class RecentFilesMenu extends JMenu {

    /**
     * The handler is captured by each entry's listener and used only when that entry is clicked.
     */
    RecentFilesMenu(final WizardCoverHandler handler) {
        super(I18N.of("WizardCover.RECENT_FILES")); //$NON-NLS-1$
        addChangeListener(new ChangeListener() {

                              @Override
                              public final void stateChanged(final ChangeEvent e) {
                                  final RecentFilesMenu menu = RecentFilesMenu.this;

                                  // Rebuilding from scratch on every change keeps the menu in step
                                  // with the preferences without tracking additions or removals;
                                  // without removeAll, entries would pile up on each change.
                                  menu.removeAll();

                                  for (final String fileName : AppPreferences.getInstance().getRecentFiles()) {
                                      // file is a final local created in each iteration, so each
                                      // item's listener loads its own file rather than the last
                                      // one in the loop.
                                      final File file = new File(fileName);

                                      JMenuItem item = new JMenuItem(RecentFiles.shortenPath(file));
                                      item.addActionListener(new ActionListener() {

                                                                 @Override
                                                                 public final void actionPerformed(final ActionEvent e) {
                                                                     handler.loadProject(file);
                                                                 }
                                                             }

                                                            );

                                      menu.add(item);
                                  }

                                  JMenuItem item = new JMenuItem(I18N.of("common.CLEAR")); //$NON-NLS-1$
                                  item.addActionListener(new ActionListener() {

                                                             @Override
                                                             public final void actionPerformed(final ActionEvent e) {
                                                                 // Only the stored list is cleared; the items already
                                                                 // shown stay until the listener rebuilds the menu on
                                                                 // its next state change.
                                                                 AppPreferences.getInstance().getRecentFiles().clearRecent();
                                                             }
                                                         }

                                                        );

                                  // At this point the count equals the number of file entries.
                                  // With one or more files, a separator goes before the clear
                                  // item. With none, the menu shows only the clear item, disabled,
                                  // because there is nothing to clear.
                                  if (menu.getMenuComponentCount() > 0) {
                                      menu.addSeparator();
                                      menu.add(item);
                                  } else {
                                      menu.add(item);
                                      item.setEnabled(false);
                                  }
                              }
                          }

                         );

    }

}
