/*
 * Renders any table cell value as a left-aligned opaque label showing its toString text, with
 * colours chosen by a row predicate supplied by the caller.
 */
package com.lanreren.wizard.cell;

import com.lanreren.shared.ColorScheme;
import com.lanreren.wizard.table.style.CellStyles;

import java.awt.Component;
import java.util.function.IntPredicate;

import javax.swing.JTable;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class LabelCells {
    
    public static final class ObjectLabelRenderer extends javax.swing.JLabel implements javax.swing.plaf.UIResource, javax.swing.table.TableCellRenderer {
        private IntPredicate rowPredicate;
        
        public ObjectLabelRenderer(IntPredicate rowPred) {
            this.rowPredicate = rowPred;
            setHorizontalAlignment(javax.swing.JLabel.LEFT);
            // The label must be opaque for the background colours set in the renderer to be
            // painted.
            setOpaque(true);
        }
        
        @Override
        public final Component getTableCellRendererComponent(final @Nullable JTable table, final @Nullable Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            // Rows the predicate accepts keep the table's normal colours whether selected or not;
            // other rows show selection colours only while selected and otherwise the disabled
            // text colour, which is also used when there is no table.
            if (rowPredicate.test(row) && table != null) {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            } else if (isSelected && table != null) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(ColorScheme.TEXT_DISABLED);
                setBackground(CellStyles.defaultBackground);
            }
            // A null value shows as empty text rather than the word null.
            setText(value != null ? value.toString() : "");
            if (hasFocus) {
                setBorder(javax.swing.UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(CellStyles.noFocusBorder);
            }
            return this;
        }
    }
}
