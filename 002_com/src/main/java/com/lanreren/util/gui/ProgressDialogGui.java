/*
 * Builds a fixed-size Swing window with a progress bar above a read-only, scrollable text pane and
 * passes both components to ProgressDialogLogic.init, which drives them from then on. The window
 * opens showing 0 percent and no text. Closing the window ends the whole JVM, and hide disposes
 * the window.
 */
package com.lanreren.util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class ProgressDialogGui extends ProgressDialogLogic
{

  protected JFrame frame;

  public ProgressDialogGui(String title, Image appIcon)
  {
    frame = new JFrame(title);

    if (appIcon != null)
      frame.setIconImage(appIcon);
    Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
    frame.setSize(561, 258);
    frame.setResizable(false);
    // Places the window half of 450x200 away from the screen center. On a 1920x1080 screen this
    // puts it at (735, 440).
    frame.setLocation((scrsize.width - 450) / 2, (scrsize.height - 200) / 2);

    frame.setVisible(true);

    // EXIT_ON_CLOSE means a user closing this window terminates the application, not just the
    // dialog.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    JTextPane textPane;

    GridBagLayout gridBagLayout = new GridBagLayout();
    // Column 0 is a 5-pixel left margin and column 1 takes all extra width. The last entry of each
    // array has zero size.
    gridBagLayout.columnWidths = new int[] { 5, 0, 0, 0 };
    // Row 0 is a 5-pixel top gap, row 1 holds the 30-pixel progress bar, row 2 holds the text
    // pane, which takes all extra height, and row 3 is a 3-pixel bottom gap.
    gridBagLayout.rowHeights = new int[] { 5, 30, 78, 3, 0 };
    gridBagLayout.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
    gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
    frame.getContentPane().setLayout(gridBagLayout);

    JProgressBar progressBar = new JProgressBar();
    progressBar.setValue(0);
    progressBar.setStringPainted(true);
    GridBagConstraints gbc_progressBar = new GridBagConstraints();
    gbc_progressBar.fill = GridBagConstraints.HORIZONTAL;
    gbc_progressBar.insets = new Insets(0, 0, 5, 5);
    gbc_progressBar.gridx = 1;
    gbc_progressBar.gridy = 1;
    frame.getContentPane().add(progressBar, gbc_progressBar);

    Component verticalGlue = Box.createVerticalGlue();
    GridBagConstraints gbc_verticalGlue = new GridBagConstraints();
    gbc_verticalGlue.insets = new Insets(0, 0, 5, 5);
    gbc_verticalGlue.gridx = 1;
    gbc_verticalGlue.gridy = 0;
    frame.getContentPane().add(verticalGlue, gbc_verticalGlue);

    JScrollPane scrollPane = new JScrollPane();
    GridBagConstraints gbc_scrollPane = new GridBagConstraints();
    gbc_scrollPane.insets = new Insets(0, 0, 5, 5);
    gbc_scrollPane.fill = GridBagConstraints.BOTH;
    gbc_scrollPane.gridx = 1;
    gbc_scrollPane.gridy = 2;
    frame.getContentPane().add(scrollPane, gbc_scrollPane);

    textPane = new JTextPane();
    scrollPane.setViewportView(textPane);
    textPane.setMargin(new Insets(5, 5, 5, 5));
    textPane.setEditable(false);
    // A null cursor makes the pane use its parent's cursor instead of the text I-beam.
    textPane.setCursor(null);

    Component horizontalGlue = Box.createHorizontalGlue();
    GridBagConstraints gbc_horizontalGlue = new GridBagConstraints();
    gbc_horizontalGlue.insets = new Insets(0, 0, 5, 0);
    gbc_horizontalGlue.gridx = 2;
    gbc_horizontalGlue.gridy = 2;
    frame.getContentPane().add(horizontalGlue, gbc_horizontalGlue);

    Component verticalGlue_1 = Box.createVerticalGlue();
    GridBagConstraints gbc_verticalGlue_1 = new GridBagConstraints();
    gbc_verticalGlue_1.insets = new Insets(0, 0, 0, 5);
    gbc_verticalGlue_1.gridx = 0;
    gbc_verticalGlue_1.gridy = 3;
    frame.getContentPane().add(verticalGlue_1, gbc_verticalGlue_1);

    init(progressBar, textPane, null);

    // Starts the display at 0 percent with empty text, through the inherited noteOnSameLine.
    noteOnSameLine(0, "");
  }

  @Override
  public final void hide()
  {
    frame.setVisible(false);
    // dispose releases the window's native resources after it has been hidden.
    frame.dispose();
  }

}
