/*
 * Binds a Swing list, its remove, edit and add buttons and a title label to a tag collection that
 * the subclass supplies through getTags. The list model is kept in step with that collection. The
 * constructor installs the model, the listeners and a drag-and-drop handler that reorders tags.
 * Button clicks go through actionPerformed, and both edit and double-click open CustomTagDialog.
 * Most changes end in updateButtons, which sets enabled states and then notifies the Refreshable
 * listener; refresh rebuilds the model from getTags.
 */
package com.lanreren.ui.cms;

import com.lanreren.core.feature.Feature;
import com.lanreren.core.messages.Messages;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.gui.tabs.TagListDragSource;
import com.lanreren.persistence.CoverageKind;
import com.lanreren.dialogs.CustomTagDialog;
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

public abstract class AbstractListEditor implements ActionListener 
{

	private Refreshable listener;
	
	public AbstractListEditor(Refreshable listener,
			JList<PropertyDefinition2> lstTags, JButton rem, JButton edit,
			JButton add, JLabel title) 
	{
		this.listener = listener;
		this.tagList = lstTags;
		// The list shows this model, and actionPerformed and TagTransferHandler edit it directly
		// alongside getTags, so each change must touch both to keep them aligned.
		this.tagModel = new DefaultListModel<PropertyDefinition2>();
		this.tagList.setModel(tagModel);
		
		this.titleLabel = title;
		this.titleLabel.setText(Messages.lookup("AbstractCustomTagListHelper.lLblCustomTags.text"));

		this.removeButton = rem;
		this.removeButton.addActionListener(this);

		this.editButton = edit;
		this.editButton.addActionListener(this);

		this.addButton = add;
		this.addButton.addActionListener(this);

		tagList.setDropMode(DropMode.INSERT);
		tagList.setDragEnabled(true);
		tagList.setTransferHandler(new TagTransferHandler(this));

		new TagListDragSource(this);

		tagList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent arg0) 
			{
				updateButtons();
			}
		});
		tagList.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{
				if(e.getClickCount() == 2) 
				{
					onTagDoubleClick();
				}
			}
		});
	}
	
	public abstract ObjectContainer<PropertyDefinition2>  getTags();
	public abstract CoverageKind        getTagRules();

	public JList<PropertyDefinition2> tagList;
	DefaultListModel<PropertyDefinition2> tagModel = new DefaultListModel<PropertyDefinition2>();

	private JButton removeButton;
	private JButton editButton;
	private JButton addButton;
	private JLabel titleLabel;
	
	public final void updateButtons() 
	{		
		final boolean isFeature = Feature.CustomizeTags.isAvailable();
		// The list is disabled when it is empty or the feature is unavailable; remove and edit
		// also need a selection, while add needs only the feature.
		tagList.setEnabled(isFeature && tagModel.size() > 0);
		boolean selected = tagList.getSelectedIndex() >= 0;
		removeButton.setEnabled(isFeature && selected);
		editButton.setEnabled(isFeature && selected);
		addButton.setEnabled(isFeature);
		titleLabel.setEnabled(isFeature);
		
		// The listener is told on every call, including selection changes and refresh.
		this.listener.onChanged();
	}
	
	private void editTag() 
	{
		PropertyDefinition2 tag = tagList.getSelectedValue();
		ArrayList<String> labels = new ArrayList<String>();
		// Tags are compared by identity, so only the edited tag's own label is left out of the
		// labels passed to the dialog.
		for (PropertyDefinition2 t : getTags()) 
		{
			if (t != tag) 
			{
				labels.add(t.getLabel());
			}
		}
		CustomTagDialog dialog = new CustomTagDialog(tag, labels, getTagRules());
		final Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// The dialog's top-left corner is placed 200 px left of and 150 px above the screen
		// centre.
		center.translate(-200, - 150);
		dialog.pack();
		dialog.setLocation(center);
		
		dialog.setVisible(true);
		// A non-null result counts as confirmed: the collection is marked modified and the list
		// repainted, while the model itself is left as it is.
		if(dialog.getTag() != null)
		{
			getTags().setModifiedState();
			tagList.repaint();
			updateButtons();
		}
	}

	final void onTagDoubleClick() 
	{
		editTag();
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{		
		if (e.getSource() == removeButton) 
		{
			// Each selected tag is removed from both the model and the collection so the two stay
			// aligned.
			for (PropertyDefinition2 t : tagList.getSelectedValuesList()) 
			{
				System.out.println(t.getLabel());
				tagModel.removeElement(t);
				getTags().remove(t);
			}
			updateButtons();
		} 
		else if (e.getSource() == editButton) 
		{
			editTag();
		} 
		else if (e.getSource() == addButton) 
		{
			// Labels of all existing tags are collected, since no tag is being edited here.
			ArrayList<String> labels = new ArrayList<String>();
			for (PropertyDefinition2 t : getTags()) 
			{
				labels.add(t.getLabel());
			}
			PropertyDefinition2 newTag = new PropertyDefinition2();
			newTag.setDefaultValue(Messages.lookup("AbstractCustomTagListHelper.NEW_TAG"));
			CustomTagDialog dialog = new CustomTagDialog(newTag, labels, getTagRules());
			Point center = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			center.translate(-200, - 150);
			dialog.pack();
			dialog.setLocation(center);
			dialog.setVisible(true);
			if (dialog.getTag() != null) 
			{
				// The new tag goes into both the model and the collection, then it is selected and
				// scrolled into view.
				tagModel.addElement(dialog.getTag());
				getTags().add(dialog.getTag());
				tagList.setSelectedValue(dialog.getTag(), true);
				updateButtons();
			}
		}
	}

	public final void refresh() 
	{	
		tagList.removeAll();
		// The model is cleared and refilled in the collection's order.
		tagModel.removeAllElements();

		for (PropertyDefinition2 p : getTags()) 
		{
			tagModel.addElement(p);
		}
		updateButtons();
	}
}
