/*
 * Edits the project's statement-syntax properties through a set of text fields and a custom tag
 * list, and shows a preview built from them. Every field sends key releases to keyReleased. That
 * method picks the matching property from the event source and stores the text. When the stored
 * value changes, updateStatementText rebuilds the preview and marks the page modified.
 * Double-clicking some fields opens a regex editor. A confirmed edit replays a synthetic key
 * release, so it follows the same store-and-preview path. configure reacts to the advanced-regexp
 * toggle by rewriting three pattern properties and calling refresh.
 */
package com.lanreren.gui.tabs;

import com.lanreren.analysis.Analysis;
import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReqProject;
import com.lanreren.core.RequirementFormatter;
import com.lanreren.core.i18n.Messages;
import com.lanreren.persistence.CoverageKind;
import com.lanreren.persistence.Requirement2;
import com.lanreren.dialogs.RegexEditorDialog;
import com.lanreren.gui.events.AnalysisSettings;
import com.lanreren.gui.events.EventBus;
import com.lanreren.gui.main.PageStatementPanel;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.regex.MatcherFactory;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

/**
 * <code>StatementTab</code> is for Statement Syntax settings.
 */
public final class StatementTab extends PageStatementPanel implements Analysis, ActionListener, KeyListener {

    /**
     * Custom tag list controller
     */
    private transient AbstractCustomTagListHelper listController;

