/*
 * Builds the coverage definition page as a MigLayout grid of seven columns and nine rows. Header
 * labels sit in column 0. Paired text fields for cover markers, version bounds and status markers
 * fill rows 0 to 2. A custom tag list with add, edit and delete buttons fills rows 3 to 6, and a
 * read-only preview area fills the bottom. The class only creates and places components: it
 * attaches no listeners and loads no values, and it exposes every input as a field.
 */
package com.lanreren.f.pageview;

import com.lanreren.app.ReqProject;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.core.messages.Messages;
import com.lanreren.ui.ComponentStyler;
import com.lanreren.ui.cms.CoverageModel;
import com.lanreren.f.page.PagePanel;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public abstract class CoveragePagePanel extends PagePanel {

   /**
    * The constructor never assigns this, so it is still null after construction.
    */
   protected CoverageModel coverageHelper; 
   
   public JTextField beginCoverField;
   public JTextField endCoverField;
   public JTextField partialField;
   protected JTextArea previewArea;
   protected JTextField beginVersionField;
   protected JTextField endVersionField;
   public JTextField uncoveredField;
   protected JList<PropertyDefinition2> customTagList;
   protected JButton deleteButton;
   protected JButton editButton;
   protected JButton addButton;
   protected JLabel customTagsLabel;
   public JTextField naField;

	public CoveragePagePanel(ReqProject owner) {
		super(owner, Messages.lookup("common.COVERAGE"), Messages.lookup("PageCoverage.GUI_COVERAGEDEF_DESC"));		
		// Columns 2, 4 and 6 grow, while 1, 3 and 5 hold right-aligned labels. Row 6 grows so
		// extra height goes to the tag list, and row 8 is at least 40 px, preferring 70 px, for
		// the preview.
		setLayout(new MigLayout("", "[64.00px,left][80px,right][100px,grow][80px,right][100px,grow][50px,right][80px,grow 80]", "[21.00px][21.00][][][][][grow][][40px:70px,grow,fill]"));
		
		this.endCoverField = new JTextField();
		this.beginCoverField = new JTextField();
		
		JLabel syntaxLabel = new JLabel();
		
		syntaxLabel.setText(Messages.lookup("common.SYNTAX"));
		
		syntaxLabel.setForeground(Color.DARK_GRAY);
		
		ComponentStyler.styleHeader(syntaxLabel);
		// MigLayout places each component by its cell constraint, read as column, row, then
		// optional column and row spans, so the order of add calls does not decide position.
		add(syntaxLabel, "cell 0 0");
		
		JLabel lblBeginCover = new JLabel("BEGIN COVER");
		add(lblBeginCover, "cell 1 0,alignx trailing");
		this.beginCoverField.setToolTipText(Messages.lookup("PageCoverage.GUI_BEGINCOVER_DESC"));
		add(beginCoverField, "cell 2 0");
		this.beginCoverField.setColumns(20);
		
		JLabel lblEndCover = new JLabel("END COVER");
		add(lblEndCover, "cell 3 0,alignx trailing,aligny center");
		this.endCoverField.setToolTipText(Messages.lookup("PageCoverage.GUI_ENDCOVER_DESC"));
		
		add(endCoverField, "cell 4 0");
		this.endCoverField.setColumns(20);
		
		this.endVersionField = new JTextField();
		this.endVersionField.setToolTipText(Messages.lookup("PageCoverage.GUI_ENDVERSION_DESC"));
		
		this.beginVersionField = new JTextField();
		this.beginVersionField.setToolTipText(Messages.lookup("PageCoverage.GUI_BEGINVERSION_DESC"));
		this.beginVersionField.setColumns(20);
		
		JLabel versionLabel = new JLabel();
		versionLabel.setText(Messages.lookup("common.VERSION"));
		versionLabel.setForeground(Color.DARK_GRAY);
		ComponentStyler.styleHeader(versionLabel);
		add(versionLabel, "cell 0 1");
		
		JLabel lblBeginVersion = new JLabel("BEGIN VERSION");
		add(lblBeginVersion, "cell 1 1,alignx trailing");
		add(this.beginVersionField, "cell 2 1");
		
		
		JLabel lblEndVersion = new JLabel("END VERSION");
		add(lblEndVersion, "cell 3 1,alignx trailing,aligny center");
		this.endVersionField.setColumns(20);
		add(this.endVersionField, "cell 4 1");
		
		this.partialField = new JTextField();
		
		JLabel statusLabel = new JLabel(Messages.lookup("common.STATUS"));
		statusLabel.setForeground(Color.DARK_GRAY);
		ComponentStyler.styleHeader(statusLabel);
		add(statusLabel, "cell 0 2");
		
		JLabel lblSyntaxPartial = new JLabel("FRAGMENT");
		add(lblSyntaxPartial, "cell 1 2,alignx right");
		this.partialField.setToolTipText(Messages.lookup("PageCoverage.GUI_PARTIAL_DESC"));
		add(partialField, "cell 2 2");
		this.partialField.setColumns(20);
		
		JLabel lblUncovered = new JLabel("UNCOVERED");
		add(lblUncovered, "cell 3 2,alignx trailing,aligny center");
		
		this.uncoveredField = new JTextField();
		this.uncoveredField.setToolTipText(Messages.lookup("PageCoverage.GUI_UNCOVERED_DESC"));
		this.uncoveredField.setColumns(20);
		add(this.uncoveredField, "cell 4 2");
		
		// The NA pair uses the last two columns. Column 6 has a grow weight of 80, and the field
		// also stretches with growx.
		JLabel lblNoscopeUncovered = new JLabel(Messages.lookup("common.NA"));
		add(lblNoscopeUncovered, "cell 5 2,alignx right");
		
		this.naField = new JTextField();
		this.naField.setToolTipText(Messages.lookup("PageCoverage.GUI_NACOVER_DESC"));
		add(this.naField, "cell 6 2,growx");
		this.naField.setColumns(10);
		
		this.customTagsLabel = new JLabel();
		ComponentStyler.styleHeader(this.customTagsLabel);
		this.customTagsLabel.setForeground(Color.DARK_GRAY);
		this.customTagsLabel.setText(Messages.lookup("AbstractCustomTagListHelper.lLblCustomTags.text")); // $NON-NLS-1$
		
		// Spans six columns from column 0, so the heading runs above both the buttons and the
		// list.
		add(this.customTagsLabel, "cell 0 3 6 1,alignx left");
		
		this.addButton = new JButton(Messages.lookup("common.ADD")); // //$NON-NLS-1$
		add(this.addButton, "cell 0 4,growx");
		
		JScrollPane customTagScroll = new JScrollPane();
		// "cell 1 4 6 3" puts the list at column 1, row 4, across columns 1 to 6 and rows 4 to 6,
		// beside the three buttons in column 0.
		add(customTagScroll, "cell 1 4 6 3,grow");
		
		customTagList = new JList<PropertyDefinition2>();
		customTagList.setToolTipText(Messages.lookup("AbstractPageStatementGui.istCustomTag.toolTipText")); // //$NON-NLS-1$
		// Four rows set the list's preferred viewport height; any further tags scroll.
		customTagList.setVisibleRowCount(4);
		customTagScroll.setViewportView(customTagList);
		
		this.editButton = new JButton(Messages.lookup("common.EDIT")); // //$NON-NLS-1$
		add(this.editButton, "cell 0 5,growx");
		
		this.deleteButton = new JButton(Messages.lookup("common.DELETE")); // //$NON-NLS-1$
		// aligny top keeps the button at the top of row 6, which is the row that grows.
		add(this.deleteButton, "cell 0 6,growx,aligny top");
		
		JLabel lblPreview = new JLabel(Messages.lookup("common.PREVIEW"));
		lblPreview.setForeground(Color.DARK_GRAY);
		ComponentStyler.styleHeader(lblPreview);
		add(lblPreview, "cell 0 7,alignx left");
		
		JScrollPane previewScroll = new JScrollPane();
		
		// With the horizontal bar disabled, the line wrapping set below keeps long previews
		// visible by breaking them onto new lines instead of cutting them off.
		previewScroll.setHorizontalScrollBarPolicy(
	         JScrollPane.HORIZONTAL_SCROLLBAR_NEVER
	      );
		
		// Spans all seven columns of row 8.
		add(previewScroll, "cell 0 8 7 1,grow");
		
		previewArea = new JTextArea();
		previewScroll.setViewportView(previewArea);
		
		// Three rows is the preferred height before the row grows; the area is read-only display.
		previewArea.setRows(3);
		
		previewArea.setEditable(false);
		previewArea.setLineWrap(true);
		
		ComponentStyler.applyFont(previewArea, "Courier New", true);
		
		// A pale yellow background (RGB 255,255,224) sets the preview apart from the editable
		// fields.
		previewArea.setBackground(new java.awt.Color(255,255,224));
	}
}
