/*
 * Edits regular-expression cells through a separate regex editor dialog instead of typing in
 * place, and renders them as text fields that show the expression. The editor loads the cell's
 * expression into its text field and hands that field to the dialog. If the dialog is accepted,
 * the editor writes the new value straight into the table model and ends the edit.
 */
package com.lanreren.wizard.cell;

import com.lanreren.shared.ColorScheme;
import com.lanreren.util.project.RegExString;
import com.lanreren.dialogs.RegexEditorDialog;
import com.lanreren.wizard.table.style.CellStyles;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.function.IntPredicate;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class RegExCells {
    
    public static final class RegExCellEditor extends DefaultCellEditor {

        public RegExCellEditor() {
            super(new JTextField());
            this.editorComponent.addMouseListener(new MouseAdapter() {
                @Override
                public final void mouseClicked(final @Nullable MouseEvent e) {
                    // Clicks on the editor field trigger nothing
                }
            });
        }

        @Override
        public final @Nullable Component getTableCellEditorComponent(final JTable table, final @Nullable Object value, final boolean isSelected, final int row, final int column) {
            // A null value does nothing: no dialog opens and no editing event is fired.
            if(value != null) {
                delegate.setValue(((RegExString)value).expression());
                // When the dialog reports acceptance, the field text is wrapped again and written
                // to column 1 of the model at this row, whatever column was being edited;
                // otherwise the edit is cancelled.
                if(RegexEditorDialog.editRegex((JTextField)editorComponent, true)) {
                    final RegExString result = RegExString.ofRaw(delegate.getCellEditorValue().toString());
                    final TableModel tmod = table.getModel();
                    tmod.setValueAt(result, row, 1);
                    fireEditingStopped();
                }
                else
                    fireEditingCanceled();
            }
            // Returning null gives JTable no editor component, so the cell never switches to
            // in-place editing.
            return null;
        }

        @Override
        public final Object getCellEditorValue() {
            // The field text is wrapped again with ofRaw, so the value returned is a RegExString,
            // the same type the cell held.
            final Object s = Objects.requireNonNull(delegate.getCellEditorValue());
            return RegExString.ofRaw(s.toString());
        }
    }
    
    public static final class RegExCellRenderer extends JTextField implements javax.swing.table.TableCellRenderer {
        private IntPredicate rowPredicate;
        
        public RegExCellRenderer(IntPredicate rowPred) {
            this.rowPredicate = rowPred;
        }
        
        @Override
        public final Component getTableCellRendererComponent(final @Nullable JTable table, final @Nullable Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // Accepted rows and selected rows both use the text background, so only the foreground
            // shows selection; all other rows, and any row rendered without a table, get the
            // disabled colours.
            if (rowPredicate.test(row) && table != null) {
                setForeground(table.getForeground());
                setBackground(CellStyles.textBackground);
            } else if (isSelected && table != null) {
                setForeground(table.getSelectionForeground());
                setBackground(CellStyles.textBackground);
            } else {
                setForeground(ColorScheme.TEXT_DISABLED);
                setBackground(CellStyles.defaultBackground);
            }
            setText(value != null ? ((RegExString) value).expression() : "");
            if(hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(CellStyles.noFocusBorder);
            }
            return this;
        }
    }
    
}
