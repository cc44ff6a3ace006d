/*
 * Modal Swing dialog that edits a cloned property definition and writes it back into the caller's
 * definition only when Save is pressed. Key releases in the text fields and selections in the type
 * combo copy the widget's value into the clone and then call updateState. updateState shows or
 * hides the type-specific rows and enables Save only when the current values pass its checks. Save
 * copies the clone into originalTag, while Escape or closing the window sets originalTag to null.
 * After the modal dialog returns, the caller reads getTag to tell a saved result from a cancelled
 * one.
 */
package com.lanreren.dialogs;

import com.lanreren.core.messages.Messages;
import com.lanreren.project.file.ColumnType;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.persistence.CoverageKind;
import com.lanreren.ui.ComponentStyler;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class CustomTagDialog extends JDialog  implements ActionListener, KeyListener{

	private JTextField tagField;
	private JTextField endField;
	private JTextField valuesField;
	/**
	 * Working copy that all widget edits go into; the caller's object is not touched until Save.
	 */
	private PropertyDefinition2 tag;
	private JComboBox<ColumnType> typeCombo;
	private JLabel valuesHelpLabel;
	private JLabel tagLabel;
	private JLabel endLabel;
	private JLabel valuesLabel;
	private JButton saveButton;
	private JLabel errorLabel;
	/**
	 * Result slot: holds the caller's definition, which Save fills in, or null after a cancel.
	 */
	PropertyDefinition2 originalTag;
	/**
	 * Labels already in use; a label that equals one of them disables Save.
	 */
	private ArrayList<String> existingTags;
	private JTextField nameField;
	private JTextArea descArea;
	
	/**
	 * Create the dialog.
	 */
	public CustomTagDialog(final PropertyDefinition2 originalTag, final ArrayList<String> existingTags, final CoverageKind reportType) {
		this.originalTag = originalTag;
		this.existingTags = existingTags;
		try {
			// Cloning keeps edits isolated, so cancelling leaves the caller's definition exactly
			// as it was passed in.
			this.tag = (PropertyDefinition2) originalTag.clone();
		} catch (CloneNotSupportedException e) {
			assert(false);
		}
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setModalityType(ModalityType.APPLICATION_MODAL);
		setIconImage(Toolkit.getDefaultToolkit().getImage(CustomTagDialog.class.getResource("/icons/maintenance-icon-48x48.png")));
		setTitle(Messages.lookup("DialogCustomTag.CUSTOM_TAG_TITLE"));
		getContentPane().setLayout(new MigLayout("", "[][100px,grow][60px][grow][][80px,right][80px,right]", "[][][grow,fill][][][][]"));
		
		JLabel typeLabel = new JLabel(Messages.lookup("common.TYPE"));
		getContentPane().add(typeLabel, "cell 0 0,alignx trailing");
		
		typeCombo = new JComboBox<ColumnType>();
		DefaultComboBoxModel<ColumnType> model = new DefaultComboBoxModel<ColumnType>();
		// The combo offers only the column types whose supports check accepts the given report
		// type.
		for(ColumnType type : ColumnType.values()) {
			if(type.supports(reportType)) model.addElement(type);
		}
		typeCombo.setModel(model);
		typeCombo.addActionListener(this);
		typeCombo.setToolTipText(Messages.lookup("DialogCustomTag.TYPE_TOOLTIP"));
		getContentPane().add(typeCombo, "cell 1 0,growx");
		
		JLabel nameLabel = new JLabel(Messages.lookup("common.NAME"));
		getContentPane().add(nameLabel, "cell 0 1,alignx trailing");
		
		nameField = new JTextField();
		
		nameField.setToolTipText(Messages.lookup("DialogCustomTag.TextName.toolTipText"));
		nameField.setText((String) null);
		getContentPane().add(nameField, "cell 1 1,growx");
		nameField.setColumns(10);
		nameField.addKeyListener(this);
		
		JLabel descLabel = new JLabel(Messages.lookup("DialogCustomTag.LblDesc.text"));
		getContentPane().add(descLabel, "cell 0 2,alignx right");
		
		JScrollPane scrollPane = new JScrollPane();
		getContentPane().add(scrollPane, "cell 1 2 6 1,grow");
		
		descArea = new JTextArea();
		descArea.setWrapStyleWord(true);
		descArea.setLineWrap(true);
		scrollPane.setViewportView(descArea);
		descArea.setRows(2);
		descArea.setToolTipText(Messages.lookup("DialogCustomTag.TextDesc.toolTipText"));
		descArea.addKeyListener(this);
		
		tagLabel = new JLabel(Messages.lookup("DialogCustomTag.TAG"));
		getContentPane().add(tagLabel, "cell 0 3,alignx trailing");
		
		tagField = new JTextField();
		tagField.addKeyListener(this);
		tagField.setToolTipText(Messages.lookup("DialogCustomTag.TAG_TOOLTIP"));
		getContentPane().add(tagField, "cell 1 3 2 1,growx");
		tagField.setColumns(10);
		
		endLabel = new JLabel(Messages.lookup("common.END"));
		getContentPane().add(endLabel, "cell 4 3,alignx trailing");
		
		endField = new JTextField();
		endField.addKeyListener(this);
		endField.setToolTipText(Messages.lookup("DialogCustomTag.EBD_TOOLTIP"));
		getContentPane().add(endField, "cell 5 3 2 1,growx");
		endField.setColumns(10);
		
		valuesLabel = new JLabel(Messages.lookup("DialogCustomTag.VALUES"));
		getContentPane().add(valuesLabel, "cell 0 4,alignx trailing");
		
		valuesField = new JTextField();
		valuesField.addKeyListener(this);
		valuesField.setToolTipText(Messages.lookup("DialogCustomTag.VALUES_TOOLTIP"));
		getContentPane().add(valuesField, "cell 1 4 6 1,growx");
		valuesField.setColumns(10);
		
		valuesHelpLabel = new JLabel(Messages.lookup("DialogCustomTag.VALUES_HELP"));
		valuesHelpLabel.setFont(new Font(null, Font.ITALIC, valuesHelpLabel.getFont().getSize()));
		getContentPane().add(valuesHelpLabel, "cell 1 5 3 1");
		
		saveButton = new JButton(Messages.lookup("common.SAVE"));
		saveButton.addActionListener(this);
		
		// The placeholder text is never shown, because the updateState call at the end of the
		// constructor either sets a message on every failing check or hides this label.
		errorLabel = new JLabel("New label");
		errorLabel.setForeground(Color.RED);
		ComponentStyler.style(errorLabel);
		getContentPane().add(errorLabel, "cell 1 6 5 1");
		saveButton.setToolTipText(Messages.lookup("DialogCustomTag.SAVE_TOOLTIP"));
		getContentPane().add(saveButton, "cell 6 6");
		// Enter triggers Save, but only while updateState has left the button enabled.
		getRootPane().setDefaultButton(saveButton);
		
		// Escape and closing the window both cancel: the result becomes null
		getRootPane().registerKeyboardAction(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				CustomTagDialog.this.originalTag = null;
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new WindowAdapter() {
			@Override
			public final void windowClosing(WindowEvent e) {
				CustomTagDialog.this.originalTag = null;
				dispose();
			}
		});
		
		
		// Loads the widgets from the clone. The field names don't match the properties they edit:
		// endField holds the name, tagField the default value and nameField the label.
		endField.setText(tag.getName());
		typeCombo.setSelectedItem(tag.getType());
		tagField.setText(tag.getDefaultValue());
		valuesField.setText(tag.getValues());
		nameField.setText(tag.getLabel());
		descArea.setText(tag.getHint());
		// Runs once before display so that row visibility and the Save state match the loaded
		// definition.
		updateState();
	}
	
	/**
	 * Recomputes the whole view state from the clone, so it can be called after any single edit
	 * without tracking what changed.
	 */
	private void updateState() {
		// LIST shows the values row and MULTILINE_TEXT shows the end row. TEXT, CELL_TEXT and
		// YESNO hide both rows.
		switch(tag.getType()) {
		case LIST:
			endField.setVisible(false);
			endLabel.setVisible(false);
			valuesField.setVisible(true);
			valuesLabel.setVisible(true);
			valuesHelpLabel.setVisible(true);
			break;
		case MULTILINE_TEXT:
			endField.setVisible(true);
			endLabel.setVisible(true);
			valuesField.setVisible(false);
			valuesLabel.setVisible(false);
			valuesHelpLabel.setVisible(false);
			break;
		case TEXT:
		case CELL_TEXT:
		case YESNO:
			endField.setVisible(false);
			endLabel.setVisible(false);
			valuesField.setVisible(false);
			valuesLabel.setVisible(false);
			valuesHelpLabel.setVisible(false);
			break;
		default:
			assert(false);
		}
		// The checks run in order and the first failure sets the message. For example, a LIST with
		// label "Priority", default value "P" and empty values reports ERROR_EMPTYLIST. If the
		// values are filled but "Priority" is in existingTags, it reports ERROR_TAGEXIST instead.
		if(tag.getLabel().isEmpty()) {
			saveButton.setEnabled(false);
			errorLabel.setText(Messages.lookup("DialogCustomTag.ERROR_EMPTYNAME"));
			errorLabel.setVisible(true);
		}
		else if(tag.getDefaultValue().isEmpty()) {
			saveButton.setEnabled(false);
			errorLabel.setText(Messages.lookup("DialogCustomTag.ERROR_EMPTYTAG"));
			errorLabel.setVisible(true);
		} else if(tag.getType() == ColumnType.LIST && tag.getValues().isEmpty()) {
			saveButton.setEnabled(false);
			errorLabel.setText(Messages.lookup("DialogCustomTag.ERROR_EMPTYLIST"));
			errorLabel.setVisible(true);
		} else if(existingTags.contains(tag.getLabel())) {
			saveButton.setEnabled(false);
			errorLabel.setText(Messages.lookup("DialogCustomTag.ERROR_TAGEXIST"));
			errorLabel.setVisible(true);
		} else {
			saveButton.setEnabled(true);
			errorLabel.setVisible(false);
		}
	}
	
	public void keyTyped(KeyEvent e) {}
	
	public void keyPressed(KeyEvent e) {}
	
	/**
	 * The key-released event is used because by then the field's text already includes the typed
	 * character, so the clone and the validation see the current contents.
	 */
	public void keyReleased(KeyEvent e) {
		if(e.getSource() == tagField) {
			tag.setDefaultValue(tagField.getText());
			updateState();
		} else if(e.getSource() == endField) {
			tag.setName(endField.getText());
			updateState();
		} else if(e.getSource() == valuesField) {
			tag.setValues(valuesField.getText());
			updateState();
		} else if(e.getSource() == nameField) {
			tag.setLabel(nameField.getText());
			updateState();
		} else if(e.getSource() == descArea) {
			tag.setHint(descArea.getText());
			updateState();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Changing the type can change which rows are visible and whether the values list is
		// required, so updateState runs again.
		if(e.getSource() == typeCombo) {
			tag.setType((ColumnType) typeCombo.getSelectedItem());
			updateState();
		} else if(e.getSource() == saveButton) {
			// copyTo writes into the same object the caller passed in, so the caller's reference
			// sees the edits, and originalTag stays non-null to signal a save.
			tag.copyTo(originalTag);
			dispose();
		}
	}

	/**
	 * Returns the updated definition after Save and null after Escape or closing the window. It is
	 * meant to be read once the modal dialog has returned.
	 */
	public final PropertyDefinition2 getTag() {
		return originalTag;
	}
}
