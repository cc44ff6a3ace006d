/*
 * Drives a progress bar and a styled log pane from any thread: each change to the components runs
 * on the Swing event thread, at once when already there and queued otherwise. Notes append lines
 * to the log, and same-line notes replace the last such line. Link notes store a listener in the
 * text's attributes, and the pane's mouse listener calls it on click. init must be called,
 * directly or through the three-argument constructor, before the log shows anything.
 */
package com.lanreren.util.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Progress shown in the window: the progress bar, and the notes in the log pane (links
 * can be clicked). While a job runs, the buttons that start jobs are disabled.
 */
public class ProgressDialogLogic implements ProgressManager {

  /** Called when the user clicks a link of the log. */
  public interface InterfaceUrlListener {
    void onClick(String url);
  }

  /** Told of each new percentage. */
  public interface ProgressListener {
    void notify(int percent);
  }

  private static final String URL_ATTRIBUTE = "lanreren.url";

  private JProgressBar progressBar;
  private JTextPane textPane;
  /**
   * Never null, because setRunningButtons turns a null array into an empty one.
   */
  private AbstractButton[] runningButtons = new AbstractButton[0];
  private final List<ProgressListener> listeners = new ArrayList<>();
  private volatile int percent;
  private volatile boolean interrupted;
  /** start of the last line, replaced by notes on the same line */
  private int lastLineStart = -1;

  public ProgressDialogLogic() {
  }

  public ProgressDialogLogic(final JProgressBar progressBar, final JTextPane textPane, final AbstractButton[] buttons) {
    init(progressBar, textPane, buttons);
  }

  public final void init(final JProgressBar progressBar, final JTextPane textPane, final AbstractButton[] buttons) {
    this.progressBar = progressBar;
    this.textPane = textPane;
    setRunningButtons(buttons);
    if (textPane != null) {
      textPane.addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(final MouseEvent e) {
          // The click point is mapped to a document offset, and the link is read from the
          // attributes of the character there; clicks on plain text find no UrlLink and do
          // nothing.
          final int pos = textPane.viewToModel2D(e.getPoint());
          final Element element = textPane.getStyledDocument().getCharacterElement(pos);
          final Object url = element.getAttributes().getAttribute(URL_ATTRIBUTE);
          if (url instanceof UrlLink) {
            ((UrlLink) url).listener.onClick(((UrlLink) url).url);
          }
        }
      });
    }
  }

  /** A link of the log and who follows it. */
  private static final class UrlLink {
    final String url;
    final InterfaceUrlListener listener;

    UrlLink(final String url, final InterfaceUrlListener listener) {
      this.url = url;
      this.listener = listener;
    }
  }

  public final void setRunningButtons(final AbstractButton[] buttons) {
    runningButtons = buttons == null ? new AbstractButton[0] : buttons;
  }

  @Override
  public void enableRun(final boolean enable) {
    onUi(() -> {
      for (AbstractButton b : runningButtons) {
        if (b != null) {
          b.setEnabled(enable);
        }
      }
    });
  }

  public void requestInterruption() {
    // This only sets a flag; a running job stops only if it polls isInterruptionRequested.
    interrupted = true;
  }

  public void resetInterruption() {
    interrupted = false;
  }

  public boolean isInterruptionRequested() {
    return interrupted;
  }

  private static void onUi(final Runnable r) {
    if (SwingUtilities.isEventDispatchThread()) {
      r.run();
    } else {
      SwingUtilities.invokeLater(r);
    }
  }

  private void append(final String text, final AttributeSet style, final boolean sameLine) {
    onUi(() -> {
      if (textPane == null) {
        return;
      }
      final StyledDocument doc = textPane.getStyledDocument();
      try {
        // A same-line note replaces the text from the recorded start to the end of the document;
        // the bound check sends a start beyond the document's end to the new-line branch instead.
        if (sameLine && lastLineStart >= 0 && lastLineStart <= doc.getLength()) {
          doc.remove(lastLineStart, doc.getLength() - lastLineStart);
        } else {
          // A newline separates each note from the one before, and the start of the new line is
          // recorded for later same-line notes.
          if (doc.getLength() > 0) {
            doc.insertString(doc.getLength(), "\n", null);
          }
          lastLineStart = doc.getLength();
        }
        doc.insertString(doc.getLength(), text, style);
        // A normal note forgets the start. So after note("A"), noteOnSameLine("10%") and
        // noteOnSameLine("20%"), the log reads "A" then "20%": the first same-line note opens a
        // new line and the second replaces it.
        if (!sameLine) {
          lastLineStart = -1;
        }
        // Moving the caret to the end keeps the newest note in view.
        textPane.setCaretPosition(doc.getLength());
      } catch (BadLocationException e) {
        // the log is only informative
      }
    });
  }

  private static AttributeSet colored(final Color color) {
    final SimpleAttributeSet set = new SimpleAttributeSet();
    if (color != null) {
      StyleConstants.setForeground(set, color);
    }
    return set;
  }

  @Override
  public void note(final String text) {
    append(text, null, false);
  }

  @Override
  public void note(final String text, final int percent) {
    setProgress(percent);
    note(text);
  }

  @Override
  public void note(final String text, final Color color) {
    append(text, colored(color), false);
  }

  @Override
  public void note(final String text, final int percent, final Color color) {
    setProgress(percent);
    note(text, color);
  }

  @Override
  public void noteOnSameLine(final String text) {
    append(text, null, true);
  }

  @Override
  public void noteOnSameLine(final int percent, final String text) {
    setProgress(percent);
    noteOnSameLine(text);
  }

  @Override
  public void setProgress(final int percent) {
    this.percent = percent;
    onUi(() -> {
      if (progressBar != null) {
        progressBar.setValue(percent);
      }
    });
    // Listeners are called on the caller's thread, not on the event thread.
    for (ProgressListener l : listeners) {
      l.notify(percent);
    }
  }

  @Override
  public int getProgress() {
    return percent;
  }

  @Override
  public void noteUrl(final String text, final String urlText, final InterfaceUrlListener urlListener) {
    onUi(() -> {
      // This block runs on the event thread, so append's own onUi runs at once and the label lands
      // before the link text, on the same line.
      append(text + " ", null, false);
      final SimpleAttributeSet link = new SimpleAttributeSet();
      StyleConstants.setForeground(link, Color.BLUE);
      StyleConstants.setUnderline(link, true);
      link.addAttribute(URL_ATTRIBUTE, new UrlLink(urlText, urlListener));
      if (textPane != null) {
        try {
          final StyledDocument doc = textPane.getStyledDocument();
          doc.insertString(doc.getLength(), urlText, link);
          // The hand cursor is set for the whole pane once any link has been added.
          textPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } catch (BadLocationException e) {
          // the log is only informative
        }
      }
    });
  }

  @Override
  public void registerListener(final ProgressListener listener) {
    // Registering replaces any earlier listener, and null just clears them, so at most one
    // listener is told of progress.
    listeners.clear();
    if (listener != null) {
      listeners.add(listener);
    }
  }
}
