/*
 * Opens a modal editor where the user edits a regular expression, tries it against a sample
 * string, and writes it back to the caller's text field only when the edit is confirmed. editRegex
 * builds the dialog, centers it on the screen, and then blocks in setVisible until the dialog is
 * disposed. After that it reads the regex field, which holds text only if Close or Enter stored
 * it. Each key release in the regex area or the sample field reruns MatcherFactory.checkMatch and
 * shows its message. The include flag chooses the help text and the background, and it is also
 * passed to the check.
 */
package com.lanreren.dialogs;

import com.lanreren.app.DesktopHelper;
import com.lanreren.core.messages.Messages;
import com.lanreren.util.matchers.MatcherFactory;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

public class RegexEditorDialog extends JDialog implements ActionListener, KeyListener {

	private JTextField sampleField;
	JTextArea regexArea;
	private JLabel resultLabel;

	private JButton closeButton;
	private JButton cancelButton;
	/**
	 * Stays null unless Close or Enter confirms, and editRegex reads null as cancelled, so Cancel,
	 * Escape and the window close button leave the caller's field unchanged.
	 */
	String regex;
	private boolean includeMode;
	private JButton helpButton;

	public static boolean editRegex(JTextField textField, boolean include) {
		// A disabled field is reported as unchanged without the dialog ever opening.
		if (!textField.isEnabled()) return false;
		RegexEditorDialog dialog = new RegexEditorDialog(include, textField.getText());
		dialog.regexArea.setText(textField.getText());
		dialog.pack();
		Point p = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// Shifts the corner by half the packed size so that the dialog's middle lands on the
		// screen center; with a 400x300 dialog and the center at (960,540), the dialog is placed
		// at (760,390).
		p.translate(-dialog.getWidth() / 2, -dialog.getHeight() / 2);
		dialog.setLocation(p);
		// Because the dialog is modal, this call blocks until a button, a key binding or the
		// window close disposes it.
		dialog.setVisible(true);
		dialog.pack();
		if (dialog.regex != null) {
			textField.setText(dialog.regex);
			return true;
		}
		return false;
	}

	private RegexEditorDialog(boolean include, String text) {
		includeMode = include;
		setModal(true);
		setTitle(Messages.lookup("DialogRegex.0"));
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				RegexEditorDialog.class.getResource("/icons/sheep-icon-32x32.png")));
		getContentPane().setLayout(new MigLayout("", "[][120.00px, grow]", "[128.00px][grow, fill][][23px][]"));

		String helpstring;
		if (includeMode) helpstring = Messages.lookup("DialogRegex.5");
		else helpstring = Messages.lookup("DialogRegex.6");

		JLabel helpLabel = new JLabel(helpstring);
		helpLabel.setIcon(new ImageIcon(RegexEditorDialog.class.getResource("/icons/help-icon-64x64.png")));
		getContentPane().add(helpLabel, "cell 0 0 2 1,alignx left");

		JLabel regexLabel = new JLabel(Messages.lookup("common.REGEXP"));
		getContentPane().add(regexLabel, "cell 0 1,alignx center,growy");

		regexArea = new JTextArea();
		getContentPane().add(regexArea, "cell 1 1, grow");
		regexArea.setLineWrap(true);
		regexArea.addKeyListener(this);
		// orange background for include patterns, light blue for exclude patterns
		regexArea.setBackground(new Color((include ? 16753920 : 10079487)));
		regexArea.setText(text);

		JLabel testStringLabel = new JLabel(Messages.lookup("DialogRegex.12"));
		getContentPane().add(testStringLabel, "cell 0 2,alignx center,aligny center");

		sampleField = new JTextField();
		getContentPane().add(sampleField, "flowx,cell 1 2,growx,aligny center");
		sampleField.setColumns(10);
		sampleField.addKeyListener(this);

		resultLabel = new JLabel();
		resultLabel.setForeground(UIManager.getColor("textHighlight"));
		getContentPane().add(resultLabel, "cell 0 3 2 1,alignx center");

		helpButton = new JButton(Messages.lookup("common.HELP"));
		helpButton.addActionListener(this);
		getContentPane().add(helpButton, "flowx,cell 1 4,alignx right");
		// ok close button
		closeButton = new JButton(Messages.lookup("common.CLOSE"));
		closeButton.addActionListener(this);
		getContentPane().add(closeButton, "cell 1 4,alignx right,aligny center");
		// cancel button
		cancelButton = new JButton(Messages.lookup("common.CANCEL"));
		cancelButton.addActionListener(this);
		getContentPane().add(cancelButton, "cell 1 4,alignx center,aligny center");

		// Enter, registered on the root pane, confirms like Close; any newline that does reach the
		// text area is removed on key release, so the stored pattern stays on one line.
		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				regex = regexArea.getText();
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Escape disposes without storing, so regex stays null.
		getRootPane().registerKeyboardAction(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				RegexEditorDialog.this.dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				RegexEditorDialog.this.dispose();
			}
		});
		// Shows the check result for the initial pattern before the dialog appears, while the
		// sample field is still empty.
		updateResult();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Only the two text inputs trigger a recheck, because this dialog is the key listener for
		// both of them.
		if (e.getSource() == sampleField || e.getSource() == regexArea) {
			if (regexArea.getText().contains("\n")) regexArea.setText(regexArea.getText().replaceAll("\n", ""));
			updateResult();
		}
	}

	/**
	 * An empty string from checkMatch is shown as the localized correct message; any other text is
	 * displayed shortened to at most 90 characters, with StringUtils.abbreviate adding an
	 * ellipsis.
	 */
	private void updateResult() {
		String resultText = MatcherFactory.checkMatch(regexArea.getText(), sampleField.getText(), includeMode);
		if (resultText.isEmpty()) resultLabel.setText(Messages.lookup("common.CORRECT"));
		else resultLabel.setText(StringUtils.abbreviate(resultText, 90));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == closeButton) {
			// Storing the text before dispose is what makes editRegex copy it back and return
			// true.
			regex = regexArea.getText();
			dispose();
		} else if (e.getSource() == cancelButton) {
			dispose();
		} else if (e.getSource() == helpButton) {
			DesktopHelper.openHelpPage("gui_regular_expression_editor.html");
		}
	}

}
