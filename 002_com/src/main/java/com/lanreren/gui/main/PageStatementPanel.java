/*
 * Abstract statement tab that only builds and places components. Its grid holds a syntax row
 * (begin, syntax and end fields), rows for end text, leaf, linked, version and deleted, a custom
 * tag list with add, edit and delete buttons beside it, and a read-only preview at the bottom.
 * Behaviour comes from subclasses, which reach the components through public and protected fields
 * to attach listeners and fill data.
 */
package com.lanreren.gui.main;

import com.lanreren.core.ReqProject;
import com.lanreren.core.TextUtils;
import com.lanreren.core.i18n.Messages;
import com.lanreren.persistence.Requirement2;
import com.lanreren.gui.pages.AbstractPageGui;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Main tab - statements.
 */
@SuppressWarnings("serial")
public abstract class PageStatementPanel extends AbstractPageGui {

	private JLabel beginStatLabel;
	/**
	 * Holds Requirement2 entries; the panel creates the list empty and never fills it.
	 */
	protected JList<Requirement2> customTagList; 

	protected JButton addButton;
	protected JButton editButton;
	protected JButton deleteButton;
	
	protected JLabel customTagsLabel;
	
	protected JTextArea previewArea;
	protected JLabel syntaxLabel;
	private JLabel endStatLabel;
	
	protected JTextField leafField;
	private JLabel linkedLabel;
	protected JTextField linkedField;
	
	public JTextField beginStatField;
	public JTextField syntaxField;
	public JTextField endStatField;
	public JTextField deletedField;
	public JTextField endTextField;
	protected JTextField versionField;
	
