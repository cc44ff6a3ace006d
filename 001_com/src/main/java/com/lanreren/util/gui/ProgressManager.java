package com.lanreren.util.gui;

import java.awt.Color;

/**
 * Progress of a long job (reading, computing, reports): a percentage and a log of notes,
 * shown in the window or on the command line.
 */
public interface ProgressManager {

  /**
   * A pass over a number of items that takes a fraction of the whole progress.
   */
  final class Step {
    private final ProgressManager progress;
    private final String label;
    private final float base;
    private final float width;
    private final long total;
    private long done;
    private int shown = -1;

    /**
     * @param stepFraction part of the whole job this pass takes (0..1)
     * @param total number of items of the pass
     */
    public Step(final ProgressManager progress, final String label, final float stepFraction, final long total) {
      this.progress = progress;
      this.label = label;
      this.base = progress.getProgress();
      this.width = stepFraction * 100f;
      this.total = total;
      progress.noteOnSameLine((int) base, label);
    }

    /** One more item done. */
    public void progress() {
      ++done;
      final int percent = (int) (base + (total > 0 ? width * Math.min(done, total) / total : width));
      if (percent != shown) {
        shown = percent;
        progress.noteOnSameLine(percent, label);
      }
    }

    /** The pass does not run: its share is done at once. */
    public void skip() {
      progress.setProgress((int) (base + width));
    }
  }

  void note(String text);

  void note(String text, int percent);

  void note(String text, Color color);

  void note(String text, int percent, Color color);

  void noteOnSameLine(String text);

  void noteOnSameLine(int percent, String text);

  void setProgress(int percent);

  /** Note a text with a link the user can follow. */
  void noteUrl(String text, String urlText, ProgressDialogLogic.InterfaceUrlListener urlListener);

  void registerListener(ProgressDialogLogic.ProgressListener listener);

  /** Allow or forbid starting another job. */
  default void enableRun(final boolean enable) {
  }

  default void hide() {
  }

  default int getProgress() {
    return 0;
  }
}
