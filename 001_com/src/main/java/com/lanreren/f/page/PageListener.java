/*
 * Callback that PageEventBus invokes once for each fired event.
 */
package com.lanreren.f.page;

public interface PageListener {
	
	public void onEvent(AppEvent event);
}
