/*
 * Builds the statement definition page on a six-column MigLayout grid. A row of marker labels sits
 * above the begin, id and end fields. Below them come end text, leaf, linked, version and deleted
 * fields, then a custom tag list with add, edit and delete buttons, and a read-only preview at the
 * bottom. The class only creates and places components: no listener is attached, no values are
 * loaded, and the inputs are kept in fields.
 */
package com.lanreren.f.pageview;

import com.lanreren.app.ReqProject;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.core.messages.Messages;
import com.lanreren.ui.ComponentStyler;
import com.lanreren.f.page.PagePanel;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public abstract class StatementPagePanel extends PagePanel {
	public JTextField beginStatField;
	public JTextField statIdField;
	public JTextField endStatField;
	public JTextField deletedField;
	protected JTextArea previewArea;
	public JTextField endTextField;
	protected JTextField versionField;
	private JLabel beginStatLabel;
	private JLabel endStatLabel;
	protected JLabel syntaxLabel;
	protected JList<PropertyDefinition2> customTagList;
	protected JButton deleteButton;
	protected JButton editButton;
	protected JButton addButton;
	protected JLabel customTagsLabel;
	protected JTextField leafField;
	private JLabel linkedLabel;
	public JTextField linkedField;
	 /**
    * Create the panel.
    */


	public StatementPagePanel(ReqProject owner) {
	   super(owner, Messages.lookup("common.STATEMENT"), Messages.lookup("PageStatement.GUI_STATDEF_DESC"));
	  // There are eleven rows. Row 1 holds marker labels over the fields of row 2, row 8 grows so
	  // extra height goes to the tag list, and row 10 is at least 40 px, preferring 80 px, with
	  // grow weight 30 for the preview. Columns 1 and 5 grow.
	  setLayout(new MigLayout("", "[][83.00,grow][83.00][75.00,leading][90,leading][90,grow]", "[][2.00px][13.00px][][][][][][grow][][40px:80px,grow 30,baseline]"));
	  
	  JLabel lblLabelSyntax = new JLabel(Messages.lookup("common.SYNTAX"));
	  lblLabelSyntax.setForeground(Color.DARK_GRAY);
	  ComponentStyler.styleHeader(lblLabelSyntax);
	  add(lblLabelSyntax, "cell 0 0");
	  
	  this.statIdField = new JTextField();
		this.statIdField.setToolTipText(Messages.lookup("PageStatement.GUI_STATID_DESC"));
		
		this.beginStatLabel = new JLabel("BEGIN STAT");
		this.beginStatLabel.setToolTipText("");
		add(this.beginStatLabel, "cell 0 1,alignx center,aligny center");
		
		this.syntaxLabel = new JLabel("Syntax");
		// Spans columns 1 to 4 to head the statement id field placed in the same columns of row 2.
		add(this.syntaxLabel, "cell 1 1 4 1,alignx center,aligny center");
		
		this.endStatLabel = new JLabel("END STAT");
		add(this.endStatLabel, "cell 5 1,alignx center,aligny center");
		
		this.beginStatField = new JTextField();
		this.beginStatField.setToolTipText(Messages.lookup("PageStatement.GUI_BEGINSTAT_DESC"));
		add(this.beginStatField, "cell 0 2,growx,aligny baseline");
		this.beginStatField.setColumns(10);
		// Left alignment keeps typed ids starting at the left edge even though the field spans
		// four columns.
		this.statIdField.setHorizontalAlignment(SwingConstants.LEFT);
		
		
		add(this.statIdField, "cell 1 2 4 1,grow");
		this.statIdField.setColumns(10);
		
		endStatField = new JTextField();
		endStatField.setToolTipText(Messages.lookup("PageStatement.0"));
		add(endStatField, "cell 5 2,growx");
		endStatField.setColumns(10);
		
		JLabel endTextLabel = new JLabel("END TEXT");
		// Row 3 alternates label and field across all six columns: end text, leaf and linked.
		add(endTextLabel, "cell 0 3,alignx center,aligny center");
		
		this.endTextField = new JTextField();
		this.endTextField.setToolTipText(Messages.lookup("PageStatement.GUI_ENDTEXT_DESC"));
		add(endTextField, "cell 1 3,growx");
		this.endTextField.setColumns(10);
		
		JLabel lblLabelLeaf = new JLabel("LEAF");
		add(lblLabelLeaf, "cell 2 3,alignx center");
		
		this.leafField = new JTextField();
		this.leafField.setToolTipText(Messages.lookup("AbstractPageStatementGui.textFieldLeaf.toolTipText")); // //$NON-NLS-1$
		this.leafField.setColumns(10);
		add(this.leafField, "cell 3 3,growx");
		
		this.linkedLabel = new JLabel("LINKED");
		add(this.linkedLabel, "cell 4 3,alignx center");
		
		this.linkedField = new JTextField();
		this.linkedField.setToolTipText(Messages.lookup("AbstractPageStatementGui.textFieldLinked.toolTipText")); // //$NON-NLS-1$
		this.linkedField.setColumns(10);
		add(this.linkedField, "cell 5 3,growx");
		
		JLabel lblVersion = new JLabel("VERSION");
		// Row 4 repeats the pattern for version and deleted, leaving columns 4 and 5 empty.
		add(lblVersion, "cell 0 4,alignx center");
		
		this.versionField = new JTextField();
		this.versionField.setToolTipText(Messages.lookup("PageStatement.GUI_VERSION_DESC"));
		this.versionField.setColumns(10);
		add(versionField, "cell 1 4,growx");
		
		JLabel lblDeleted = new JLabel("DELETED");
		lblDeleted.setToolTipText("");
		add(lblDeleted, "cell 2 4,alignx center,aligny center");
		
		this.deletedField = new JTextField();
		this.deletedField.setToolTipText(Messages.lookup("PageStatement.GUI_DELETED_DESC"));
		add(deletedField, "cell 3 4,growx");
		this.deletedField.setColumns(10);
		
		this.addButton = new JButton(Messages.lookup("common.ADD")); // //$NON-NLS-1$
		add(this.addButton, "cell 0 6,growx,aligny center");
		
		JScrollPane customTagScroll = new JScrollPane();
		// "cell 1 6 5 3" puts the tag list at column 1, row 6, across columns 1 to 5 and rows 6 to
		// 8, beside the three buttons in column 0.
		add(customTagScroll, "cell 1 6 5 3,grow");
		
		this.customTagList = new JList<PropertyDefinition2>();
		this.customTagList.setToolTipText(Messages.lookup("AbstractPageStatementGui.istCustomTag.toolTipText")); // //$NON-NLS-1$
		
		// Four visible rows set the preferred viewport height; any further tags scroll.
		this.customTagList.setVisibleRowCount(4);
		customTagScroll.setViewportView(this.customTagList);
		
		this.editButton = new JButton(Messages.lookup("common.EDIT")); // //$NON-NLS-1$
		add(this.editButton, "cell 0 7,growx,aligny center");
		
		this.deleteButton = new JButton(Messages.lookup("common.DELETE")); // //$NON-NLS-1$
		// aligny top holds the button at the top of row 8, which is the row that grows.
		add(this.deleteButton, "cell 0 8,growx,aligny top");
		
		JLabel lblLabelPreview = new JLabel(Messages.lookup("common.PREVIEW")); // //$NON-NLS-1$
		lblLabelPreview.setForeground(Color.DARK_GRAY);
		ComponentStyler.styleHeader(lblLabelPreview);
		add(lblLabelPreview, "cell 0 9");
		
		JScrollPane previewScroll = new JScrollPane();
		
		// With no horizontal bar, the line wrapping set below is what keeps long preview text
		// visible.
		previewScroll.setHorizontalScrollBarPolicy(
		         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
		      );
		// Spans all six columns of row 10.
		add(previewScroll, "cell 0 10 6 1,grow");
		
		this.previewArea = new JTextArea();
		previewScroll.setViewportView(this.previewArea);
		
		this.previewArea.setRows(3);
		this.previewArea.setLineWrap(true);
		
		ComponentStyler.applyFont(this.previewArea, "Courier New", true);
		// A pale yellow background (RGB 255,255,224) marks the read-only preview apart from the
		// inputs.
		this.previewArea.setBackground(new java.awt.Color(255,255,224));
		this.previewArea.setEditable(false);
		
		
		this.customTagsLabel = new JLabel();
		
		this.customTagsLabel.setForeground(Color.DARK_GRAY);
		ComponentStyler.styleHeader(this.customTagsLabel);
		this.customTagsLabel.setText(Messages.lookup("AbstractCustomTagListHelper.lLblCustomTags.text")); // $NON-NLS-1$

		// Added last, but its cell puts it in row 5, between the deleted row and the tag list,
		// spanning five columns.
		add(this.customTagsLabel, "cell 0 5 5 1,alignx left,aligny center");
	}

}
