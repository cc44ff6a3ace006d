/*
 * Supports reordering within the tag list by drag and drop. The dragged data is a string holding
 * the source index. importData moves that tag to the drop index in both the owner's collection and
 * its list model.
 */
package com.lanreren.ui.cms;

import com.lanreren.project.file.PropertyDefinition2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JList;
import javax.swing.TransferHandler;

final class TagTransferHandler extends TransferHandler 
	{
		private AbstractListEditor owner;
		
		TagTransferHandler(AbstractListEditor abstractCustomTagListHelper) 
		{
			this.owner = abstractCustomTagListHelper;
		}

		@Override
		public final boolean canImport(TransferSupport support) 
		{
			// Only string data dropped onto a real insertion index is accepted.
			if (!support.isDataFlavorSupported(DataFlavor.stringFlavor) || !support.isDrop()) {
				return false;
			}
			JList.DropLocation dl = (JList.DropLocation) support.getDropLocation();
			if (dl.getIndex() == -1) 
			{
				return false;
			}
				
			return true;
		}
		@Override
		public final boolean importData(TransferSupport support) 
		{
			if (!canImport(support)) 
			{
				return false;
			}

			Transferable t = support.getTransferable();
			String indexString;
			try 
			{
				indexString = (String) t.getTransferData(DataFlavor.stringFlavor);
			} catch (Exception e) 
			{
				return false;
			}

			// The transferred data is the index of the dragged tag
			int index = Integer.parseInt(indexString);
			int insert = ((JList.DropLocation) support.getDropLocation()).getIndex();
			// The drop index counts positions before removal, so a downward move lands one lower:
			// moving index 1 to drop index 4 removes it first and reinserts it at 3, while moving
			// 4 to 1 reinserts it at 1.
			if (index != insert) {
				owner.getTags().move(index, insert);
				PropertyDefinition2 t1 = owner.tagModel.elementAt(index);
				owner.tagModel.removeElementAt(index);
				owner.tagModel.insertElementAt(t1, index < insert ? insert - 1
						: insert);
			}

			return true;
		}
	}
