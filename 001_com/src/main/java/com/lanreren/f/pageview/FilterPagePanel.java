/*
 * Builds the filter page: three multi-line text panes for position, title and style name filters,
 * each in its own scroll pane, plus a single-line maximum version field. The panel registers
 * itself as key listener on all four inputs, so keystrokes from any of them reach the KeyListener
 * methods that a concrete subclass must supply.
 */
package com.lanreren.f.pageview;

import com.lanreren.app.ReqProject;
import com.lanreren.core.messages.Messages;
import com.lanreren.f.page.PagePanel;

import java.awt.Color;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * Basic ui components found on filter pages
 *
 */
@SuppressWarnings("serial")
public abstract class FilterPagePanel extends PagePanel implements KeyListener {
	protected JTextField versionMaxField;
	protected JTextPane positionFilterPane;
	protected JTextPane titleFilterPane;
	protected JTextPane styleNameFilterPane;

	
	 /**
    * Create the panel.
    */


	public FilterPagePanel(ReqProject owner) {
	    super(owner, Messages.lookup("common.FILTERS") , Messages.lookup("PageFilter.TOOTLTIP_PAGEFILTER"));
	    
		// There are two columns, labels and then inputs that grow. The three pane rows start at 30
		// px and share extra height equally with grow weight 30, and the version row does not
		// grow.
		setLayout(new MigLayout("", "[75.00px][179.00px,grow]", "[30px,grow 30,fill][30px,grow 30,fill][30px,grow 30,fill][22.00]"));
		
		// One border instance is shared by the three panes, giving each a gray line outline.
		Border border = BorderFactory.createLineBorder(Color.GRAY);
		
		JLabel lblPositionfilter = new JLabel(Messages.lookup("PageFilter.POSITION_FILTER"));
		add(lblPositionfilter, "cell 0 0,alignx trailing");
		
		JScrollPane positionScroll = new JScrollPane();
		// grow lets the scroll pane fill its cell in both directions, so the pane expands with the
		// panel.
		add(positionScroll, "cell 1 0,grow");
		
		this.positionFilterPane = new JTextPane();
		positionScroll.setViewportView(this.positionFilterPane);
		positionFilterPane.setToolTipText(Messages.lookup("PageFilter.TOOLTIP_POSITION_FILTER"));
		positionFilterPane.setBorder(border);
		

		// The same listener object serves every input, so a handler can tell them apart only by
		// the event's source component.
		positionFilterPane.addKeyListener(this);
		
		JLabel lblTitlefilter = new JLabel(Messages.lookup("PageFilter.TITLE_FILTER"));
		add(lblTitlefilter, "cell 0 1,alignx trailing");
		
		JScrollPane titleScroll = new JScrollPane();
		
		add(titleScroll, "cell 1 1,grow");
		
		this.titleFilterPane = new JTextPane();
		titleScroll.setViewportView(this.titleFilterPane);
		
		titleFilterPane.setToolTipText(Messages.lookup("PageFilter.TOOLTIP_TITLE_FILTER"));
		titleFilterPane.setBorder(border);
	
		titleFilterPane.addKeyListener(this);
		
		
		JLabel lblStylenamefilters = new JLabel(Messages.lookup("PageFilter.STYLE_NAME_FILTERS"));
		add(lblStylenamefilters, "cell 0 2,alignx trailing");
	
		JScrollPane styleNameScroll = new JScrollPane();
		
		add(styleNameScroll, "cell 1 2,grow");
		
		this.styleNameFilterPane = new JTextPane();
		styleNameScroll.setViewportView(this.styleNameFilterPane);
		
		styleNameFilterPane.setToolTipText(Messages.lookup("PageFilter.TOOLTIP_STYLE_NAME_FILTER"));
		styleNameFilterPane.setBorder(border);
	
		
	
		styleNameFilterPane.addKeyListener(this);
		
		JLabel lblMaxVersion = new JLabel(Messages.lookup("PageFilter.VERSION_MAX"));
		add(lblMaxVersion, "cell 0 3,alignx trailing");
		
		this.versionMaxField = new JTextField();
		this.versionMaxField.addKeyListener(this);
		this.versionMaxField.setToolTipText(Messages.lookup("PageFilter.TOOLTIP_VERSIONMAX"));
		this.versionMaxField.setColumns(10);
		add(this.versionMaxField, "cell 1 3,growx");
	}

}
