/*
 * Edits the statement-parsing properties of a ReqProject through eight text fields, a custom tag
 * list and a preview of the report that ReportFormatter builds from the current settings. refresh
 * pushes project values into the fields and restyles them. keyReleased writes a field's text back
 * to its property, and when that reports a change, refreshStatement rebuilds the preview and calls
 * fireModified. Double-clicking a pattern field opens RegexEditorDialog and, on success, replays a
 * key release so the edited text takes the same path. Tag-list changes also end in
 * refreshStatement, and toggling the advanced-regex option rewrites four pattern properties before
 * refreshing.
 */
package com.lanreren.ui.cms;

import com.lanreren.app.ReportFormatter;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.messages.Messages;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.persistence.CoverageKind;
import com.lanreren.dialogs.RegexEditorDialog;
import com.lanreren.f.page.AppEvent;
import com.lanreren.f.page.PageEventBus;
import com.lanreren.f.page.PageListener;
import com.lanreren.f.pageview.StatementPagePanel;
import com.lanreren.util.matchers.GlobUtils;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.PropertyDefinition;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

public final class StatementTab extends StatementPagePanel implements PageListener, ActionListener, KeyListener {

	/**
	 * Drives the custom tag list and its add, edit and delete buttons; it is created once in the
	 * constructor and refreshed from refresh.
	 */
	private transient AbstractListEditor listManager;

