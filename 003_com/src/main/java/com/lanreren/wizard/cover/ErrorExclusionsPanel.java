/*
 * Shows the project's error exclusions in a read-only Swing table, with a text field that filters
 * rows by requirement id and a button that removes the selected exclusion. The panel registers
 * itself on the page event bus. It reloads the table model from the owner's exclusion list on
 * refresh or on an HTML-side exclusion event, but only when a text snapshot of that list differs
 * from the last one. Date values are shown in the default locale's medium style when they parse as
 * ISO dates.
 */
package com.lanreren.wizard.cover;

import com.lanreren.app.ReqProject;
import com.lanreren.core.messages.Messages;
import com.lanreren.app.serial.RequirementInfo;
import com.lanreren.f.page.AppEvent;
import com.lanreren.f.page.PageEventBus;
import com.lanreren.f.page.PageListener;
import com.lanreren.f.page.PagePanel;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import org.jspecify.annotations.NonNull;

public final class ErrorExclusionsPanel extends PagePanel implements PageListener {

	static final class ErrorExclusionsTableModel extends AbstractTableModel {

		private ErrorExclusionsTableModel() {}

		private static final String[] COLUMN_KEYS = {
			"wizard.errorExclusions.category",
			"wizard.errorExclusions.requirementId",
			"wizard.errorExclusions.footPrint",
			"wizard.errorExclusions.user",
			"wizard.errorExclusions.date",
			"wizard.errorExclusions.obsolete"
		};

		/**
		 * Indexed by model row; setExclusions replaces the whole list rather than editing it in
		 * place.
		 */
		private List<RequirementInfo> rows = new ArrayList<>();

		final void setExclusions(List<@NonNull RequirementInfo> exclusions) {
			// The model holds its own list, so removing from the owner's list leaves the table
			// unchanged until the next reload.
			rows = new ArrayList<>(exclusions.size());
			for (RequirementInfo exclusion : exclusions) {
				rows.add(exclusion);
			}
			// Makes the table and its row sorter re-read every row and re-run the current filter.
			fireTableDataChanged();
		}

		/**
		 * Takes a model index, not a view index; an out-of-range index throws
		 * IndexOutOfBoundsException from the list.
		 */
		final RequirementInfo getExclusion(int modelRow) {
			return rows.get(modelRow);
		}

		@Override
		public final int getRowCount() {
			return rows.size();
		}

		@Override
		public final int getColumnCount() {
			return COLUMN_KEYS.length;
		}

		@Override
		public final String getColumnName(final int column) {
			// Headers are looked up on each call, in the same order as the switch in getValueAt.
			return Messages.lookup(COLUMN_KEYS[column]);
		}

		@Override
		public final Object getValueAt(final int rowIndex, final int columnIndex) {
			final RequirementInfo exclusion = rows.get(rowIndex);
			return switch (columnIndex) {
				case 0 -> nullToEmpty(exclusion.getCategory());
				case 1 -> nullToEmpty(exclusion.getRequirementId());
				case 2 -> nullToEmpty(exclusion.getFootPrint());
				case 3 -> nullToEmpty(exclusion.getUserName());
				case 4 -> formatDateTime(exclusion.getDate());
				// The obsolete column is the inverse of the enabled flag, so a disabled exclusion
				// shows the TRUE label.
				case 5 -> yesNo(!exclusion.getFlags().getEnabled());
				default -> "";
			};
		}

		@Override
		public final boolean isCellEditable(final int rowIndex, final int columnIndex) {
			return false;
		}
	}


	final ErrorExclusionsTableModel tableModel = new ErrorExclusionsTableModel();
	private final TableRowSorter<ErrorExclusionsTableModel> rowSorter = new TableRowSorter<>(tableModel);
	private final JTable table = new JTable(tableModel);
	private final JTextField filterField = new JTextField();
	/**
	 * Starts empty, so with no exclusions the first snapshot is also empty and the reload is
	 * skipped, leaving the already empty table as it is.
	 */
	private String lastSnapshot = "";

