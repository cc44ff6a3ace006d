/*
 * Abstract filters tab that lays out three multi-line filters (position, title, style name) and a
 * single-line maximum-version field, each next to a label in a two-column grid. Every field
 * registers this panel as its KeyListener, so a concrete subclass receives the keystrokes of all
 * four fields through one set of listener methods. The fields are protected so subclasses can read
 * and fill them.
 */
package com.lanreren.gui.main;

import java.awt.Color;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.Border;

import com.lanreren.core.ReqProject;
import com.lanreren.core.i18n.Messages;
import com.lanreren.gui.pages.AbstractPageGui;

import net.miginfocom.swing.MigLayout;

/**
 * Abstract panel for the filters tab.
 */
public abstract class PageFilterPanel extends AbstractPageGui implements KeyListener {

	/**
	 * All four are built in the constructor and are never null afterwards.
	 */
	protected JTextPane positionFilter;
	protected JTextPane titleFilter;
	protected JTextPane styleNameFilter;
	protected JTextField versionMaxField;
	
	/**
	 * @wbp.parser.constructor
	 */
	public PageFilterPanel(ReqProject project) {
		super(project, Messages.getString("common.FILTERS"), Messages.getString("PageFilter.TOOTLTIP_PAGEFILTER"));

		
		// The columns are a 75px label column and a 179px field column that takes the extra width.
		// The three filter rows start at 30px, share extra height with grow weight 30 and fill
		// their cells; the last row, 22px, holds the version field.
		setLayout(new MigLayout("", "[75.00px][179.00px,grow]", "[30px,grow 30,fill][30px,grow 30,fill][30px,grow 30,fill][22.00]"));
		
		// One border instance is shared by all three text panes.
		Border border = BorderFactory.createLineBorder(Color.GRAY);
		
		JLabel label = new JLabel(Messages.getString("PageFilter.POSITION_FILTER"));
		add(label, "cell 0 0,alignx trailing");
		
		// Each text pane sits in its own scroll pane, so long filter text scrolls inside its grid
		// cell.
		JScrollPane scrollPane = new JScrollPane();
		add(scrollPane, "cell 1 0,grow");
		
		positionFilter = new JTextPane(); 
		scrollPane.setViewportView(positionFilter);

		positionFilter.setToolTipText(Messages.getString("PageFilter.TOOLTIP_POSITION_FILTER"));
		positionFilter.setBorder(border);
		// A key typed in any filter field reaches the same listener methods of this panel.
		positionFilter.addKeyListener(this);
		
		JLabel label_1 = new JLabel(Messages.getString("PageFilter.TITLE_FILTER"));
		add(label_1, "cell 0 1,alignx trailing");
		
		JScrollPane scrollPane_1 = new JScrollPane();
		add(scrollPane_1, "cell 1 1,grow");
		
		titleFilter = new JTextPane();
		scrollPane_1.setViewportView(titleFilter);

		titleFilter.setToolTipText(Messages.getString("PageFilter.TOOLTIP_TITLE_FILTER"));
		titleFilter.setBorder(border);
		titleFilter.addKeyListener(this);
		
		JLabel label_2 = new JLabel(Messages.getString("PageFilter.STYLE_NAME_FILTERS"));
		add(label_2, "cell 0 2,alignx trailing");
		
		JScrollPane scrollPane_2 = new JScrollPane();
		add(scrollPane_2, "cell 1 2,grow");
		
		styleNameFilter = new JTextPane();
		scrollPane_2.setViewportView(styleNameFilter);

		styleNameFilter.setToolTipText(Messages.getString("PageFilter.TOOLTIP_STYLE_NAME_FILTER"));
		styleNameFilter.setBorder(border);
		styleNameFilter.addKeyListener(this);
		
		JLabel lblVersionMax = new JLabel(Messages.getString("PageFilter.VERSION_MAX"));
		add(lblVersionMax, "cell 0 3,alignx trailing");
		
		versionMaxField = new JTextField();
		versionMaxField.addKeyListener(this);
		versionMaxField.setToolTipText(Messages.getString("PageFilter.TOOLTIP_VERSIONMAX"));
		versionMaxField.setColumns(10);
		// The version field only grows in width, so it stays one line high.
		add(versionMaxField, "cell 1 3,growx");

	}

}
