/*
 * Keeps a Swing list of tag objects in step with the tag container returned by getTags(), and
 * drives its add, edit and delete buttons. The constructor installs a fresh list model, routes all
 * three buttons to actionPerformed and attaches drag-and-drop, selection and double-click
 * handling. Each change is applied to both the model and the container, after which
 * updateButtonStates re-gates the controls and asks the owner to refresh; reload rebuilds the
 * model from the container.
 */
package com.lanreren.gui.tabs;

import com.lanreren.licensing.ProductFeature;
import com.lanreren.core.i18n.Messages;
import com.lanreren.persistence.CoverageKind;
import com.lanreren.persistence.Requirement2;
import com.lanreren.dialogs.TagEditDialog;
import com.lanreren.util.project.ObjectContainer;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract  class AbstractCustomTagListHelper implements ActionListener{

	public AbstractCustomTagListHelper(Refreshable owner, JList<Requirement2> tagList, JButton deleteButton, JButton editButton, JButton addButton, JLabel label){
		this.owner = owner;
		this.tagList = tagList;
		model = new DefaultListModel<Requirement2>();
		tagList.setModel(model);
		this.label = label;
		this.label.setText(Messages.getString("AbstractCustomTagListHelper.lLblCustomTags.text")); //$NON-NLS-1$
		
		this.deleteButton = deleteButton;
		this.deleteButton.addActionListener(this);
		this.editButton = editButton;
		this.editButton.addActionListener(this);
		this.addButton = addButton;
		this.addButton.addActionListener(this);
		
		// Drops insert between rows, which the index arithmetic in TagListTransferHandler relies
		// on.
		tagList.setDropMode(DropMode.INSERT);
		tagList.setDragEnabled(true);
		tagList.setTransferHandler(new TagListTransferHandler(this));
		new TagListDragSource(this);
		
		tagList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				updateButtonStates();
			}
		});
		tagList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2){
					onDoubleClick();
				}
			}
		});
	}
	private JLabel label;
	
	/**
	 * Subclasses supply the backing container and the options handed to each TagEditDialog;
	 * getTags() is called anew on each operation rather than cached.
	 */
	public abstract ObjectContainer<Requirement2> getTags();
	public abstract CoverageKind getDialogOptions();
	
	 
	DefaultListModel<Requirement2> model = new DefaultListModel<Requirement2>();
	
	JList<Requirement2> tagList;
	private JButton deleteButton;
	private JButton editButton;
	private JButton addButton;
	
	/**
	 * Controls are enabled only while the CustomizeTags feature is available; the list also needs
	 * at least one entry, and delete and edit need a selection. owner.refresh() runs on every
	 * call, including each selection change.
	 */
	public final void updateButtonStates(){
		final boolean enabled = ProductFeature.CustomizeTags.isAvailable();
		tagList.setEnabled(enabled && model.size() > 0);
		boolean isItemSelected = tagList.getSelectedIndex() >= 0;
		deleteButton.setEnabled(enabled && isItemSelected);
		editButton.setEnabled(enabled && isItemSelected);
		addButton.setEnabled(enabled);
		label.setEnabled(enabled);
		owner.refresh();
	}
	
	private Refreshable owner;
	
	/**
	 * The dialog gets the titles of every other tag, compared by identity so the edited tag's own
	 * title is left out; a non-null result marks the container modified and repaints the list.
	 */
	private void editSelectedTag(){
		final Requirement2 selectedValue = tagList.getSelectedValue();
		final List<String> tagNames = new ArrayList<String>();
		for(Requirement2 _r : getTags()){
			if(_r != selectedValue)
				tagNames.add(_r.getTitle());
		}
		final TagEditDialog dlg = new TagEditDialog(selectedValue, tagNames, getDialogOptions());
		final Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
	    //the below code can be used to offset the location of the window
	    centerPoint.translate(-200, -150);
		dlg.pack();
		dlg.setLocation(centerPoint);
		dlg.setVisible(true);
		
		if(dlg.getResult() != null){
			getTags().setModifiedState();
			tagList.repaint();
			updateButtonStates();
		}
	}
	
	final void onDoubleClick(){
		editSelectedTag();
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		if(ae.getSource() == deleteButton){
			// Each selected tag is removed from both the model and the container so the two stay
			// in step.
			for(Requirement2 r : tagList.getSelectedValuesList()){
				System.out.println(r.getTitle());
				model.removeElement(r);
				getTags().remove(r);
			}
			updateButtonStates();
		}
		else if(ae.getSource() == editButton){
			editSelectedTag();
		}
		else if(ae.getSource() == addButton){
			// A new tag is checked against the titles of all existing tags, and the dialog's
			// result, not r itself, is what gets stored, selected and scrolled into view.
			List<String> ls = new ArrayList<String>();
			for(Requirement2 _r : getTags()){
				ls.add(_r.getTitle());
			}
			Requirement2 r = new Requirement2();
			r.setName(Messages.getString("AbstractCustomTagListHelper.NEW_TAG")); //$NON-NLS-1$
			TagEditDialog dlg =  new TagEditDialog(r, ls, getDialogOptions());
			final Point centerPoint = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		    //the below code can be used to offset the location of the window
		    centerPoint.translate(-200, -150);
			dlg.pack();
			dlg.setLocation(centerPoint);
			
			dlg.setVisible(true);
		
			if(dlg.getResult() != null){
				model.addElement(dlg.getResult());
				getTags().add(dlg.getResult());
				tagList.setSelectedValue(dlg.getResult(), true);
				updateButtonStates();				
			}
			
		}
		
	}
	/**
	 * Rows come from the model, so clearing it and refilling it in the container's iteration order
	 * resyncs the display.
	 */
	public final void reload() {
		tagList.removeAll();
		model.removeAllElements();
		for(Requirement2 r2 : getTags()){
			model.addElement(r2);
		}
		updateButtonStates();
	}
}
