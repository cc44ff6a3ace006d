/*
 * Delivers application events to listeners through one shared enum instance; each fire method
 * calls every registered listener once, in registration order.
 */
package com.lanreren.f.page;

import java.util.ArrayList;
import java.util.Iterator;

public enum PageEventBus {
	SINGLETON(0);
	
	private ArrayList<PageListener> listeners = new ArrayList<PageListener>();
	
	PageEventBus(int value) {
	}
	
	public final void fireEventWithSource(AppEvent event, PagePanel source) {
		// The live list is iterated, so registering a listener during dispatch makes the next step
		// throw ConcurrentModificationException.
		Iterator<PageListener> iterator = this.listeners.iterator();
		while(iterator.hasNext()){
			PageListener listener = iterator.next();
			listener.onEvent(event);
		}
	}
	
	public final void fireEvent(AppEvent event) {
		Iterator<PageListener> iterator = this.listeners.iterator();
		while(iterator.hasNext()){
			PageListener listener = iterator.next();
			listener.onEvent(event);
		}
	}
	
	/**
	 * There is no duplicate check, so a listener added twice receives each event twice.
	 */
	public final void addListener(PageListener listener) {
		this.listeners.add(listener);
	}
}
