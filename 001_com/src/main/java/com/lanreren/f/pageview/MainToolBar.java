/*
 * Builds the main Swing toolbar in a fixed order: an open button, a save button, a spacer, the
 * report buttons allowed by AppGuiConfig, another spacer and a help button. Each button hands its
 * click to the CoverWizardHandler, except help, which opens the help page for the tab selected in
 * the PageTabbedPane at the moment of the click. Visibility is read once in the constructor, so
 * hiding a report afterwards does not change an existing toolbar. The open button and the report
 * buttons are also recorded in a list that callers get read-only through getButtons, while save is
 * exposed on its own.
 */
package com.lanreren.f.pageview;

import com.lanreren.app.DesktopHelper;
import com.lanreren.core.messages.Messages;
import com.lanreren.runner.CoverXlsRunnable;
import com.lanreren.runner.PdfRunnable;
import com.lanreren.runner.RunReportRunnable;
import com.lanreren.data.appapi.ApplicationGuiConf.REPORTS;
import com.lanreren.ui.cms.CoverWizardHandler;
import com.lanreren.f.page.PageTabbedPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public final class MainToolBar extends JToolBar
{
	/**
	 * Set in the constructor, so getSaveButton returns a non-null component once construction
	 * finishes.
	 */
	private JButton saveButton;
	/**
	 * Filled only during construction; save and help are left out of it.
	 */
	private ArrayList<AbstractButton> buttons = new ArrayList<AbstractButton>();

	public final Component getSaveButton()
	{
		return this.saveButton;
	}

	/**
	 * guiConfig, controller and helpTabbedPane are needed by the constructor and by the click
	 * handlers, which capture the last two and call them on every click.
	 */
	public MainToolBar(AppGuiConfig guiConfig, final CoverWizardHandler controller,
			final PageTabbedPane helpTabbedPane)
	{
		super();

		// create "open file" button
		JButton openButton = new JButton(new ImageIcon(MainFrame.class.getResource("/icons/load-icon-16x16.png")));
		openButton.setToolTipText(Messages.lookup("common.OPEN"));
		openButton.setBorderPainted(false);
		openButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				controller.chooseAndOpen();
			}
		});
		this.add(openButton);
		this.buttons.add(openButton);

		// create "save" button (not part of the returned button list)
		this.saveButton = new JButton(new ImageIcon(MainFrame.class.getResource("/icons/save-icon-16x16.png")));
		this.saveButton.setToolTipText(Messages.lookup("common.SAVE"));
		this.saveButton.setBorderPainted(false);
		this.saveButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				controller.save();
			}
		});
		this.add(this.saveButton);

		// create white space
		this.addSeparator(new Dimension(15, 1));

		// create buttons for reports
		if (guiConfig.isVisible(REPORTS.coverage))
		{
			JButton coverageButton = new JButton(new ImageIcon(MainFrame.class.getResource("/icons/report-xls-icon-16x16.png")));
			coverageButton.setToolTipText(Messages.lookup("WizardCover.MENU_COVERAGETAB"));
			coverageButton.setBorderPainted(false);
			coverageButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					// A new runnable is built on every click and handed to the controller to run.
					controller.runTask(new CoverXlsRunnable());
				}
			});
			this.add(coverageButton);
			this.buttons.add(coverageButton);
		}
		if (guiConfig.isVisible(REPORTS.verif))
		{
			JButton verifButton = new JButton(new ImageIcon(MainFrame.class.getResource("/icons/matrice-icon-16x16.png")));
			verifButton.setToolTipText(Messages.lookup("WizardCover.MENU_EXTRACT"));
			verifButton.setBorderPainted(false);
			verifButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// The verification report goes through controller.verifyReport directly rather
					// than through runTask.
					controller.verifyReport();
				}
			});
			this.add(verifButton);
			this.buttons.add(verifButton);
		}
		// The AppGuiConfig constructor never hides pdf or text, so these buttons appear unless a
		// hide(REPORTS) call is made before this toolbar is built.
		if (guiConfig.isVisible(REPORTS.pdf))
		{
			JButton pdfButton = new JButton(new ImageIcon(MainFrame.class.getResource("/icons/report-pdf-icon-16x16.png")));
			pdfButton.setToolTipText(Messages.lookup("WizardCover.MENU_COVERAGE_ANALYSIS"));
			pdfButton.setBorderPainted(false);
			pdfButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					controller.runTask(new PdfRunnable());
				}
			});
			this.add(pdfButton);
			this.buttons.add(pdfButton);
		}
		if (guiConfig.isVisible(REPORTS.text))
		{
			JButton textButton = new JButton(new ImageIcon(MainFrame.class.getResource("/icons/txt-icon-16x16.png")));
			textButton.setToolTipText(Messages.lookup("WizardCover.mMntTxtReport.text"));
			textButton.setBorderPainted(false);
			textButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent arg0)
				{
					controller.runTask(new RunReportRunnable());
				}
			});
			this.add(textButton);
			this.buttons.add(textButton);
		}
		// create button for help
		this.addSeparator(new Dimension(15, 1));
		JButton helpButton = new JButton(new ImageIcon(MainFrame.class.getResource("/icons/help-icon-16x16.png")));
		helpButton.setToolTipText(Messages.lookup("common.HELP"));
		helpButton.setBorderPainted(false);
		helpButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// The kind is read when the button is clicked, so help follows whichever tab is
				// current.
				DesktopHelper.openHelpPage(helpTabbedPane.getSelectedKind());
			}
		});
		this.add(helpButton);
	}

	public final List<AbstractButton> getButtons()
	{
		// Returns a read-only view of the recorded buttons; callers can change the buttons
		// themselves but cannot add or remove entries.
		return Collections.unmodifiableList(this.buttons);
	}
}
