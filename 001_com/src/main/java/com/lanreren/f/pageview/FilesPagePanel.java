/*
 * Builds the data source page. A list of project files, backed by a list model, runs across the
 * top, with a row of action buttons below it, then extraction mode, path option check boxes and
 * file id controls. The grid has six columns, five of them 90 px and a last one that grows, and
 * seven rows. Only components and the list model are set up here: no listeners are attached, and
 * the combo box starts empty.
 */
package com.lanreren.f.pageview;

import com.lanreren.app.ReqProject;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.core.messages.Messages;
import com.lanreren.core.messages.ParsingModeLabel;
import com.lanreren.ui.ComponentStyler;
import com.lanreren.f.page.PagePanel;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Basic ui components found on files pages
 *
 */
@SuppressWarnings("serial")
public abstract class FilesPagePanel extends PagePanel {
	/**
	 * The field initializer runs before the constructor body, so the model already exists when the
	 * list is bound to it. Elements added to or removed from it show in the file list at once.
	 */
	protected DefaultListModel<ProjectReqFile> analyzedFilesModel = new DefaultListModel<>();
	
	protected JButton addBatchButton;
	protected JButton deleteButton;
	protected JCheckBox relativeCheckBox;
	protected JCheckBox leafCheckBox;
	protected JList<ProjectReqFile> fileList;
	protected JButton openButton;
	protected JButton addFileButton;
	protected JLabel fileIdLabel;
	protected JButton editFileIdButton;
	protected JButton pathButton;
	protected JComboBox<ParsingModeLabel> extractionModeCombo;
	
	 /**
    * Create the panel.
    */


