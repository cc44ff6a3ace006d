/*
 * Validates user-edited filter expressions and stores them in a ReqProject. Each update must
 * compile through MatcherFactory before anything is written. In glob mode the advanced-regexp
 * option is off. There, every syntax expression, custom tag extra and position, title or style
 * filter is converted to a regular expression, and the option is switched on afterwards. All
 * conversions that can fail run before the first project write. buildFilterUpdates helps here by
 * returning its filter changes as a deferred Runnable instead of applying them, so a user error
 * leaves the project untouched.
 */
package com.lanreren.app;

import com.lanreren.app.error.ReqException;
import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.app.serial.TextValue;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.PropertyDefinition;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
public final class FilterSettings {

  /**
   * Validates the given expression updates and stores them. In glob mode all
   * expressions are converted to regular expressions and the regular expression
   * mode is turned on.
   */
  static boolean applyFilterSettings(ReqProject project, Map<@NonNull PropertyDefinition, @NonNull String> updates) throws ReqException {
    // Glob mode is the inverse of the advanced-regexp option and is read before anything changes
    // it.
    boolean globModeOld = !project.getBoolean(ProjectProperties.OPTION_ADVREGEXP);
    Map<PropertyDefinition, String> validated = new LinkedHashMap<>();
    // Tags are keyed by object identity, so each tag object gets its own entry whatever its equals
    // does.
    Map<RequirementAttributeImpl, String> validatedTags = new IdentityHashMap<>();
    for (var p : updates.entrySet()) {
      String value = p.getValue();
      var prop = p.getKey();
      // Even in the plain filters we need to check for the filter syntax.
      var matcher = com.lanreren.util.pattern.MatcherFactory.create(value, true);
      // An empty result means the expression failed to compile; the message is taken from
      // MatcherFactory.getLastError and prefixed with the property name.
      if (matcher.isEmpty()) {
        throw new ReqException(RuntimeError.E11, prop.getName() + ": " + com.lanreren.util.pattern.MatcherFactory.getLastError());
      }
      // Unchanged values are skipped in regexp mode. In glob mode they are kept, so
      // fillValidatedDefaults does not replace them with converted current values.
      if (!value.equals(project.getString(prop)) || globModeOld) {
        validated.put(prop, value);
      }
    }

    if (globModeOld) {
      try {
        fillValidatedDefaults(project, validated);
        fillValidatedTags(project, validatedTags);
      } catch (IllegalArgumentException e) {
        throw new ReqException(RuntimeError.E11, e, e.getMessage());
      }
      // ignoreErrors is false here, so an invalid filter throws before the putString calls below.
      Runnable changeFilters = buildFilterUpdates(project, false);
      for (var p : validated.entrySet()) {
        project.putString(p.getKey(), p.getValue());
      }
      for (var tag : validatedTags.entrySet()) {
        tag.getKey().setExtra(tag.getValue());
      }
      // The tag container is marked modified only when at least one tag extra was rewritten.
      if (!validatedTags.isEmpty()) {
        project.customStatementTags().setModifiedState();
      }
      changeFilters.run();
      // The option is switched last, and the glob branch returns true even if no value changed.
      project.putBoolean(ProjectProperties.OPTION_ADVREGEXP, true);
      return true;
    }

    for (var p : validated.entrySet()) {
      project.putString(p.getKey(), p.getValue());
    }
    // In regexp mode the result is true only when at least one value differed from the stored one.
    return !validated.isEmpty();
  }

  private static void fillValidatedDefaults(ReqProject project, Map<PropertyDefinition, String> validated) throws ReqException {
    // Each syntax expression missing from the updates is filled with its current value converted.
    // REQUIREMENT_ID gets the anchored form and the others go through bracketSpaces.
    for (PropertyDefinition prop : ProjectProperties.syntaxExpressions()) {
      // For global glob mode, the validated values should contain all customizable expressions to properly apply.
      if (!validated.containsKey(prop)) {
        String value = project.getString(prop);
        value = validatedRegexp(value, prop.getName(), prop == ProjectProperties.REQUIREMENT_ID);
        validated.put(prop, value);
      }
    }
  }

  private static void fillValidatedTags(ReqProject project, Map<RequirementAttributeImpl, String> validatedTags) throws ReqException {
    for (RequirementAttributeImpl tag : project.customStatementTags()) {
      String value = tag.getExtra();
      // Tags with an empty extra are skipped and keep their empty value.
      if (!value.isEmpty()) {
        validatedTags.put(tag, validatedRegexp(value, tag.getName(), false));
      }
    }
  }

  private static String validatedRegexp(String regexp, String prop, boolean isId) throws ReqException {
    String value = isId ? toAnchoredRegexp(regexp) : bracketSpaces(regexp, false);
    var matcher = com.lanreren.util.pattern.MatcherFactory.create(value, true);
    if (matcher.isEmpty()) {
      throw new ReqException(RuntimeError.E11, prop + ": " + com.lanreren.util.pattern.MatcherFactory.getLastError());
    }
    return value;
  }