	public StatementTab(final ReqProject inOwner) {
		super(inOwner);
		PageEventBus.SINGLETON.addListener(this);
		statIdField.addKeyListener(this);
		// A double-click opens the regex editor, in advanced mode when optionAdvRegexp is set; if
		// the editor returns true, a synthetic KeyEvent with this field as its source goes to
		// keyReleased, so the new text is stored and the preview rebuilt.
		statIdField.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseClicked(final MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (RegexEditorDialog.editRegex(statIdField, getOwner().getBoolean2(StandardProperties.optionAdvRegexp))) {
						keyReleased(new KeyEvent(statIdField, 0, 0, 0, 0, '\0'));
					}
				}
			}
		});
		beginStatField.addKeyListener(this);
		beginStatField.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseClicked(final MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (RegexEditorDialog.editRegex(beginStatField, owner.getBoolean2(StandardProperties.optionAdvRegexp))) {
						keyReleased(new KeyEvent(beginStatField, 0, 0, 0, 0, '\0'));
					}
				}
			}
		});
		endStatField.addKeyListener(this);
		endStatField.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseClicked(final MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (RegexEditorDialog.editRegex(endStatField, owner.getBoolean2(StandardProperties.optionAdvRegexp))) {
						keyReleased(new KeyEvent(endStatField, 0, 0, 0, 0, '\0'));
					}
				}
			}
		});
		endTextField.addKeyListener(this);
		endTextField.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseClicked(final MouseEvent e) {
				if (e.getClickCount() == 2) {
					// endTextField and deletedField always open the editor with advanced mode off,
					// which matches their fixed plain background in refresh.
					if (RegexEditorDialog.editRegex(endTextField, false)) {
						keyReleased(new KeyEvent(endTextField, 0, 0, 0, 0, '\0'));
					}
				}
			}
		});
		// leafField and versionField react only to typing and have no double-click editor.
		leafField.addKeyListener(this);
		linkedField.addKeyListener(this);
		linkedField.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseClicked(final MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (RegexEditorDialog.editRegex(linkedField, getOwner().getBoolean2(StandardProperties.optionAdvRegexp))) {
						keyReleased(new KeyEvent(linkedField, 0, 0, 0, 0, '\0'));
					}
				}
			}
		});
		versionField.addKeyListener(this);
		deletedField.addKeyListener(this);
		deletedField.addMouseListener(new MouseAdapter() {
			@Override
			public final void mouseClicked(final MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (RegexEditorDialog.editRegex(deletedField, false)) {
						keyReleased(new KeyEvent(deletedField, 0, 0, 0, 0, '\0'));
					}
				}
			}
		});
		// Edits made through the list manager call back into refreshStatement; the tags come from
		// the project's statement tags, with STATEMENT coverage rules.
		listManager = new AbstractListEditor(new Refreshable() {
			@Override
			public final void onChanged() {
				refreshStatement();
			}
		}, customTagList, deleteButton, editButton, addButton, customTagsLabel) {
			@Override
			public final ObjectContainer<PropertyDefinition2> getTags() {
				return getOwner().getStatTags();
			}

			@Override
			public final CoverageKind getTagRules() {
				return CoverageKind.STATEMENT;
			}
		};
	}

	@Override
	public final void refresh() {
		beginStatField.setText(getOwner().getString2(StandardProperties.beginStatement));
		deletedField.setText(getOwner().getString2(StandardProperties.deleted));
		endStatField.setText(getOwner().getString2(StandardProperties.endStatement));
		endTextField.setText(getOwner().getString2(StandardProperties.endText));
		leafField.setText(getOwner().getString2(StandardProperties.leaf));
		statIdField.setText(getOwner().getString2(StandardProperties.reqPrefix));
		versionField.setText(getOwner().getString2(StandardProperties.versionStatTag));
		linkedField.setText(getOwner().getString2(StandardProperties.linkedTag));
		// The preview is rebuilt from the project on every refresh, not only on edits.
		previewArea.setText(ReportFormatter.buildReportData(getOwner()));
		syntaxLabel.setText(Messages.lookup("common.REQUIREMENT_ID"));
		// Only the four fields that can hold advanced regular expressions get mode-dependent
		// styling; the other two patterns keep a fixed color.
		styleField(beginStatField);
		styleField(statIdField);
		styleField(endStatField);
		endTextField.setBackground(new Color(0x99CCFF));
		deletedField.setBackground(new Color(0x99CCFF));
		styleField(linkedField);
		listManager.refresh();
	}

	/**
	 * Picks the background from two inputs: an enabled field gets the advanced color when advanced
	 * regex is on and the plain color used elsewhere in this tab when it is off, and any disabled
	 * field is light gray whatever the option.
	 */
	private void styleField(final JTextField inField) {
		boolean isAdv = getOwner().getBoolean2(StandardProperties.optionAdvRegexp);
		if (inField.isEnabled() && isAdv) {
			inField.setBackground(new Color(0xFFA500));
		} else if (inField.isEnabled() && !isAdv) {
			inField.setBackground(new Color(0x99CCFF));
		} else {
			inField.setBackground(Color.LIGHT_GRAY);
		}
	}

	@Override
	public final void keyPressed(final KeyEvent e) {
		// nop
	}

	@Override
	public final void keyReleased(final KeyEvent e) {
		// Finds which field raised the event by identity and writes that field's full text to the
		// matching property. setString's result decides whether the preview is rebuilt, so an
		// unchanged value does no further work, and events from any other source are ignored.
		boolean refreshStatement = false;
		if (e.getSource() == beginStatField) {
			refreshStatement = getOwner().setString(StandardProperties.beginStatement, ((JTextField)e.getSource()).getText());
		} else if (e.getSource() == deletedField) {
			refreshStatement = getOwner().setString(StandardProperties.deleted,((JTextField)e.getSource()).getText());
		} else if (e.getSource() == endStatField) {
			refreshStatement = getOwner().setString(StandardProperties.endStatement, ((JTextField)e.getSource()).getText());
		} else if (e.getSource() == endTextField) {
			refreshStatement = getOwner().setString(StandardProperties.endText, ((JTextField)e.getSource()).getText());
		} else if (e.getSource() == leafField) {
			refreshStatement = getOwner().setString(StandardProperties.leaf, ((JTextField)e.getSource()).getText());
		} else if (e.getSource() == statIdField) {
			refreshStatement = getOwner().setString(StandardProperties.reqPrefix, ((JTextField)e.getSource()).getText());
		} else if (e.getSource() == versionField) {
			refreshStatement = getOwner().setString(StandardProperties.versionStatTag, ((JTextField)e.getSource()).getText());
		} else if (e.getSource() == linkedField) {
			refreshStatement = getOwner().setString(StandardProperties.linkedTag, ((JTextField)e.getSource()).getText());
		}
		if (refreshStatement) {
			refreshStatement();
		}
	}

	final void refreshStatement() {
		previewArea.setText(ReportFormatter.buildReportData(getOwner()));
		// Moves the caret back to the start after the text is replaced.
		previewArea.setCaretPosition(0);
		fireModified();
	}

	@Override
	public final void keyTyped(final KeyEvent e) {
		// nop
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// nop
	}

	@Override
	public final String getKind() {
		return "gui_statement_tab.html";
	}

	@Override
	public final void onEvent(final AppEvent e) {
		switch (e) {
		case ON_CHANGE_ADVANCED_REGEXP: {
			// Switching into advanced mode converts each current glob value to a regex with
			// GlobUtils.globToRegex. Switching out does not convert back but resets the property
			// to its definition's default. The loop reads sps[0] to sps[3], so
			// getStatementDefinitions must return at least four entries.
			final boolean isAdv = getOwner().getBoolean2(StandardProperties.optionAdvRegexp);
			final PropertyDefinition[] sps = StandardProperties.getStatementDefinitions();
			// only the first four statement definitions are adjusted
			for (int i = 0; i < 4; i++) {
				final PropertyDefinition sp = sps[i];
				if (isAdv) {
					final String v = getOwner().getString2(sp);
					final String newV = GlobUtils.globToRegex(v);
					getOwner().setString(sp, newV);
				} else {
					getOwner().setString(sp, sp.getDefaultValueString());
				}
			}
			// refresh reloads the rewritten values into the fields and reapplies the
			// mode-dependent backgrounds.
			refresh();
			break;
		}
		// The other known events need no action here, and any unlisted constant throws
		// IllegalArgumentException.
		case ON_CHANGE_CONTROL_SETTINGS:
			break;
		case ON_LOAD:
			break;
		case ON_OPTION_CHANGED:
			break;
		case ON_SAVE:
			break;
		case ON_PAGE_MODIFIED:
			break;
		default:
			throw new IllegalArgumentException();
		}
		
	}
}
