/*
 * Menu rebuilt from the recent-files list in Preferences every time its state changes, for example
 * when it is opened. Choosing an entry passes that file to the wizard handler's openFile. A
 * trailing Clear entry empties the stored list.
 */
package com.lanreren.gui.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.lanreren.core.Preferences;
import com.lanreren.core.RecentFiles;
import com.lanreren.core.i18n.Messages;
import com.lanreren.gui.tabs.CoverWizardHandler;

@SuppressWarnings("serial")
public final class RecentFilesMenu extends JMenu {
	
	/**
	 * Recent files menu. The MRU list is loaded lazily when users clicks the top of the menu.
	 */
	RecentFilesMenu(final CoverWizardHandler handler) {
		super(Messages.getString("WizardCover.RECENT_FILES"));
		
		addChangeListener(new ChangeListener() {
			@Override public final void stateChanged(ChangeEvent e) {
				final RecentFilesMenu menu = RecentFilesMenu.this;
				final CoverWizardHandler wizard = handler;
				// Removes old items first so repeated state changes, which JMenu fires on both
				// selection and deselection, never pile up duplicate entries.
				menu.removeAll();
				RecentFiles mru = Preferences.getInstance().getHelper();
				for(String file : mru) {
					// Each entry captures its own File, so its action opens exactly the path it
					// shows.
					final File f = new File(file);
					String fp = RecentFiles.toDisplayPath(f);
					JMenuItem tmp = new JMenuItem(fp);
					tmp.addActionListener(new ActionListener() {
						@Override public final void actionPerformed(ActionEvent arg0) {
							wizard.openFile(f);
						
						}
					});
					menu.add(tmp);
				}

				JMenuItem clear = new JMenuItem(Messages.getString("common.CLEAR"));

				clear.addActionListener(new ActionListener() {
					@Override public final void actionPerformed(ActionEvent e) {
						// Empties the stored list only; the menu shows the change the next time it
						// is rebuilt.
						Preferences.getInstance().getHelper().clear();
					}
				});
				
				// A count above zero means at least one recent file was added. With none, Clear is
				// still shown but disabled.
				if(menu.getMenuComponentCount() > 0) {
					menu.addSeparator();
					menu.add(clear);
				} else {
					menu.add(clear);
					clear.setEnabled(false);
				}
				
				
			}
		});
	}
}