	/**
	 * Create the panel.
	 * @wbp.parser.constructor
	 */
	public PageStatementPanel(ReqProject project) {
		super(project, Messages.getString("common.STATEMENT"), Messages.getString("PageStatement.GUI_STATDEF_DESC"));
		// Six columns and eleven rows: 0 heading, 1 labels, 2 begin, syntax and end fields, 3 end
		// text, leaf and linked, 4 version and deleted, 5 custom tags label, 6-8 buttons beside
		// the tag list (row 8 grows), 9 preview heading, 10 the preview area.
		setLayout(new MigLayout("", 
									  "[][83.00,grow][83.00][75.00,leading][90,leading][90,grow]", 
									  "[][2.00px][13.00px][][][][][][grow][][82.00,grow 30,baseline]"));
		
		JLabel lblLabel = new JLabel(Messages.getString("common.SYNTAX"));
		lblLabel.setForeground(Color.DARK_GRAY);
		TextUtils.setBoldFont(lblLabel);
		add(lblLabel, "cell 0 0");
		
		// Created here but added to the grid only further down; until then only its tooltip is
		// set.
		this.syntaxField = new JTextField();
		syntaxField.setToolTipText(Messages.getString("PageStatement.GUI_STATID_DESC"));
		
		beginStatLabel = new JLabel("BEGIN STAT");
		beginStatLabel.setToolTipText(""); 
		add(beginStatLabel, "cell 0 1,alignx center,aligny center");
		
		syntaxLabel = new JLabel("Syntax");
		// "cell 1 1 4 1" spans columns 1 to 4, the same span as the syntax field, so the label is
		// centred above it.
		add(syntaxLabel, "cell 1 1 4 1,alignx center,aligny center");	
		
		endStatLabel = new JLabel("END STAT");
		add(endStatLabel, "cell 5 1,alignx center,aligny center");
		
		beginStatField = new JTextField();
		beginStatField.setToolTipText(Messages.getString("PageStatement.GUI_BEGINSTAT_DESC"));
		add(beginStatField, "cell 0 2,growx,aligny baseline");
		
		beginStatField.setColumns(10);

		syntaxField.setHorizontalAlignment(SwingConstants.LEFT);
		// Fills columns 1-4 of row 2, between the begin field in column 0 and the end field in
		// column 5.
		add(syntaxField, "cell 1 2 4 1,grow");
		syntaxField.setColumns(10);

		endStatField = new JTextField();
		endStatField.setToolTipText(Messages.getString("PageStatement.0"));
		add(endStatField, "cell 5 2,growx");
		endStatField.setColumns(10);
		
		JLabel endtextlabel = new JLabel("END TEXT");
		add(endtextlabel, "cell 0 3,alignx center,aligny center");
		
		endTextField = new JTextField();
		endTextField.setToolTipText(Messages.getString("PageStatement.GUI_ENDTEXT_DESC"));
		add(endTextField, "cell 1 3,growx");
		endTextField.setColumns(10);
		
		JLabel leafLabel = new JLabel("LEAF");
		add(leafLabel, "cell 2 3,alignx center");
		
		leafField = new JTextField();
		leafField.setToolTipText(Messages.getString("AbstractPageStatementGui.textFieldLeaf.toolTipText"));
		leafField.setColumns(10);
		// Row 3 alternates label and field across the columns: end text in column 1, leaf in 3,
		// linked in 5.
		add(leafField, "cell 3 3,growx");
		
		linkedLabel = new JLabel("LINKED");
		add(linkedLabel, "cell 4 3,alignx center");
		
		linkedField = new JTextField();
		linkedField.setToolTipText(Messages.getString("AbstractPageStatementGui.textFieldLinked.toolTipText"));
		linkedField.setColumns(10);
		add(linkedField, "cell 5 3,growx");
		
		JLabel versionlabel = new JLabel("VERSION");
		add(versionlabel, "cell 0 4,alignx center");
		
		versionField = new JTextField();
		versionField.setToolTipText(Messages.getString("PageStatement.GUI_VERSION_DESC"));
		versionField.setColumns(10);
		// Row 4 uses columns 0-3 only, leaving columns 4 and 5 empty.
		add(versionField, "cell 1 4,growx");
		
		JLabel deletedlabel = new JLabel("DELETED");
		deletedlabel.setToolTipText(""); 
		add(deletedlabel, "cell 2 4,alignx center,aligny center");
		
		deletedField = new JTextField();
		deletedField.setToolTipText(Messages.getString("PageStatement.GUI_DELETED_DESC"));
		add(deletedField, "cell 3 4,growx");
		deletedField.setColumns(10);
	
		addButton = new JButton(Messages.getString("common.ADD"));
		add(addButton, "cell 0 6,growx,aligny center");
		
		JScrollPane scrollPane = new JScrollPane();
		// Spans columns 1-5 and rows 6-8, so the tag list sits to the right of the add, edit and
		// delete buttons stacked in column 0.
		add(scrollPane, "cell 1 6 5 3,grow");
		
		customTagList = new JList<Requirement2>();
		customTagList.setToolTipText(Messages.getString("AbstractPageStatementGui.istCustomTag.toolTipText"));
		// Sets the preferred height to four entries; more entries scroll.
		customTagList.setVisibleRowCount(4);
		scrollPane.setViewportView(customTagList);
		
		// buttons
		editButton = new JButton(Messages.getString("common.EDIT"));
		add(editButton, "cell 0 7,growx,aligny center");
		
		deleteButton = new JButton(Messages.getString("common.DELETE"));
		add(deleteButton, "cell 0 8,growx,aligny top");

		JLabel lblfileheader = new JLabel(Messages.getString("common.PREVIEW"));
		lblfileheader.setForeground(Color.DARK_GRAY);
		TextUtils.setBoldFont(lblfileheader);
		add(lblfileheader, "cell 0 9");
		
		JScrollPane scrollPane_1 = new JScrollPane();
		// Because the preview wraps lines, a horizontal scrollbar is never needed: text breaks at
		// the viewport width.
		scrollPane_1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane_1, "cell 0 10 6 1,grow");
		
		previewArea = new JTextArea();
		scrollPane_1.setViewportView(previewArea);
		previewArea.setRows(3);
		previewArea.setLineWrap(true);
		TextUtils.setBoldFontFamily(previewArea, "Courier New", true);
		previewArea.setBackground(new Color(255, 255, 224));
		// Read-only: users cannot type into the preview, and only code can change its text.
		previewArea.setEditable(false);
		
		customTagsLabel = new JLabel();
		customTagsLabel.setForeground(Color.DARK_GRAY);
		TextUtils.setBoldFont(customTagsLabel);
		customTagsLabel.setText(Messages.getString("AbstractCustomTagListHelper.lLblCustomTags.text"));
		// Added last, but MigLayout places components by cell, not by add order, so it appears in
		// row 5 above the tag list, spanning columns 0-4.
		add(customTagsLabel, "cell 0 5 5 1,alignx left,aligny center");
	}
}
