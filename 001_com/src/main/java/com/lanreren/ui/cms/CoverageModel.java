/*
 * Feeds the shared list editor used by the coverage tab. The tags it edits are the cover-tag
 * container of the project reached through the owning CoverageTab, and the rule kind it reports is
 * always CoverageKind.COVERAGE. The list, button and label wiring is left to AbstractListEditor.
 */
package com.lanreren.ui.cms;

import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.persistence.CoverageKind;
import com.lanreren.util.project.ObjectContainer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;

public final class CoverageModel extends AbstractListEditor
{
   private CoverageTab owner;
   
   CoverageModel(
         CoverageTab owner,
         Refreshable refreshable, 
         JList<PropertyDefinition2> list, 
         JButton delete, 
         JButton edit, 
         JButton add, 
         JLabel label)
   {
      super(refreshable, list, delete, edit, add, label);
      this.owner = owner;
   }
   
   @Override
   public ObjectContainer<PropertyDefinition2> getTags()
   {
      return owner.getOwner().getCoverTags();
   }

   @Override
   public CoverageKind getTagRules()
   {
      return CoverageKind.COVERAGE;
   }
}
