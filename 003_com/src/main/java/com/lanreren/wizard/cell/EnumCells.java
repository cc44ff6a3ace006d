/*
 * Supplies a combo-box editor and a label renderer for table cells holding enum constants. Both
 * turn each constant into display text with a message key built from the row's property definition
 * ID and the constant name. The definitions list is indexed by the row number the table passes in,
 * so its order must match the table's rows.
 */
package com.lanreren.wizard.cell;

import com.lanreren.core.messages.Messages;
import com.lanreren.shared.ColorScheme;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.wizard.table.style.CellStyles;

import java.awt.Component;
import java.util.List;
import java.util.Objects;
import java.util.function.IntPredicate;

import javax.swing.JTable;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class EnumCells {
    
    public static final class EnumComboEditor extends javax.swing.DefaultCellEditor {
        private final javax.swing.JComboBox<Enum<?>> combo;
        private List<PropertyDefinition> definitions;
    
        @SuppressWarnings("unchecked")
        public EnumComboEditor(List<PropertyDefinition> defs) {
            super(new javax.swing.JComboBox<Enum<?>>());
            this.definitions = defs;
            combo = Objects.requireNonNull((javax.swing.JComboBox<Enum<?>>)getComponent());
        }
        
        @Override
        public final java.awt.Component getTableCellEditorComponent(javax.swing.JTable tbl, @Nullable Object value, boolean isSelected, int row, int column) {
            // The choices are all constants of the current value's enum type; a null value leaves
            // the combo empty because there is no type to list.
            final Enum<?> val = (Enum<?>)value;
            combo.removeAllItems();
            if(val != null) {
                for(final Enum<?> it : val.getDeclaringClass().getEnumConstants())
                    combo.addItem(it);
            }
            // The row index must be valid for the definitions list, otherwise get throws
            // IndexOutOfBoundsException.
            final PropertyDefinition def = definitions.get(row);
            // A new list renderer is installed on each edit so that it captures the definition of
            // the row being edited; for constant FAST in a definition with ID mode, the key is
            // Menu.mode.FAST.
            combo.setRenderer(new javax.swing.DefaultListCellRenderer() {
                @Override
                public final java.awt.Component getListCellRendererComponent(javax.swing.JList<?> list,@Nullable  Object value, int index, boolean isSel, boolean cellHasFocus) {
                    java.awt.Component lab = super.getListCellRendererComponent(Objects.requireNonNull(list), value, index, isSel, cellHasFocus);
                    if(value != null) {
                        final Enum<?> enumValue = (Enum<?>)value;
                        setText(Messages.lookup("Menu." + def.getID() + "." + enumValue.name()));
                    }
                    return lab;
                }
            });
            // The selection is set only after the items are refilled, because removeAllItems
            // clears any earlier selection.
            combo.setSelectedItem(val);
            return combo;
        }
    }
    
    public static final class PropertyLabelRenderer extends javax.swing.JLabel implements javax.swing.plaf.UIResource, javax.swing.table.TableCellRenderer {
        private IntPredicate rowPredicate;
        private List<PropertyDefinition> definitions;
        
        public PropertyLabelRenderer(IntPredicate rowPred, List<PropertyDefinition> defs) {
            this.rowPredicate = rowPred;
            this.definitions = defs;
            setHorizontalAlignment(javax.swing.JLabel.LEFT);
            setOpaque(true);
        }
        
        @Override
        public final Component getTableCellRendererComponent(final @Nullable JTable table, final @Nullable Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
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
            // Uses the same key scheme as the editor; the value must be an enum constant or null,
            // and null shows as empty text.
            setText(value == null ? "" : Messages.lookup("Menu." + definitions.get(row).getID() + "." + ((Enum<?>) value).name()));
            if (hasFocus) {
                setBorder(javax.swing.UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(CellStyles.noFocusBorder);
            }
            return this;
        }
    }
}
