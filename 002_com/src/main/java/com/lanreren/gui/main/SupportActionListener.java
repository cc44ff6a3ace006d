/*
 * Support menu handler: checks again whether the support feature is available, shows or hides the
 * menu item to match, and only when available calls CoverWizardHandler.checkAndRestart.
 */
package com.lanreren.gui.main;

import com.lanreren.licensing.ProductFeature;
import com.lanreren.gui.tabs.CoverWizardHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SupportActionListener implements ActionListener	
{
	private MainFrame owner;
	
	SupportActionListener(final MainFrame o)
	{
		this.owner = o;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.supportItem.setVisible(ProductFeature.Support.isAvailable());
		if (ProductFeature.Support.isAvailable() == true) {
			CoverWizardHandler.checkAndRestart();
		}
	}
}
