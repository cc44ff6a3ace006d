/*
 * Starts move drags from the owner's tag list and carries the selected row index as plain text,
 * which TagListTransferHandler parses back on drop. The callbacks that report the drag's progress
 * are left empty.
 */
package com.lanreren.gui.tabs;

import com.lanreren.ui.cms.AbstractListEditor;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

public final class TagListDragSource implements DragGestureListener, DragSourceListener {
	
    /** A DragSource for initiating drags. */
    private DragSource dragSource;
 
    /** The owning helper whose tag list is dragged from. */
    private AbstractListEditor owner;
    
	public TagListDragSource(final AbstractListEditor tab) {
        owner = tab;
        dragSource = new DragSource();
        // The recognizer reacts only to move gestures on the list and reports them to
        // dragGestureRecognized.
        dragSource.createDefaultDragGestureRecognizer(tab.tagList, DnDConstants.ACTION_MOVE, this);
    }
    
	@Override
	public final void dragGestureRecognized(DragGestureEvent ev) {
        // With no row selected the carried text is "-1".
        final StringSelection text = new StringSelection(Integer.toString(owner.tagList.getSelectedIndex()));
	    dragSource.startDrag(ev, DragSource.DefaultCopyDrop, text, this);
	}

	@Override
	public final void dragEnter(DragSourceDragEvent dsde) {}

	@Override
	public final void dragExit(DragSourceEvent dse) {}

	@Override
	public final void dragOver(DragSourceDragEvent dsde) {}

	@Override
	public final void dragDropEnd(DragSourceDropEvent dsde) {}

	@Override
	public final void dropActionChanged(DragSourceDragEvent dsde) {}

	
}
