/*
 * Shows progress on standard output as one text line, with an optional percent prefix and an ANSI
 * color. Each public method stores the percent, text or color and then calls render. Same-line
 * updates overwrite the current console line, while notes start a new line. After every update,
 * the registered listener is told the current percent.
 */
package com.lanreren.util.gui;

import java.awt.Color;

import org.apache.commons.lang3.StringUtils;

/**
 * Progress output on the command line, using ANSI colors.
 */
public class ProgressCmdline implements ProgressManager
{

  private String          text      = "";
  private int             percent   = 0;
  private String          colorPrefix;
  private String          lastLine  = "";
  private ProgressDialogLogic.ProgressListener listener;

  public static final String ANSI_RESET  = "\u001B[0m";
  public static final String ANSI_BLACK  = "\u001B[30m";
  public static final String ANSI_RED    = "\u001B[31m";
  public static final String ANSI_GREEN  = "\u001B[32m";
  public static final String ANSI_YELLOW = "\u001B[33m";
  public static final String ANSI_BLUE   = "\u001B[34m";
  public static final String ANSI_PURPLE = "\u001B[35m";
  public static final String ANSI_CYAN   = "\u001B[36m";
  public static final String ANSI_WHITE  = "\u001B[37m";

  @Override
  public void noteOnSameLine(int percent, String text)
  {
    this.percent = percent;
    this.text = text;
    render(true);
  }

  /**
   * @param sameLine
   *          overwrite the current line instead of starting a new one
   */
  private void render(boolean sameLine)
  {
    // The length of the previous line, ANSI codes included, sets how many spaces are needed to
    // blank out leftover characters.
    int len = lastLine.length();
    StringBuilder sb = new StringBuilder();

    // A percent of 0 or less adds no prefix. For example, 5 gives " [05%] ".
    if (percent > 0)
    {
      sb.append(String.format(" [%02d%%] ", percent));
    }
    if (colorPrefix == null)
    {
      sb.append(text);
    } else
    {
      sb.append(colorPrefix).append(text).append(ANSI_RESET);
    }
    lastLine = sb.toString();
    if (sameLine)
    {
      System.out.print('\r');
      System.out.print(lastLine);
      // If the previous line had 20 characters and the new one has 12, 8 spaces are printed. A
      // negative count makes StringUtils.repeat return an empty string.
      System.out.print(StringUtils.repeat(" ", len - lastLine.length()));
    } else
    {
      System.out.println();
      if (text.length() > 0)
      {
        System.out.print(lastLine);
      }
      // The color is cleared only here, so a colored note affects that one line and not later
      // same-line updates.
      colorPrefix = null;
    }

    if (listener != null)
      listener.notify(percent);
  }

  @Override
  public void setProgress(int percent)
  {
    this.percent = percent;
    render(true);
  }

  @Override
  public int getProgress()
  {
    return percent;
  }

  @Override
  public void note(String text)
  {
    this.text = text;
    render(false);
  }


  @Override
  public void note(String text, int percent)
  {
    this.percent = percent;
    this.text = text;
    render(false);
  }

  @Override
  public void note(String text, Color color)
  {
    this.colorPrefix = colorCode(color);
    this.text = text;
    render(false);
  }

  private static String colorCode(Color color)
  {
    // Orange maps to yellow and green to green. Every other color, null included, shows as red.
    if (Color.ORANGE.equals(color))
      return ANSI_YELLOW;
    else if (Color.GREEN.equals(color))
      return ANSI_GREEN;
    else
      return ANSI_RED;
  }

  @Override
  public void noteUrl(String text, String urlText, ProgressDialogLogic.InterfaceUrlListener urlListener)
  {
    // The URL listener is not used, because a console can't click a link. The link text is shown
    // in parentheses instead.
    note(text + " (" + urlText + ")");
  }

  @Override
  public void noteOnSameLine(String text)
  {
    this.text = text;
    render(true);
  }

  @Override
  public void registerListener(ProgressDialogLogic.ProgressListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void note(String text, int percent, Color color)
  {
    this.colorPrefix = colorCode(color);
    this.percent = percent;
    this.text = text;
    render(false);
  }

}
