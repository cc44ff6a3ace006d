/*
 * Drives a Swing list of custom requirement tags that mirrors the ObjectContainer returned by
 * getTags(). The constructor installs its own list model and wires the add, edit and remove
 * buttons, selection, double-click and drag-and-drop to this helper. Adding, editing and removing
 * go through CustomTagDialog or direct removal, and each change is applied to both the container
 * and the list model. Drag-and-drop reorders entries in both as well. updateButtons recomputes
 * enablement and then notifies the callback. Subclasses supply the container and the
 * applicability, and reload rebuilds the model from the container.
 */
package com.lanreren.wizard.cover;

import com.lanreren.app.i18n.I18N;
import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.shared.RequirementAttribute;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.wizard.dialog.CustomTagDialog;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jspecify.annotations.NonNull;

public abstract class CustomTagListHelper implements ActionListener {
    final class TagTransferHandler extends TransferHandler {

        TagTransferHandler() {
            super();
        }

        /**
         * A drop is accepted only for string data landing on a real list position; an index of -1
         * means the list reported no insert point.
         */
        public boolean canImport(TransferSupport support) {
            if (support.isDataFlavorSupported(DataFlavor.stringFlavor) && support.isDrop()) {
                JList.DropLocation loc = (JList.DropLocation) support.getDropLocation();
                if (loc.getIndex() == -1)
                    return false;
                return true;
            }
            return false;
        }

        public boolean importData(TransferSupport support) {
            if (!canImport(support)) {
                return false;
            }
            Transferable transferable = support.getTransferable();
            String data;
            try {
                data = (String) transferable.getTransferData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                return false;
            }
            // The string is expected to be the row index written by
            // DragHandler.dragGestureRecognized, so a drag carries a position rather than the tag
            // itself.
            int fromIndex = Integer.parseInt(data);
            JList.DropLocation loc = (JList.DropLocation) support.getDropLocation();
            int dropIndex = loc.getIndex();
            if (fromIndex != dropIndex) {
                // The container is moved with the raw indexes first, and the list model is then
                // rearranged to match.
                getTags().move(fromIndex, dropIndex);
                RequirementAttributeImpl value = listModel.elementAt(fromIndex);
                listModel.removeElementAt(fromIndex);
                // In INSERT mode the drop index is the gap before that row, and removing an
                // earlier row shifts the gap down by one. For example, with five rows, moving row
                // 1 to gap 4 removes it and reinserts it at 3, just after the former row 3. Moving
                // row 3 to gap 1 reinserts it at 1 unchanged.
                int insertAt = fromIndex < dropIndex ? dropIndex - 1 : dropIndex;
                listModel.insertElementAt(value, insertAt);
            }
            return true;
        }
    }

    /**
     * Starts move drags from the tag list and publishes the selected row index as text for
     * TagTransferHandler. Its drag-source notifications are all no-ops.
     */
    final class DragHandler implements DragGestureListener, DragSourceListener {

        private DragSource dragSource;

        DragHandler() {
            dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(tagList, DnDConstants.ACTION_MOVE, this);
        }

        public final void dragGestureRecognized(DragGestureEvent event) {
            StringSelection selection = new StringSelection(Integer.toString(tagList.getSelectedIndex()));
            // DefaultCopyDrop only sets the drag cursor; the gesture recognizer was registered for
            // ACTION_MOVE.
            dragSource.startDrag(event, DragSource.DefaultCopyDrop, selection, this);
        }

        public final void dragEnter(DragSourceDragEvent event) {
        }

        public final void dragExit(DragSourceEvent event) {
        }

        public final void dragOver(DragSourceDragEvent event) {
        }

        public final void dropActionChanged(DragSourceDragEvent event) {
        }

        public final void dragDropEnd(DragSourceDropEvent event) {
        }
    }

    /**
     * Notified at the end of every updateButtons call, which includes every selection change.
     */
    private CustomTagCallback callback;
    private JList<RequirementAttributeImpl> tagList;
    private JLabel titleLabel;
    /**
     * Holds the same objects as getTags(); every add, remove and move updates both so that list
     * indexes match container order.
     */
    private DefaultListModel<RequirementAttributeImpl> listModel;
    private JButton addButton;
    private JButton editButton;
    private JButton removeButton;
    /**
     * Read each time a tag dialog opens and passed to CustomTagDialog.
     */
    private BooleanSupplier allowedSupplier;

