/*
 * Shows project properties in a modal dialog as a two-column table of name and value, and writes
 * the values back to the given container only when Save is pressed. openPropertyEditor builds a
 * PropertyTableModel, which copies the stored values, and a PropertyTable, which picks the
 * renderer and editor of each value row by the type of that definition's default. Each edit goes
 * into the model's values and into a scratch copy of the container, against which each
 * definition's enable predicate is tested, so one value can enable or disable other rows. apply
 * then writes every row into the real container.
 */
package com.lanreren.ui.editor;

import com.lanreren.control.common.api.ProjectEditorFactory;
import com.lanreren.core.messages.Messages;
import com.lanreren.util.helpers.OsHelper;
import com.lanreren.util.project.PassString;
import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.PropertyContainerMemory;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.RegExString;
import com.lanreren.wizard.cell.CheckBoxCells;
import com.lanreren.wizard.cell.LabelCells;
import com.lanreren.wizard.cell.PasswordCells;
import com.lanreren.wizard.cell.RegExCells;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Editor of project properties: a dialog with a table of the properties' names and values,
 * each value with the cell of its type (check box, regular expression, password, text).
 */
public final class ProjectEditors implements ProjectEditorFactory {

  /**
   * The single instance, returned by each of the three static accessors below; the constructor is
   * private so no other can be made.
   */
  private static final ProjectEditors INSTANCE = new ProjectEditors();

  private ProjectEditors() {
  }

  public static ProjectEditors instance() {
    return INSTANCE;
  }

  /** The editor factory handed to the controls. */
  public static ProjectEditorFactory getEditors() {
    return INSTANCE;
  }

  public static Object getEditorFactory() {
    return INSTANCE;
  }

  /** Values of the properties being edited, by row. */
  static final class PropertyTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * Rows of the table, in order; entry i of values holds the value for entry i of this list.
     */
    private final List<PropertyDefinition> definitions;
    /**
     * Current typed value of each row: a Boolean, a RegExString or a String, as read picks by the
     * type of the default.
     */
    private final List<Object> values = new ArrayList<>();
    /**
     * Target of apply; left unchanged until then.
     */
    private final PropertyContainer container;
    /** The stored values with the edits made so far, which decide what is enabled. */
    private final PropertyContainerMemory edited = new PropertyContainerMemory();

    PropertyTableModel(final PropertyContainer container, final List<PropertyDefinition> definitions) {
      this.container = container;
      this.definitions = definitions;
      // Every stored property is copied as a string, not only the listed ones, so enable
      // predicates that look at properties outside the table still see their stored values.
      for (String id : container.getPropertyIds()) {
        edited.putString(id, container.getString(id, ""));
      }
      for (PropertyDefinition d : definitions) {
        values.add(read(container, d));
      }
    }

    /**
     * Reads the stored value with the definition's default as fallback; the default's type picks
     * the getter, so a Boolean default gives a Boolean and a RegExString default gives a value
     * decoded from the stored string. The default must not be null, as its toString is taken.
     */
    private static Object read(final PropertyContainer c, final PropertyDefinition d) {
      final Object def = d.getDefaultValue();
      if (def instanceof Boolean) {
        return c.getBoolean(d.getID(), (Boolean) def);
      } else if (def instanceof RegExString) {
        return RegExString.ofEncoded(c.getString(d.getID(), def.toString()));
      }
      return c.getString(d.getID(), def.toString());
    }

    boolean isEnabled(final int row) {
      // A row without an enable predicate is always enabled; otherwise the predicate is tested
      // against the edited copy, so it follows unsaved edits.
      return definitions.get(row).getIsEnabled() == null || definitions.get(row).getIsEnabled().test(edited);
    }

    @Override
    public int getRowCount() {
      return definitions.size();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public String getColumnName(final int column) {
      return column == 0 ? Messages.lookup("common.NAME") : Messages.lookup("common.VALUE");
    }

    @Override
    public Object getValueAt(final int row, final int column) {
      return column == 0 ? definitions.get(row).getName() : values.get(row);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
      // Only the value column is editable, and only while its row is enabled, so a disabled row
      // keeps its value.
      return column == 1 && isEnabled(row);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
      if (column == 1) {
        values.set(row, value);
        // Writes to the scratch copy only, so isEnabled sees the new value while the real
        // container stays untouched until apply.
        store(edited, row);
        // the other rows may be enabled or disabled by this value
        fireTableRowsUpdated(0, getRowCount() - 1);
      }
    }

    /** Store the edited values into the container. */
    void apply() {
      // Every row is written, edited or not, so values that were only defaults become stored.
      for (int i = 0; i < definitions.size(); ++i) {
        store(container, i);
      }
    }

    /** Store the value of a row into a container. */
    private void store(final PropertyContainer target, final int row) {
      final Object v = values.get(row);
      // Booleans keep their type through putBoolean; anything else goes in as its toString, and a
      // null value as the empty string.
      if (v instanceof Boolean) {
        target.putBoolean(definitions.get(row).getID(), (Boolean) v);
      } else {
        target.putString(definitions.get(row).getID(), v == null ? "" : v.toString());
      }
    }
  }