  private static String toAnchoredRegexp(String globPattern) {
    String withoutLead = com.lanreren.util.helpers.RegexpHelper.convertGlobToRegex(globPattern);
    // Patterns without a space, tab, non-breaking space, '[' or backslash return the plain
    // conversion. Otherwise a lookahead requires the rest of the input to be free of blanks.
    if (globPattern.indexOf(' ') < 0
        && globPattern.indexOf('\t') < 0
        && globPattern.indexOf('\u00A0') < 0
        && globPattern.indexOf('[') < 0
        && globPattern.indexOf('\\') < 0)
      return withoutLead;
    // The whole remaining text up to the end must be free of blanks.
    return "(?=[^ \\t\\u00A0]*\\z)(?:" + withoutLead + ")";
  }

  /**
   * Compile glob expressions to validate them. New filter settings are not applied yet,
   * they are returned as runnable, to assure that we first do all user error related
   * tests.
   */
  public static Runnable buildFilterUpdates(ReqProject project, boolean ignoreErrors) throws ReqException {
    List<Runnable> updates = new ArrayList<>();
    List<@Nullable ObjectContainer<TextValue>> alternativeFilters = List.of(
        project.getPositionFilters(), project.getTitleFilters(), project.getStyleNameFilters());
    for (var filterContainer : alternativeFilters) {
      if (filterContainer == null)
        continue;

      for (TextValue f : filterContainer) {
        String globPattern = f.getValue();
        // Null or empty filters are skipped and stay as they are.
        if (globPattern == null || globPattern.isEmpty())
          continue;
        String regexp = compileGlobPattern(globPattern, ignoreErrors);
        // An update is queued only when the converted text differs, so a pattern that converts to
        // itself is never rewritten or marked modified.
        if (!regexp.equals(globPattern))
          updates.add(() -> {
            // The lambda captures the filter and its container, so the write and the modified flag
            // happen only when the returned Runnable runs.
            f.setValue(regexp);
            filterContainer.setModifiedState();
          });
      }
    }
    // The returned Runnable applies the queued updates in the order the filters were visited.
    return () -> {
      for (Runnable run : updates)
        run.run();
    };
  }

  private static String compileGlobPattern(String globPattern, boolean ignoreErrors) throws ReqException {
    try {
      String regexp = com.lanreren.util.helpers.RegexpHelper.glob2Regex(globPattern);
      // Compiling serves only to validate the conversion; the compiled Pattern is discarded.
      Pattern.compile(regexp);
      return regexp;
    } catch (java.util.regex.PatternSyntaxException e) {
      if (ignoreErrors) {
        // With ignoreErrors, "(?!)" is a lookahead that can never match, so the stored filter
        // keeps its quoted original text but matches nothing.
        return "(?!)" + Pattern.quote(globPattern);
      } else {
        throw new ReqException(RuntimeError.E11, e, e.getMessage());
      }
    } catch (IllegalArgumentException e) {
      throw new ReqException(RuntimeError.E11, e, e.getMessage());
    }
  }


  /**
   * Wrap spaces into brackets, this allows to define blanks without visual quoting.
   */
  public static String bracketSpaces(String globPattern, boolean resourceKey) {
    // resourceKey selects glob2Regex; otherwise convertGlobToRegex is used.
    String regexpAllowedSpaceTab = resourceKey
        ? com.lanreren.util.helpers.RegexpHelper.glob2Regex(globPattern)
        : com.lanreren.util.helpers.RegexpHelper.convertGlobToRegex(globPattern);

    int firstSpecialChar = com.lanreren.util.pattern.RegexMatcher.indexOfRegexSpecial(regexpAllowedSpaceTab);
    int firstWildCard = com.lanreren.util.pattern.GlobMatcher.indexOfWildcard(globPattern);
    // Without wildcards, a regex with no special character is returned unchanged. Otherwise every
    // space or non-breaking space becomes a class matching either of them.
    if (firstWildCard < 0) {
      if (firstSpecialChar < 0)
        return regexpAllowedSpaceTab;
      return regexpAllowedSpaceTab.replaceAll("[ \u00A0]", "[ \u00A0]");
    }

    // Leave spaces with wildcard untouched, we already converted the pattern to
    // a regular expression. So quote it, but do not quote wildcards.
    int literalSegmentLength = firstSpecialChar < 0 ? regexpAllowedSpaceTab.length() : Math.max(0, firstSpecialChar - 1);
    String literal = regexpAllowedSpaceTab.substring(0, literalSegmentLength);
    String quoted = literal.replace(" ", "[ ]").replace("\u00A0", "[\u00A0]");
    return quoted + regexpAllowedSpaceTab.substring(literalSegmentLength);
  }
}
