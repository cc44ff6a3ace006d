/*
 * Keeps a menu of recently used files, rebuilt from the recent-files list in the application
 * preferences every time the menu's state changes. Each path becomes an item labelled with its
 * shortened form, and clicking it opens that file through the handler. A final Clear item empties
 * the stored list.
 */
package com.lanreren.f.pageview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.lanreren.app.AppPreferences;
import com.lanreren.app.RecentFiles;
import com.lanreren.core.messages.Messages;
import com.lanreren.ui.cms.CoverWizardHandler;

public final class RecentFilesMenu extends JMenu
{
	RecentFilesMenu(final CoverWizardHandler controller)
	{
		super(Messages.lookup("WizardCover.RECENT_FILES"));
		// A ChangeListener fires on selection and deselection alike, so the menu can be rebuilt
		// more than once per use; removeAll first keeps items from piling up.
		this.addChangeListener(new ChangeListener()
		{
			@Override
			public final void stateChanged(ChangeEvent e)
			{
				RecentFilesMenu menu = RecentFilesMenu.this;
				RecentFilesMenu menuTmp = menu;
				final CoverWizardHandler handler = controller;

				menu.removeAll();
				RecentFiles arrayList = AppPreferences.getInstance().getUsageStatistics();
				// one menu item per recently used file
				for (String f : arrayList)
				{
					// A fresh final File is made on each pass, so each item's listener opens its
					// own path.
					final File file = new File(f);
					JMenuItem item = new JMenuItem(RecentFiles.shortenPath(file));
					item.addActionListener(new ActionListener()
					{
						@Override
						public final void actionPerformed(ActionEvent actionevent)
						{
							handler.openFile(file);
						}
					});
					menuTmp.add(item);
				}
				// add the "Clear Recent Files" menu item
				JMenuItem clearItem = new JMenuItem(Messages.lookup("common.CLEAR"));
				clearItem.addActionListener(new ActionListener()
				{
					@Override
					public final void actionPerformed(ActionEvent actionevent)
					{
						// Clearing empties only the stored list; the items stay until the next
						// rebuild.
						AppPreferences.getInstance().getUsageStatistics().clearRecent();
					}
				});
				// with recently used files, a separator precedes the "Clear"
				// item; without any, the item is added disabled
				if (menuTmp.getMenuComponentCount() > 0)
				{
					menuTmp.addSeparator();
					menuTmp.add(clearItem);
				}
				else
				{
					menuTmp.add(clearItem);
					clearItem.setEnabled(false);
				}
			}
		});
	}
}