	public FilesPagePanel(ReqProject owner) {
	    super(owner, Messages.lookup("common.DATASOURCE"), Messages.lookup("PageFiles.GUI_ANALYZEDFILE_DESC"));
	    this.owner = owner;
		// Row 1 is sized at 100 px and grows, so the file list takes the extra vertical space.
		setLayout(new MigLayout("", "[90px,fill][90px,fill][90px,fill][90px,fill][90px,center][grow,fill]", "[][100.00px,grow][][][][][]"));
		JScrollPane fileScroll = new JScrollPane();
		// Spans all six columns over rows 0 and 1.
		add(fileScroll, "cell 0 0 6 2,growy");
		
		fileList = new JList<ProjectReqFile>();
		fileList.setVisibleRowCount(-1);
		fileScroll.setViewportView(fileList);
		fileList.setValueIsAdjusting(true);
		fileList.setToolTipText(Messages.lookup("PageFiles.GUI_FILELIST_DESC"));
		// Each row is drawn by ReqFileCellRenderer rather than by the default toString rendering.
		fileList.setCellRenderer(new ReqFileCellRenderer());
		// Replaces the list's default model, so the list shows exactly the elements of
		// analyzedFilesModel.
		fileList.setModel(this.analyzedFilesModel);
		
		JLabel lblLabelAction = new JLabel(Messages.lookup("common.ACTION"));
		lblLabelAction.setForeground(Color.DARK_GRAY);
		ComponentStyler.styleHeader(lblLabelAction);
		add(lblLabelAction, "cell 0 2");
		
		this.addFileButton = new JButton();
		this.addFileButton.setToolTipText(Messages.lookup("PageFiles.guiButtonAddFile.toolTipText")); // //$NON-NLS-1$
		this.addFileButton.setText(Messages.lookup("PageFiles.guiButtonAddFile.text")); // //$NON-NLS-1$
		// Action buttons run left to right along row 3, columns 0 to 4, one per column; growx
		// stretches each to its column width.
		add(this.addFileButton, "cell 0 3,growx,aligny center");

		this.addBatchButton = new JButton();
		this.addBatchButton.setToolTipText(Messages.lookup("PageFiles.guiButtonAddBatch.toolTipText")); // //$NON-NLS-1$
		this.addBatchButton.setText(Messages.lookup("PageFiles.guiButtonAddBatch.text")); // //$NON-NLS-1$
		add(this.addBatchButton, "cell 1 3,growx,aligny center");


		this.deleteButton = new JButton();
		this.deleteButton.setToolTipText(Messages.lookup("PageFiles.GUI_DELBUTTON_DESC"));
		this.deleteButton.setText(Messages.lookup("common.DELETE")); // //$NON-NLS-1$
		add(this.deleteButton, "cell 2 3,growx,aligny center");
		
		
		this.openButton = new JButton();
		this.openButton.setToolTipText(Messages.lookup("PageFiles.guiButtonOpen.toolTipText")); // //$NON-NLS-1$
		this.openButton.setText(Messages.lookup("common.OPEN"));
		add(this.openButton, "cell 3 3,growx");
		
		
		this.pathButton = new JButton();
		this.pathButton.setToolTipText(Messages.lookup("AbstractPageFilesGui.btnUpdatePath.toolTipText")); // //$NON-NLS-1$
		this.pathButton.setText(Messages.lookup("common.PATH")); // //$NON-NLS-1$
		add(this.pathButton, "cell 4 3,growx");
		
		JLabel lblLabelDatasourceinfo = new JLabel(Messages.lookup("AbstractPageFilesGui.blDataSourceInformation.text")); // //$NON-NLS-1$
		lblLabelDatasourceinfo.setForeground(Color.DARK_GRAY);
		ComponentStyler.styleHeader(lblLabelDatasourceinfo);
		// The header spans the first three columns of row 4.
		add(lblLabelDatasourceinfo, "cell 0 4 3 1");


		JLabel lblLabelExtraction = new JLabel(Messages.lookup("AbstractPageFilesGui.ExtractionMethod")); 
		lblLabelExtraction.setHorizontalAlignment(SwingConstants.CENTER);
		// The label spans columns 0 and 1 and is pushed right, next to the combo in column 2.
		add(lblLabelExtraction, "cell 0 5 2 1,alignx right");
		
		this.extractionModeCombo = new JComboBox<ParsingModeLabel>();
		// No items are added here, so the combo is empty after construction.
		add(this.extractionModeCombo, "cell 2 5,growx");
		this.extractionModeCombo.setToolTipText(Messages.lookup("AbstractPageFilesGui.comboMode.toolTipText")); // //$NON-NLS-1$

	
		this.relativeCheckBox = new JCheckBox();
		this.relativeCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		this.relativeCheckBox.setToolTipText(Messages.lookup("PageFiles.GUI_RELATIVEBUTTON_DESC")); // //$NON-NLS-1$
		this.relativeCheckBox.setText(Messages.lookup("DialogOption.GUI_RELATIVE_TEXT")); // //$NON-NLS-1$
		// flowy stacks any further component placed in the same cell vertically instead of side by
		// side.
		add(this.relativeCheckBox, "flowy,cell 0 6,aligny top");

		this.leafCheckBox = new JCheckBox();
		this.leafCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		this.leafCheckBox.setToolTipText(Messages.lookup("PageFiles.GUI_LEAF.DESC")); // //$NON-NLS-1$
		this.leafCheckBox.setText(Messages.lookup("PageFiles.GUI_LEAF.TEXT")); // //$NON-NLS-1$
		add(this.leafCheckBox, "flowy,cell 1 6,aligny top");

		
		this.fileIdLabel = new JLabel(Messages.lookup("common.FILEID")); // //$NON-NLS-1$
		this.fileIdLabel.setToolTipText(Messages.lookup("AbstractPageFilesGui.guiId3.toolTipText")); // //$NON-NLS-1$
		// Aligned right in column 2 so it sits against the edit button in column 3.
		add(this.fileIdLabel, "cell 2 6,alignx right");
		
		this.editFileIdButton = new JButton(Messages.lookup("common.EDIT")); // //$NON-NLS-1$
		this.editFileIdButton.setToolTipText(Messages.lookup("AbstractPageFilesGui.guiBtnEditFileID.toolTipText")); // //$NON-NLS-1$
		add(this.editFileIdButton, "cell 3 6,alignx center,aligny center");
	}

}