    public CustomTagListHelper(CustomTagCallback callback, JList<RequirementAttributeImpl> tagList, JButton removeButton,
            JButton editButton, JButton addButton, JLabel titleLabel, BooleanSupplier allowedSupplier) {
        this.listModel = new DefaultListModel<>();
        this.callback = callback;
        this.allowedSupplier = allowedSupplier;
        this.tagList = tagList;
        // The list gets a fresh, empty model and shows nothing until reload fills it.
        this.tagList.setModel(this.listModel);
        this.titleLabel = titleLabel;
        this.titleLabel.setText(I18N.of("AbstractCustomTagListHelper.lLblCustomTags.text"));
        this.removeButton = removeButton;
        this.removeButton.addActionListener(this);
        this.editButton = editButton;
        this.editButton.addActionListener(this);
        this.addButton = addButton;
        this.addButton.addActionListener(this);

        // INSERT drop mode makes drop locations gaps between rows, which the index arithmetic in
        // importData relies on.
        this.tagList.setDropMode(DropMode.INSERT);
        this.tagList.setDragEnabled(true);
        this.tagList.setTransferHandler(new TagTransferHandler());
        // Kept for its side effect only: its constructor registers it as the drag gesture listener
        // on tagList.
        new DragHandler();
        this.tagList.addListSelectionListener(new ListSelectionListener() {
            private CustomTagListHelper helper = CustomTagListHelper.this;

            @Override
            public void valueChanged(ListSelectionEvent e) {
                helper.updateButtons();
            }
        });

        tagList.addMouseListener(new MouseAdapter() {
            private CustomTagListHelper owner = CustomTagListHelper.this;

            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    owner.onDoubleClick();
                }
            }
        });

    }

    public interface CustomTagCallback {
        void onComplete();
    }

    /**
     * Container for custom requirement tag properties.
     *
     * @return attribute property container
     */
    public abstract ObjectContainer<@NonNull RequirementAttributeImpl> getTags();

    /**
     * Applicability passed to the tag editing dialog.
     *
     * @return the applicability of the custom tags
     */
    public abstract RequirementAttribute.APPLICABILITY getApplicability();

    /**
     * The CustomizeTags feature gates every control. The list is also disabled when it is empty,
     * and edit and remove need a selected row.
     */
    public final void updateButtons() {
        boolean isAllowed = LanrerenFeature.CustomizeTags.isAllowed();
        tagList.setEnabled(isAllowed && listModel.size() > 0);
        boolean hasSelection = tagList.getSelectedIndex() >= 0;
        removeButton.setEnabled(isAllowed && hasSelection);
        editButton.setEnabled(isAllowed && hasSelection);
        addButton.setEnabled(isAllowed);
        titleLabel.setEnabled(isAllowed);
        callback.onComplete();
    }

    /**
     * Opens the dialog for the selected tag and passes the names of every other tag, excluded by
     * identity. On a non-null result the container is marked modified and the list is repainted,
     * but the list element is not replaced.
     */
    private void editSelectedTag() {
        RequirementAttributeImpl selTag = tagList.getSelectedValue();
        ArrayList<String> existing = new ArrayList<String>();
        for (RequirementAttribute ta : getTags()) {
            RequirementAttribute t;

            if ((t = ta) != selTag)
                existing.add(t.getName());
        }
        CustomTagDialog dlg = new CustomTagDialog(selTag, existing, getApplicability(),
                allowedSupplier.getAsBoolean());
        // After pack, the dialog's top-left corner is placed 200 pixels left of and 150 pixels
        // above the screen centre.
        Point loc = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
        loc.translate(-200, -150);
        dlg.pack();
        dlg.setLocation(loc);
        dlg.setVisible(true);
        if (dlg.getResult() != null) {
            getTags().setModifiedState();
            tagList.repaint();
            updateButtons();
        }
    }

    final void onDoubleClick() {
        editSelectedTag();
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == removeButton) {
            // Removes every selected tag, not just the first one, from both the model and the
            // container before the buttons are refreshed.
            for (RequirementAttribute ta : tagList.getSelectedValuesList()) {
                System.out.println(ta.getName());
                listModel.removeElement(ta);
                getTags().remove(ta);
            }
            updateButtons();
        } else if (evt.getSource() == editButton) {
            editSelectedTag();
        } else if (evt.getSource() == addButton) {
            // A new tag starts with the localized default name and is checked against all existing
            // names. Only a non-null dialog result is added to both stores, selected and scrolled
            // into view.
            ArrayList<String> existing = new ArrayList<String>();
            for (RequirementAttribute t : getTags()) {
                existing.add(t.getName());
            }
            RequirementAttributeImpl selTag = new RequirementAttributeImpl();
            selTag.setTag(I18N.of("AbstractCustomTagListHelper.NEW_TAG"));
            CustomTagDialog dlg = new CustomTagDialog(selTag, existing, getApplicability(),
                    allowedSupplier.getAsBoolean());
            Point loc = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
            loc.translate(-200, -150);
            dlg.pack();
            dlg.setLocation(loc);
            dlg.setVisible(true);
            selTag = dlg.getResult();
            if (selTag != null) {
                listModel.addElement(selTag);
                getTags().add(selTag);
                tagList.setSelectedValue(selTag, true);
                updateButtons();
            }
        }
    }

    /**
     * Clears the model and refills it in container order, so outside changes to getTags() show up
     * here. The closing updateButtons call also fires the callback.
     */
    public final void reload() {
        tagList.removeAll();
        listModel.removeAllElements();
        for (RequirementAttributeImpl t : getTags()) {
            listModel.addElement(t);
        }
        updateButtons();
    }
}
