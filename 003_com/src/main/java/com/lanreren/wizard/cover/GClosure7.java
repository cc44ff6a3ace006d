/*
 * Runs the owner's saveFilters whenever the custom tag editor calls onComplete.
 */
package com.lanreren.wizard.cover;

import java.util.Objects;

final class GClosure7 implements CustomTagEditor.CustomTagCallback {
	private GuiFilterTab owner;
	GClosure7(GuiFilterTab owner) { Objects.requireNonNull(owner); this.owner = owner; }
	
	@Override
	public final void onComplete() {
		owner.saveFilters();
	}
}