    /**
     * Wires each field to this tab's key handler, adds double-click regex editing to five fields,
     * and builds the tag list helper; refresh is not called here.
     */
    public StatementTab(ReqProject p) {
        super(p);
        EventBus.SINGLETON.register(this);
        // Every field shares this listener, so keyReleased has to tell fields apart by the event
        // source.
        this.syntaxField.addKeyListener(this);
        this.syntaxField.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // The syntax, begin and end fields open the editor with the project's
                    // advanced-regexp flag; the end-text and deleted fields pass false.
                    final boolean edited = RegexEditorDialog.edit(syntaxField, getProject().getBooleanProperty(ProjectProperties.OPTION_ADVREGEXP));
                    if (edited) {
                        // The synthetic event carries only the field as its source, which is all
                        // keyReleased inspects, so an accepted dialog edit is stored exactly like
                        // typed text.
                        keyReleased(new KeyEvent(syntaxField, 0, 0, 0, 0, (char) 0));
                    }
                }
            }

        });
        this.beginStatField.addKeyListener(this);
        this.beginStatField.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2) {
                    final boolean edited = RegexEditorDialog.edit(beginStatField, project.getBooleanProperty(ProjectProperties.OPTION_ADVREGEXP));
                    if (edited) {
                        keyReleased(new KeyEvent(beginStatField, 0, 0, 0, 0, (char) 0));
                    }
                }
            }

        });
        this.endStatField.addKeyListener(this);
        this.endStatField.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2) {
                    final boolean edited = RegexEditorDialog.edit(endStatField, project.getBooleanProperty(ProjectProperties.OPTION_ADVREGEXP));
                    if (edited) {
                        keyReleased(new KeyEvent(endStatField, 0, 0, 0, 0, (char) 0));
                    }
                }
            }

        });
        this.endTextField.addKeyListener(this);
        this.endTextField.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2) {
                    final boolean edited = RegexEditorDialog.edit(endTextField, false);
                    if (edited) {
                        keyReleased(new KeyEvent(endTextField, 0, 0, 0, 0, (char) 0));
                    }
                }
            }

        });
        // The leaf, linked and version fields get key handling only, with no double-click editor.
        this.leafField.addKeyListener(this);
        this.linkedField.addKeyListener(this);
        this.versionField.addKeyListener(this);
        this.deletedField.addKeyListener(this);
        this.deletedField.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2) {
                    final boolean edited = RegexEditorDialog.edit(deletedField, false);
                    if (edited) {
                        keyReleased(new KeyEvent(deletedField, 0, 0, 0, 0, (char) 0));
                    }
                }
            }

        });

        // The Refreshable routes tag list changes to updateStatementText, so adding, editing or
        // deleting a tag rebuilds the preview and marks the page modified; the subclass supplies
        // the project's statement tags and the STATEMENT coverage kind.
        this.listController = new AbstractCustomTagListHelper(new Refreshable() {
            @Override
            public final void refresh() {
                updateStatementText();
            }
        }, this.customTagList, this.deleteButton, this.editButton, this.addButton, this.customTagsLabel) {
            @Override
            public final ObjectContainer<Requirement2> getTags() {
                return StatementTab.this.getProject().getStatTags();
            }

            @Override
            public final CoverageKind getDialogOptions() {
                return CoverageKind.STATEMENT;
            }
        };
    }

    @Override
    public final void refresh() {
        // Copies each stored property into its field, overwriting anything typed that was not yet
        // stored.
        this.beginStatField.setText(this.getProject().getStringProperty(ProjectProperties.BEGIN_STATEMENT));
        this.deletedField.setText(this.getProject().getStringProperty(ProjectProperties.DELETED));
        this.endStatField.setText(this.getProject().getStringProperty(ProjectProperties.END_STATEMENT));
        this.endTextField.setText(this.getProject().getStringProperty(ProjectProperties.END_TEXT));
        this.leafField.setText(this.getProject().getStringProperty(ProjectProperties.LEAF));
        this.syntaxField.setText(this.getProject().getStringProperty(ProjectProperties.REQ_PREFIX));
        this.versionField.setText(this.getProject().getStringProperty(ProjectProperties.VERSION_STAT_TAG));
        this.linkedField.setText(this.getProject().getStringProperty(ProjectProperties.LINKED_TAG));
        this.previewArea.setText(RequirementFormatter.buildReportHeader(this.getProject()));
        this.syntaxLabel.setText(Messages.getString("common.REQUIREMENT_ID"));
        // Colour rule: orange when advanced regexp is on, light blue when off, and light gray for
        // a disabled begin or end field. The syntax field is coloured by the flag alone, and the
        // end-text and deleted fields are always light blue.
        final boolean advancedRegexp = this.getProject().getBooleanProperty(ProjectProperties.OPTION_ADVREGEXP);
        if (this.beginStatField.isEnabled() && advancedRegexp) {
            this.beginStatField.setBackground(new Color(0xFFA500));
        } else if (this.beginStatField.isEnabled() && !advancedRegexp) {
            this.beginStatField.setBackground(new Color(0x99CCFF));
        } else {
            this.beginStatField.setBackground(Color.LIGHT_GRAY);
        }
        this.syntaxField.setBackground(new Color(advancedRegexp ? 0xFFA500 : 0x99CCFF));
        if (this.endStatField.isEnabled() && advancedRegexp) {
            this.endStatField.setBackground(new Color(0xFFA500));
        } else if (this.endStatField.isEnabled() && !advancedRegexp) {
            this.endStatField.setBackground(new Color(0x99CCFF));
        } else {
            this.endStatField.setBackground(Color.LIGHT_GRAY);
        }
        this.endTextField.setBackground(new Color(0x99CCFF));
        this.deletedField.setBackground(new Color(0x99CCFF));
        // Reloads the tag list last, after all fields and the preview are set.
        this.listController.reload();
    }

    @Override
    public final void keyPressed(final KeyEvent e) {
    }

    @Override
    public final void keyReleased(final KeyEvent e) {
        // setStringProperty's result decides whether anything changed; an event from any other
        // source matches no branch and leaves this false.
        boolean modified = false;
        if (e.getSource() == this.beginStatField) {
            modified = this.getProject().setStringProperty(ProjectProperties.BEGIN_STATEMENT, ((JTextField) e.getSource()).getText());
        } else if (e.getSource() == this.deletedField) {
            modified = this.getProject().setStringProperty(ProjectProperties.DELETED, ((JTextField) e.getSource()).getText());
        } else if (e.getSource() == this.endStatField) {
            modified = this.getProject().setStringProperty(ProjectProperties.END_STATEMENT, ((JTextField) e.getSource()).getText());
        } else if (e.getSource() == this.endTextField) {
            modified = this.getProject().setStringProperty(ProjectProperties.END_TEXT, ((JTextField) e.getSource()).getText());
        } else if (e.getSource() == this.leafField) {
            modified = this.getProject().setStringProperty(ProjectProperties.LEAF, ((JTextField) e.getSource()).getText());
        } else if (e.getSource() == this.syntaxField) {
            modified = this.getProject().setStringProperty(ProjectProperties.REQ_PREFIX, ((JTextField) e.getSource()).getText());
        } else if (e.getSource() == this.versionField) {
            modified = this.getProject().setStringProperty(ProjectProperties.VERSION_STAT_TAG, ((JTextField) e.getSource()).getText());
        } else if (e.getSource() == this.linkedField) {
            modified = this.getProject().setStringProperty(ProjectProperties.LINKED_TAG, ((JTextField) e.getSource()).getText());
        }
        if (modified) {
            // The preview is rebuilt and the page dirtied only on a real value change, so keys
            // that do not alter text have no effect.
            updateStatementText();
        }
    }

    /**
     * Refresh statement text
     */
    final void updateStatementText() {
        this.previewArea.setText(RequirementFormatter.buildReportHeader(this.getProject()));
        // Resets the caret to the start after replacing the preview text.
        this.previewArea.setCaretPosition(0);
        markModified();
    }

    @Override
    public final void keyTyped(final KeyEvent e) {
    }

    @Override
    public final String getTabResource() {
        return "gui_statement_tab.html";
    }

    @Override
    public final void configure(final AnalysisSettings e) {
        switch (e) {
            case ON_CHANGE_ADVANCED_REGEXP:
                // The option is read after the toggle, so this is its new value.
                final boolean advanced = this.getProject().getBooleanProperty(ProjectProperties.OPTION_ADVREGEXP);
                if (advanced) {
                    String s;
                    s = this.getProject().getStringProperty(ProjectProperties.REQ_PREFIX);
                    // Each of the three patterns is passed through MatcherFactory.escapeWildcards
                    // and written back; the other fields keep their text.
                    s = MatcherFactory.escapeWildcards(s);
                    this.getProject().setStringProperty(ProjectProperties.REQ_PREFIX, s);
                    s = this.getProject().getStringProperty(ProjectProperties.BEGIN_STATEMENT);
                    s = MatcherFactory.escapeWildcards(s);
                    this.getProject().setStringProperty(ProjectProperties.BEGIN_STATEMENT, s);
                    s = this.getProject().getStringProperty(ProjectProperties.END_STATEMENT);
                    s = MatcherFactory.escapeWildcards(s);
                    this.getProject().setStringProperty(ProjectProperties.END_STATEMENT, s);
                } else {
                    // Turning the option off does not convert the patterns back; all three are
                    // reset to their default strings.
                    this.getProject().setStringProperty(ProjectProperties.REQ_PREFIX, ProjectProperties.REQ_PREFIX.getDefaultValueString());
                    this.getProject().setStringProperty(ProjectProperties.BEGIN_STATEMENT, ProjectProperties.BEGIN_STATEMENT.getDefaultValueString());
                    this.getProject().setStringProperty(ProjectProperties.END_STATEMENT, ProjectProperties.END_STATEMENT.getDefaultValueString());
                }
                // refresh shows the rewritten values and recolours fields for the new mode; this
                // path does not call markModified.
                this.refresh();
                break;
            case ON_CHANGE_CONTROL_SETTINGS:
            case ON_LOAD:
            case ON_OPTION_CHANGED:
            case ON_SAVE:
            case ON_PAGE_MODIFIED:
                break;
            // Other listed events need no action here; an unlisted value throws
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Action events have no effect on this tab; field changes arrive only through key releases and
     * the tag list helper.
     */
    @Override
    public final void actionPerformed(final ActionEvent e) {
    }

}
