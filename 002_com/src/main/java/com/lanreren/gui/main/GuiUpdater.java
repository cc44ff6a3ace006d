package com.lanreren.gui.main;

/**
 * Add a listener on which a task can be detected as done.
 *
 */
@FunctionalInterface
interface GuiUpdater {

	/**
	 * Update of the interface after a task is done;
	 */
	void updateGUI();

}