	public ErrorExclusionsPanel(final ReqProject project) {
		super(project, Messages.lookup("wizard.errorExclusions.title"), Messages.lookup("wizard.errorExclusions.title"));
		PageEventBus.SINGLETON.addListener(this);
		// Three columns (right-aligned label, growing filter field, 100px button) over a 25px row
		// and a growing table row.
		setLayout(new MigLayout("", "[right][250px,grow,fill][100px]", "[25px][200px,grow,fill]"));

		// Row 0: [requirement id label] [filterField] [Delete button]
		final JLabel lblRequirementId = new JLabel(Messages.lookup("common.REQUIREMENT_ID"));
		add(lblRequirementId, "cell 0 0");

		filterField.getDocument().addDocumentListener(new DocumentListener() {
			private final ErrorExclusionsPanel panel = ErrorExclusionsPanel.this;

			@Override
			public final void insertUpdate(DocumentEvent e)  { panel.applyFilter(); }
			@Override
			public final void removeUpdate(DocumentEvent e)  { panel.applyFilter(); }
			@Override
			public final void changedUpdate(DocumentEvent e) { panel.applyFilter(); }
		});
		add(filterField, "cell 1 0,growx");

		final JButton btnDelete = new JButton(Messages.lookup("common.DELETE"));
		btnDelete.addActionListener(event -> {
			final ErrorExclusionsPanel panel = this;
			// A view index, which shifts when the filter hides rows.
			int viewRow = table.getSelectedRow();
			if (viewRow >= 0) {
				// For example, if the filter hides model rows 0 and 1, view row 0 maps to model
				// row 2.
				final int modelRow = panel.table.convertRowIndexToModel(viewRow);
				final RequirementInfo exclusion = panel.tableModel.getExclusion(modelRow);
				panel.getOwner().getErrorExclusions().remove(exclusion);
				// The removal changes the snapshot, so this reload always rebuilds the table.
				panel.reloadIfChanged();
				panel.fireModified();
				// This panel ignores the Swing exclusion event in onEvent, so its own broadcast
				// does not trigger a second reload here.
				PageEventBus.SINGLETON.fireEventWithSource(AppEvent.ON_EXCLUSION_MODIFIED_SWING, panel);
			}
		});
		add(btnDelete, "cell 2 0,growx");

		// Row 1: [table spans all 3 columns]
		table.setAutoCreateRowSorter(false);
		// The panel keeps its own sorter so applyFilter can replace its RowFilter after each
		// reload.
		table.setRowSorter(rowSorter);
		table.setFillsViewportHeight(true);
		final JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane, "cell 0 1 3 1,grow");
	}

	@Override
	public final void refresh() {
		reloadIfChanged();
	}

	@Override
	public final String getKind() {
		return "";
	}

	@Override
	public final void onEvent(final AppEvent event) {
		switch (event) {
			// Only HTML-side exclusion changes reload the table; the listed events are ignored,
			// and any other constant throws, so a new AppEvent value needs a case here.
			case ON_EXCLUSION_MODIFIED_HTML -> reloadIfChanged();
			case ON_LOAD, ON_SAVE, ON_PAGE_MODIFIED, ON_EXCLUSION_MODIFIED_SWING,
					ON_OPTION_CHANGED, ON_CHANGE_ADVANCED_REGEXP, ON_CHANGE_CONTROL_SETTINGS -> { }
			default -> throw new IllegalArgumentException();
		}
	}

	private void applyFilter() {
		// Matching is a trimmed, case-insensitive substring test; for example, "req-1" matches
		// "REQ-12".
		final String text = filterField.getText().trim().toLowerCase(Locale.ROOT);
		if (text.isEmpty()) {
			// A null filter shows every row.
			rowSorter.setRowFilter(null);
		} else {
			rowSorter.setRowFilter(new RowFilter<ErrorExclusionsTableModel, Integer>() {
				@Override
				public final boolean include(final Entry<? extends ErrorExclusionsTableModel, ? extends Integer> entry) {
					final Integer modelRow = entry.getIdentifier();
					if (modelRow == null) return false;
					final RequirementInfo exclusion = tableModel.getExclusion(modelRow);
					return nullToEmpty(exclusion.getRequirementId()).toLowerCase(Locale.ROOT).contains(text);
				}
			});
		}
	}

	// Reloads the table only when the exclusions' content has changed.
	private void reloadIfChanged() {
		// Six newline-terminated fields per exclusion, so a change to any field, a reorder or a
		// change in count yields a different string.
		final String snapshot = buildSnapshot();
		if (lastSnapshot.equals(snapshot)) {
			return;
		}
		lastSnapshot = snapshot;
		tableModel.setExclusions(getOwner().getErrorExclusions());
		// Re-installs the filter so the current text applies to the new rows.
		applyFilter();
	}

	private String buildSnapshot() {
		final StringBuilder sb = new StringBuilder();
		for (RequirementInfo exclusion : getOwner().getErrorExclusions()) {
			sb.append(nullToEmpty(exclusion.getCategory())).append('\n');
			sb.append(nullToEmpty(exclusion.getRequirementId())).append('\n');
			sb.append(nullToEmpty(exclusion.getFootPrint())).append('\n');
			sb.append(nullToEmpty(exclusion.getUserName())).append('\n');
			// The raw date string is used, so the snapshot does not depend on the locale.
			sb.append(nullToEmpty(exclusion.getDate())).append('\n');
			sb.append(!exclusion.getFlags().getEnabled()).append('\n');
		}
		return sb.toString();
	}

	static String nullToEmpty(final String value) {
		return value == null ? "" : value;
	}

	static String formatDateTime(final String value) {
		return formatDateTime(value, Locale.getDefault());
	}

	private static String formatDateTime(final String value, final Locale locale) {
		String normalized = nullToEmpty(value);
		if (normalized.isEmpty()) {
			return normalized;
		}

		try {
			// Tries a full date-time first; if that fails, it tries a date-only parse and finally
			// falls back to the raw text.
			final LocalDateTime dateTime = LocalDateTime.parse(normalized, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
			return dateTime.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).withLocale(locale));
		} catch (final DateTimeParseException ignored) {
			return formatDate(normalized, locale);
		}
	}

	private static String formatDate(final String value, final Locale locale) {
		try {
			final LocalDate date = LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE);
			return date.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).withLocale(locale));
		} catch (final DateTimeParseException ignored) {
			// Text that is neither an ISO date-time nor an ISO date is shown unchanged.
			return value;
		}
	}

	static String yesNo(final boolean value) {
		return Messages.lookup(value ? "common.TRUE" : "common.FALSE");
	}
}
