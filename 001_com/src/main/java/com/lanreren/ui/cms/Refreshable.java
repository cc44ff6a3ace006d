package com.lanreren.ui.cms;

/**
 * Notified when the state of a tag list editor changes.
 */
public interface Refreshable 
{
	/**
	 * Called from every updateButtons, so after each selection change, add, remove, edit and
	 * refresh.
	 */
	public void onChanged();
}
