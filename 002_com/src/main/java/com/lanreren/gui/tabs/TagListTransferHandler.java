/*
 * Accepts drops of a row index onto the tag list and moves that tag to the drop position in both
 * the tag container and the list model. Data that is not a string, not a drop, or not an integer
 * is refused.
 */
package com.lanreren.gui.tabs;

import com.lanreren.persistence.Requirement2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JList;
import javax.swing.TransferHandler;

final class TagListTransferHandler extends TransferHandler {
	
	private AbstractCustomTagListHelper owner;
	
	TagListTransferHandler(final AbstractCustomTagListHelper tab) {
        super();
        this.owner = tab;
    }
    
	
	@Override
    public final boolean canImport(final TransferSupport support) {
        
        if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }
            
        // Only real drops are accepted, so pasting is refused; a drop index of -1 means there is
        // no insertion point.
        if (!support.isDrop()) {
            return false;
        }
        
        final JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
        
        if (dl.getIndex() == -1) {
            return false;
        }
        
        return true;
    }
    
	@Override
    public final boolean importData(final TransferSupport support) {
        
        if (!canImport(support)) {
            return false;
        }
        
        final Transferable  trans = support.getTransferable();
        String indexString;
        
        try { 
            indexString = (String) trans.getTransferData(DataFlavor.stringFlavor);
        }
        catch (Exception e) {
            return false;
        }
        
        final int index;
        try {
            index = Integer.parseInt(indexString);
        }
        catch (NumberFormatException e) {
            // dropped text that does not come from the tag list
            return false;
        }
        final JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
        int dropTargetIndex = dl.getIndex();
        
        // Dropping onto the dragged row's own index changes nothing. Removing the element first
        // shifts later rows up, so for [A,B,C,D], dragging index 1 onto drop index 3 removes B,
        // lowers the target to 2 and yields [A,C,B,D].
        if (index != dropTargetIndex) {
               
        	owner.getTags().move(index, dropTargetIndex);
        	
        	final Requirement2 element = (Requirement2)owner.model.elementAt(index);
        	owner.model.removeElementAt(index);
            
            
            if (index < dropTargetIndex) {
            	dropTargetIndex--;
            }
            
            owner.model.insertElementAt(element, dropTargetIndex);

        }    
        return true;
    }
}
