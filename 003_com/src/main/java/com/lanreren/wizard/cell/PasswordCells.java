/*
 * Edits and shows password cells with masked password fields. The editor returns the typed
 * characters wrapped in a PassString, and the renderer shows the cell value's text with every
 * character echoed as a bullet.
 */
package com.lanreren.wizard.cell;

import com.lanreren.util.project.PassString;

import java.awt.Component;
import java.util.Objects;

import javax.swing.JTable;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class PasswordCells {
    
    public static final class PasswordCellEditor extends javax.swing.DefaultCellEditor {
        
        public PasswordCellEditor() {
            // The bullet echo matches the renderer, so a cell looks the same while it is being
            // edited and while it is displayed.
            super(new javax.swing.JPasswordField());
            ((javax.swing.JPasswordField) getComponent()).setEchoChar('\u2022');
        }
    
        @Override
        public final Object getCellEditorValue() {
            // The field's characters become the edited value through PassString.of.
            final char[] pass = Objects.requireNonNull(((javax.swing.JPasswordField) getComponent()).getPassword());

            return PassString.of(pass);
        }
    }
    
    public static final class PasswordCellRenderer extends javax.swing.JPasswordField implements javax.swing.table.TableCellRenderer {

        public PasswordCellRenderer() {
            super();
            this.setEchoChar('\u2022');
            // With no border and no editing, the field acts only as a painted stamp inside the
            // cell.
            this.setBorder(null);
            this.setEditable(false);
        }

        @Override
        public final Component getTableCellRendererComponent(final @Nullable JTable table, final @Nullable Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            if (value == null) {
                this.setText("");
            } else {
                // Whatever toString returns is masked, so only its length can be seen in the cell.
                this.setText(value.toString());
            }
            // Colours change only when a table is given; otherwise this shared instance keeps the
            // colours of the previous cell it painted.
            if (table != null) {
                if (isSelected) {
                    this.setBackground(table.getSelectionBackground());
                    this.setForeground(table.getSelectionForeground());
                } else {
                    this.setBackground(table.getBackground());
                    this.setForeground(table.getForeground());
                }
            }
            return this;
        }
    }
}