  /** Table choosing the cell of each value by the type of its default. */
  private static final class PropertyTable extends JTable {
    private static final long serialVersionUID = 1L;
    /**
     * Its isEnabled is handed to the renderers as the row test.
     */
    private final PropertyTableModel model;
    private final List<PropertyDefinition> definitions;

    PropertyTable(final PropertyTableModel model, final List<PropertyDefinition> definitions) {
      super(model);
      this.model = model;
      this.definitions = definitions;
      setRowHeight(22);
    }

    private Object defaultOf(final int row) {
      return definitions.get(row).getDefaultValue();
    }

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
      if (column == 0) {
        // A new renderer is built on each call; the name column uses the label renderer with the
        // row's enabled state.
        return new LabelCells.ObjectLabelRenderer(model::isEnabled);
      }
      final Object def = defaultOf(row);
      if (def instanceof Boolean) {
        return new CheckBoxCells.CheckBoxRenderer(model::isEnabled);
      } else if (def instanceof RegExString) {
        return new RegExCells.RegExCellRenderer(model::isEnabled);
      } else if (def instanceof PassString) {
        // The password renderer is the only one not given the enabled test.
        return new PasswordCells.PasswordCellRenderer();
      }
      return new LabelCells.ObjectLabelRenderer(model::isEnabled);
    }

    @Override
    public TableCellEditor getCellEditor(final int row, final int column) {
      // The column is not checked: JTable asks for an editor only for cells the model calls
      // editable, which are value cells. Defaults of other types fall through to a plain text
      // field, whose text is stored back as a String.
      final Object def = defaultOf(row);
      if (def instanceof Boolean) {
        return new DefaultCellEditor(new JCheckBox());
      } else if (def instanceof RegExString) {
        return new RegExCells.RegExCellEditor();
      } else if (def instanceof PassString) {
        return new PasswordCells.PasswordCellEditor();
      }
      return new DefaultCellEditor(new JTextField());
    }
  }

  @Override
  public boolean openPropertyEditor(final PropertyContainer container, final String title, final Optional<?> header,
      final Optional<?> footer, final List<PropertyDefinition> properties, final Optional<URI> helpPage) {
    final PropertyTableModel model = new PropertyTableModel(container, properties);
    final PropertyTable table = new PropertyTable(model, properties);
    // Modal with no owner frame, so setVisible below blocks until the dialog is disposed or
    // hidden.
    final JDialog dialog = new JDialog((java.awt.Frame) null, title, true);
    // A one-element array so the Save listener can set the flag from its lambda; it stays false on
    // Cancel or when the window is closed.
    final boolean[] accepted = { false };
    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    if (helpPage.isPresent()) {
      final JButton help = new JButton(Messages.lookup("common.HELP"));
      help.addActionListener(e -> OsHelper.openPage(helpPage.get().toString()));
      buttons.add(help);
    }
    final JButton ok = new JButton(Messages.lookup("common.SAVE"));
    ok.addActionListener(e -> {
      // Ends a cell edit still in progress so its value reaches setValueAt before apply; without
      // this the last typed value would be lost.
      if (table.isEditing()) {
        table.getCellEditor().stopCellEditing();
      }
      model.apply();
      accepted[0] = true;
      dialog.dispose();
    });
    final JButton cancel = new JButton(Messages.lookup("common.CANCEL"));
    // Cancel disposes without apply, so the container keeps its earlier values.
    cancel.addActionListener(e -> dialog.dispose());
    buttons.add(ok);
    buttons.add(cancel);
    dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    // Enter in the dialog triggers Save.
    dialog.getRootPane().setDefaultButton(ok);
    dialog.setSize(640, 420);
    dialog.setLocationRelativeTo(null);
    dialog.setVisible(true);
    // Read only after the modal setVisible call has returned.
    return accepted[0];
  }
}
