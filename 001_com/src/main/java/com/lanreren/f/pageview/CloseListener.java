/*
 * Swing action that asks the owning frame's controller to quit, passing false to quit.
 */
package com.lanreren.f.pageview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener {
	private MainFrame owner;
	CloseListener(MainFrame owner){
		this.owner = owner;
	}
	@Override
	public final void actionPerformed(ActionEvent event) {
		owner.controller.quit(false);
	}
}
