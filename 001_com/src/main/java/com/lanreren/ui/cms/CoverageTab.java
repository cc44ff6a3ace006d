/*
 * Swing tab that edits the project's coverage markers and its version prefix and suffix, keeps a
 * preview summary line up to date, and hosts the coverage custom-tag list. The text fields push
 * their text into the project on each key release. Double-clicking a marker field opens the regex
 * editor and then replays a key release, so the result is stored by the same path as typing.
 * refresh pulls every value back from the project into the fields. onEvent rewrites the cover
 * definitions when the advanced-regexp option flips. Both directions read and write the project
 * returned by getOwner.
 */
package com.lanreren.ui.cms;

import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.dialogs.RegexEditorDialog;
import com.lanreren.f.page.AppEvent;
import com.lanreren.f.page.PageEventBus;
import com.lanreren.f.page.PageListener;
import com.lanreren.f.pageview.CoveragePagePanel;
import com.lanreren.util.matchers.GlobUtils;
import com.lanreren.util.project.PropertyDefinition;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

public final class CoverageTab extends CoveragePagePanel
      implements PageListener, KeyListener
{
   
   /**
    * Registers with the global page event bus and attaches listeners to the fields inherited from
    * CoveragePagePanel. The coverage list helper is built last, and its change callback
    * regenerates the preview and marks the page modified.
    */
   public CoverageTab(ReqProject szap)
   {
      super(szap);
      PageEventBus.SINGLETON.addListener(this);
      beginCoverField.addKeyListener(this);
      beginCoverField.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            // The regex editor opens in advanced mode only when the project option is set. A true
            // result means the field text was replaced, and the synthetic key event makes
            // keyReleased store it.
            if (e.getClickCount() == 2
                  && RegexEditorDialog.editRegex(beginCoverField,
                        getOwner().getBoolean2(StandardProperties.optionAdvRegexp)))
            {
               keyReleased(new KeyEvent(beginCoverField, 0, 0L, 0,
                     0, '\0'));
            }
         }
      });

      endCoverField.addKeyListener(this);
      endCoverField.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() == 2
                     && RegexEditorDialog.editRegex(endCoverField, getOwner()
                           .getBoolean2(StandardProperties.optionAdvRegexp)))
            {
               keyReleased(new KeyEvent(endCoverField, 0, 0L, 0, 0,
                     '\0'));
            }
         }
      });

      partialField.addKeyListener(this);
      partialField.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            // The partial, uncovered and n/a fields always open the editor with the advanced flag
            // off, whatever the project option says.
            if (e.getClickCount() == 2
                  && RegexEditorDialog.editRegex(partialField, false))
            {
               keyReleased(new KeyEvent(partialField, 0, 0L,
                     0, 0, '\0'));
            }
         }
      });

      uncoveredField.addKeyListener(this);
      uncoveredField.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() == 2
                     && RegexEditorDialog.editRegex(uncoveredField, false))
            {
               keyReleased(new KeyEvent(uncoveredField, 0, 0L, 0,
                     0, '\0'));
            }
         }
      });

      naField.addKeyListener(this);
      naField.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() == 2
                  && RegexEditorDialog.editRegex(naField, false))
            {
               keyReleased(new KeyEvent(naField, 0, 0L, 0, 0,
                     '\0'));
            }
         }
      });

      // The version prefix and suffix fields react only to typing; they have no double-click
      // editor.
      endVersionField.addKeyListener(this);
      beginVersionField.addKeyListener(this);

      coverageHelper = new CoverageModel(
            this,
            new Refreshable() { @Override public void onChanged()
            { refreshCoverageText(); } },
            customTagList, deleteButton, editButton, addButton,
            customTagsLabel);
   }
   
   /**
    * Called after edits, so, unlike refresh, it also moves the caret to the top and fires the
    * modified notification.
    */
   void refreshCoverageText()
   {
      previewArea.setText(ReportFormatter.buildSummaryLine(getOwner()));
      previewArea.setCaretPosition(0);
      fireModified();
   }

   @Override
   public void keyPressed(KeyEvent arg0)
   {
   }

   @Override
   public void keyReleased(KeyEvent event)
   {
      // We will fire modified event only if the text really changed.
      boolean someTextChanged = false;

      // Each field maps to exactly one StandardProperties key. A source that matches none of them
      // leaves someTextChanged false. The synthetic events from the double-click handlers take the
      // same mapping as real typing.
      if (event.getSource() == beginCoverField)
      {
         someTextChanged = getOwner().setString(StandardProperties.beginCover,
                  ((JTextField) event.getSource()).getText());
      }

      else if (event.getSource() == endCoverField)
      {
         someTextChanged = getOwner().setString(StandardProperties.endCover,
                  ((JTextField) event.getSource()).getText());
      }

      else if (event.getSource() == partialField)
      {
         someTextChanged = getOwner().setString(StandardProperties.partialCover,
                  ((JTextField) event.getSource()).getText());
      }

      else if (event.getSource() == uncoveredField)
      {
         someTextChanged = getOwner().setString(StandardProperties.uncovered,
                  ((JTextField) event.getSource()).getText());
      }

      else if (event.getSource() == naField)
      {
         someTextChanged = getOwner().setString(StandardProperties.naCovered,
                  ((JTextField) event.getSource()).getText());
      }

      else if (event.getSource() == beginVersionField)
      {
         someTextChanged = getOwner().setString(StandardProperties.versionCovPrefix,
                  ((JTextField) event.getSource()).getText());
      }

      else if (event.getSource() == endVersionField)
      {
         someTextChanged = getOwner().setString(StandardProperties.versionCovSuffix,
                  ((JTextField) event.getSource()).getText());
      }

      // Both the preview refresh and the modified notification depend on the boolean that
      // setString returned.
      if (someTextChanged)
      {
         refreshCoverageText();
      }
   }

   @Override
   public void keyTyped(KeyEvent arg0)
   {
   }

   @Override
   public void refresh()
   {
      // The advanced flag decides the background value of the begin and end cover fields only. The
      // partial, uncovered and n/a fields always get the value used in the non-advanced case.
      final boolean advancedRegexp = getOwner().getBoolean2(StandardProperties.optionAdvRegexp);

      // Orange background for advanced regexps, light blue otherwise
      beginCoverField.setText(getOwner()
               .getString2(StandardProperties.beginCover));
      beginCoverField.setBackground(new Color(advancedRegexp 
            ? 16753920 : 10079487));
      endCoverField
            .setText(getOwner().getString2(StandardProperties.endCover));
      endCoverField.setBackground(new Color(advancedRegexp 
            ? 16753920 : 10079487));
      partialField.setText(getOwner().getString2(StandardProperties.partialCover));
      partialField.setBackground(new Color(10079487));

      uncoveredField.setText(getOwner().getString2(StandardProperties.uncovered));
      uncoveredField.setBackground(new Color(10079487));
      naField.setText(getOwner().getString2(StandardProperties.naCovered));
      naField.setBackground(new Color(10079487));
      beginVersionField.setText(getOwner().getString2(StandardProperties.versionCovPrefix));
      endVersionField.setText(getOwner().getString2(StandardProperties.versionCovSuffix));
      // The preview is regenerated here without fireModified, so reloading values does not mark
      // the page as changed.
      previewArea.setText(ReportFormatter.buildSummaryLine(getOwner()));
      // The custom-tag list is reloaded along with the fields.
      coverageHelper.refresh();
   }

   @Override
   public String getKind()
   {
      // The kind is a fixed HTML page name.
      return "gui_coverage_tab.html";
   }

   @Override
   public void onEvent(AppEvent event)
   {
      // Any AppEvent not listed in the cases below throws IllegalArgumentException, so a new event
      // constant must be added to one of these cases.
      switch (event)
      {
         case ON_CHANGE_ADVANCED_REGEXP:

            final boolean advancedRegexp = getOwner()
                  .getBoolean2(StandardProperties.optionAdvRegexp);

            // Every cover definition is converted. Turning the option on passes each stored glob
            // through GlobUtils.globToRegex. Turning it off discards the current regex values and
            // restores each definition's default, because regex text is not converted back into a
            // glob.
            for (PropertyDefinition pd : StandardProperties.getCoverDefinitions())
            {
               if (advancedRegexp)
               {
                  // Converting from glob to regexp
                  String globValue = getOwner().getString2(pd);
                  String regexpValue = GlobUtils.globToRegex(globValue);
                  getOwner().setString(pd, regexpValue);
               }

               else
               {
                  // Converting from regexp to glob. Reverting to glob defaults.
                  getOwner().setString(pd, pd.getDefaultValueString());
               }
            }

            // refresh then shows the rewritten values and the new field backgrounds.
            refresh();
            break;
      
         // These events need no action on this tab.
         case ON_LOAD:
         case ON_SAVE:
         case ON_OPTION_CHANGED:
         case ON_CHANGE_CONTROL_SETTINGS:
         case ON_PAGE_MODIFIED:
            break;
            
         default:
            throw new IllegalArgumentException();
      }
   }
}
