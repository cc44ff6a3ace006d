/*
 * Compiles the project's position, title and style-name filter values once, in the constructor,
 * into three lists of regular expressions. Later calls ask whether a given position, title text or
 * character's font style name fully matches any pattern in the matching list. In plain mode each
 * value is a glob turned into a regex, and malformed globs are dropped silently. With the advanced
 * option the values are used as regexes, and a malformed one aborts construction. Every match
 * method returns false for missing or empty input, and also when its list is empty.
 */
package com.lanreren.parsing;

import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.serial.TextValue;
import com.lanreren.reader.common.api.CharInfo;
import com.lanreren.reader.common.api.FontInfo;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.helpers.RegexpHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jspecify.annotations.Nullable;

/**
 * Checks whether a position, title or style name matches the filters of the ReqProject
 */
public final class PageFilter {

  /**
   * Matched against the file name, a space and the position inside the file, as built in
   * matchesPosition.
   */
  private final List<Pattern> positionFilters;

  private final List<Pattern> titleFilters;

  private final List<Pattern> styleNameFilters;

  /**
   * Compiles the filter properties of the project
   * 
   * @throws ReqException when the filter property contains invalid expressions
   */
  public PageFilter(ReqProject reqProject) throws ReqException {
    // Decides for all three lists whether the values are raw regexes or globs.
    final boolean advRegexp = reqProject.getBoolean(ProjectProperties.OPTION_ADVREGEXP);

    positionFilters = compileFilters(reqProject.getPositionFilters(), advRegexp,
        "PageFilter.POSITION_FILTER");
    titleFilters = compileFilters(reqProject.getTitleFilters(), advRegexp, "PageFilter.TITLE_FILTER");
    styleNameFilters = compileFilters(reqProject.getStyleNameFilters(), advRegexp, "PageFilter.STYLE_NAME_FILTERS");
  }

  /**
   * Null or empty values are skipped, but they still count toward the index i, so the 1-based
   * number in the error message is the entry's place in the full property list.
   */
  private static List<Pattern> compileFilters(List<TextValue> filters, final boolean advRegexp,
      String nameRef) throws ReqException {
    final List<Pattern> result = new ArrayList<>();

    for (int i = 0; i < filters.size(); ++i) {
      final @Nullable String filter = filters.get(i).getValue();

      if (filter != null && !filter.isEmpty()) {
        try {
          result.add(compile(filter, advRegexp));
        } catch (final IllegalArgumentException ex) {
          // an invalid glob is skipped, invalid advanced expressions are reported
          if (!advRegexp && ex instanceof PatternSyntaxException) {
            // Only a PatternSyntaxException in glob mode is skipped; any other
            // IllegalArgumentException still becomes a ReqException, even in glob mode.
            continue;
          }
          throw new ReqException(RuntimeError.E11, ex,
              String.format(I18N.console("PageFilter.INVALID_EXPRESSION"), I18N.console(nameRef), (i + 1), ex.getMessage()));
        }
      }
    }
    return result;
  }

  /**
   * Pattern.compile throws PatternSyntaxException, a subclass of IllegalArgumentException, which
   * is what compileFilters catches.
   */
  public static Pattern compile(String filter, boolean advRegexp) {
    return Pattern.compile(advRegexp ? filter : RegexpHelper.glob2Regex(filter));
  }

  /**
   * Glob values are trimmed, while advanced expressions are kept as given, so leading and trailing
   * spaces stay part of the pattern.
   */
  public static String normalize(final String value, final boolean advRegexp) {
    return advRegexp ? value : value.trim();
  }

  /**
   * True if FILE_NAME followed by a space and POS_IN_FILE matches one of the position filters
   * 
   * @return false when no position is given or when no pattern matches the position
   */
  public final boolean matchesPosition(final @Nullable PositionInterface position) {
    if (position == null || position.getFile() == null) {
      return false;
    }
    final String posInFile = position.getPosInFile();
    if (posInFile == null || posInFile.isEmpty()) {
      return false;
    }
    // For a file named spec.pdf at position p.3 the value is "spec.pdf p.3", and matches()
    // requires a pattern to cover this whole string.
    final String value = new StringBuilder(256).append(position.getFile().getName()).append(' ')
        .append(posInFile).toString();

    for (final Pattern filter : positionFilters) {
      if (filter.matcher(value).matches()) {
        return true;
      }
    }
    return false;
  }

  public final boolean matchesTitle(final String title) {
    // Null is checked even though the parameter is not marked nullable.
    if (title == null || title.isEmpty()) {
      return false;
    }
    for (final Pattern filter : titleFilters) {
      if (filter.matcher(title).matches()) {
        return true;
      }
    }
    return false;
  }

  public final boolean matchesStyleName(final @Nullable String styleName) {
    if (styleName == null || styleName.isEmpty()) {
      return false;
    }
    for (final Pattern filter : styleNameFilters) {
      if (filter.matcher(styleName).matches()) {
        return true;
      }
    }
    return false;
  }

  public final boolean matchesFontStyle(final CharInfo chi) {
    final @Nullable FontInfo fontInfo = chi.getFontInfo();
    final @Nullable String styleName;
    // The assignment inside the condition runs only when fontInfo is non-null, thanks to
    // short-circuit evaluation.
    if (fontInfo == null || (styleName = fontInfo.getFontStyleName()) == null) {
      return false;
    }
    // An empty style name still yields false through matchesStyleName.
    return matchesStyleName(styleName);
  }
}
