/*
 * Base for the application's tab pages. It holds the owning project, a title and a per-instance
 * serial, and lets subclasses broadcast modifications through PageEventBus.
 */
package com.lanreren.f.page;

import com.lanreren.app.ReqProject;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class PagePanel extends JPanel {
	private static long instanceCount = 0;
	/**
	 * Field initializers run before the constructor body, so serials count up from 0 in
	 * construction order.
	 */
	private final long serial = instanceCount++;
	private final String title;
	private final String description;
	public ReqProject owner;
	
	public final ReqProject getOwner() {
		return this.owner;
	}

	
	protected final void fireModified() {
		// fire app wide update with this event as the source of the update
		PageEventBus.SINGLETON.fireEventWithSource(AppEvent.ON_PAGE_MODIFIED, this);
	}
	
	public PagePanel(ReqProject owner, String title, String description) {
		this.title = title;
		this.description = description;
		this.owner = owner;
		
		setDoubleBuffered(true);		
    }
	
	public final String getTitle() {
		return this.title;
	}
	
	public abstract void refresh();
	
	/**
	 * For example, serial 3 with title Files gives "3 : Files".
	 */
	public final String toString() {
		return "" + this.serial + " : " + this.title;
	}

	public abstract String getKind();
}
