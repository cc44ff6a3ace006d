package com.lanreren.f.pageview;

/**
 * Has a single method, so a lambda or method reference can implement it.
 */
@FunctionalInterface
interface GuiUpdater {
	/**
	 * Update the GUI.
	 */
	public void updateGUI();
}
