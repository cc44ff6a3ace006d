/*
 * Callback through which a tag list helper asks its owner to refresh.
 */
package com.lanreren.gui.tabs;

public interface Refreshable {

	void refresh();
	
}
