/*
 * Shows a modal editor for a regular expression and checks it live against sample text with
 * MatcherFactory.validateMatch on each key release in either field. edit() shows the dialog,
 * blocks until it closes and copies result back to the source field only if the user accepted. The
 * Close button and Enter set result; Cancel, Escape and the window control dispose with result
 * still null. replaceMode picks the help text and the pattern field color, and is passed to
 * validation.
 */
package com.lanreren.dialogs;

import com.lanreren.core.DesktopUtils;
import com.lanreren.core.i18n.Messages;
import com.lanreren.util.regex.MatcherFactory;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

/**
 * Pop up dialog to input regular expressions with help
 *
 */
public class RegexEditorDialog extends JDialog implements ActionListener, KeyListener {
	private JTextField sampleField;
	/**
	 * Package-visible so OkListener can read the pattern when Enter is pressed.
	 */
	JTextField patternField;
	private JLabel statusLabel;
	private JButton closeButton;
	private JButton cancelButton;
	private boolean replaceMode;
	/**
	 * Stays null unless the user accepts, and edit() uses that null to tell a cancel from an
	 * accept.
	 */
	String result;
	private JButton helpButton;

	/**
	 * A disabled source field returns false at once without showing the dialog. An accepted dialog
	 * returns true even if the pattern text was not changed.
	 */
	public static boolean edit(JTextField source, boolean replaceMode) {
		if (!source.isEnabled()) {
			return false;
		}

		// set up a dialog
		RegexEditorDialog editor = new RegexEditorDialog(replaceMode, source.getText());
		editor.patternField.setText(source.getText());
		editor.pack();
		Point location = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
		// Moves the dialog by half its size so its center lands on the screen center; a 400 by 200
		// dialog shifts 200 left and 100 up.
		location.translate(-editor.getWidth() / 2, -editor.getHeight() / 2);
		editor.setLocation(location);
		// Because the dialog is modal, this call returns only after one of the close paths has run
		// dispose.
		editor.setVisible(true); // show modally
		editor.pack();

		if (editor.result != null) {
			source.setText(editor.result);
			return true;
		} else {
			return false;
		}
	}

	private RegexEditorDialog(boolean replaceMode, String initial) {
		this.replaceMode = replaceMode;
		setModal(true);
		setTitle(Messages.getString("DialogRegex.0"));
		setIconImage(Toolkit.getDefaultToolkit()
			.getImage(RegexEditorDialog.class.getResource("/icons/sheep-icon-32x32.png")));
		getContentPane().setLayout(new MigLayout("", "[][grow]", "[128.00px][][][23px][]"));

		JLabel helpLabel = new JLabel(
			this.replaceMode ? Messages.getString("DialogRegex.5") : Messages.getString("DialogRegex.6"));
		helpLabel.setIcon(new ImageIcon(RegexEditorDialog.class.getResource("/icons/help-icon-64x64.png")));
		getContentPane().add(helpLabel, "cell 0 0 2 1,alignx left");

		JLabel patternLabel = new JLabel(Messages.getString("common.REGEXP"));
		getContentPane().add(patternLabel, "cell 0 1,alignx center,growy");

		patternField = new JTextField();
		getContentPane().add(patternField, "cell 1 1,growx");
		patternField.setColumns(10);

		patternField.addKeyListener(this);

		// Replace mode and match mode use different background colors so the user can tell which
		// kind of pattern is being edited.
		patternField.setBackground(new Color(this.replaceMode ? 0xFFA500 : 0x99CCFF));

		patternField.setText(initial);

		JLabel sampleLabel = new JLabel(Messages.getString("DialogRegex.12"));
		getContentPane().add(sampleLabel, "cell 0 2,alignx center,aligny center");

		sampleField = new JTextField();
		getContentPane().add(sampleField, "flowx,cell 1 2,growx,aligny center");
		sampleField.setColumns(10);

		sampleField.addKeyListener(this);

		statusLabel = new JLabel();
		statusLabel.setForeground(UIManager.getColor("textHighlight"));
		getContentPane().add(statusLabel, "cell 0 3 2 1,alignx center");

		helpButton = new JButton(Messages.getString("common.HELP"));
		helpButton.addActionListener(this);
		getContentPane().add(helpButton, "flowx,cell 1 4,alignx right");

		closeButton = new JButton(Messages.getString("common.CLOSE"));
		closeButton.addActionListener(this);
		getContentPane().add(closeButton, "cell 1 4,alignx right,aligny center");

		cancelButton = new JButton(Messages.getString("common.CANCEL"));
		cancelButton.addActionListener(this);
		getContentPane().add(cancelButton, "cell 1 4,alignx center,aligny center");

		// Enter accepts like the Close button and Escape cancels like the Cancel button, from any
		// focused component.
		getRootPane().registerKeyboardAction(new OkListener(this),
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		getRootPane().registerKeyboardAction(new CancelListener(this),
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

		addWindowListener(new RegexWindowCloseListener(this));

		// Must run after sampleField and statusLabel exist, since updateStatus reads both. Running
		// it here shows the initial pattern's status at once.
		updateStatus();
	}

	@Override
	public void keyTyped(KeyEvent ke) {
	}

	@Override
	public void keyPressed(KeyEvent ke) {

	}

	@Override
	public void keyReleased(KeyEvent ke) {
		// Only the sample and pattern fields register this listener, and the check keeps other
		// sources from triggering validation.
		if (ke.getSource() == sampleField || ke.getSource() == patternField) {
			updateStatus();
		}
	}

	/**
	 * An empty string from validateMatch means the pattern is valid and shows the localized
	 * "correct" text; any other string is shown as the error message.
	 */
	private void updateStatus() {
		String status = MatcherFactory.validateMatch(patternField.getText(), sampleField.getText(),
			replaceMode);
		if (status.isEmpty()) {
			statusLabel.setText(Messages.getString("common.CORRECT"));
		} else {
			statusLabel.setText(status);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Close stores the pattern before disposing, Cancel disposes with result unchanged, and
		// Help opens the manual page while leaving the dialog open.
		if (e.getSource() == closeButton) {
			result = patternField.getText();
			dispose();
		} else if (e.getSource() == cancelButton) {
			dispose();
		} else if (e.getSource() == helpButton) {
			DesktopUtils.openManualPage("gui_regular_expression_editor.html");
		}
	}

}
