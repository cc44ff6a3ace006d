/*
 * Helpers for requirement IDs. IdValidator checks IDs against the project's configured ID
 * expression, and IdSyntaxChecker against a fixed built-in expression. IdGenerator derives an
 * unused ID from the file prefix and the start of the requirement text. indexOfWhitespace is
 * shared; IdValidator uses it to reject blanks in glob mode.
 */
package com.lanreren.app;

import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.util.pattern.TextMatcher;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.NonNull;

public final class RequirementUtils {

  /**
   * Returns searchString.length() rather than -1 when no space, tab or non-breaking space follows
   * fromIndex, so callers compare the result against the length.
   */
  public static int indexOfWhitespace(CharSequence searchString, int fromIndex) {
    for (int i=fromIndex; i < searchString.length(); ++i) {
      char c = searchString.charAt(i);
      if (c == ' ' || c == '\t' || c == '\u00A0') {
        return i;
      }
    }
    return searchString.length();
  }


  public static final class IdValidator {
    private TextMatcher matcher;
    private final boolean globMode;
    private String requirementId;

    public IdValidator(ReqProject project) {
      requirementId = project.getString(ProjectProperties.REQUIREMENT_ID);
      boolean iterate = project.getBoolean(ProjectProperties.OPTION_ADVREGEXP);
      // Glob mode means the advanced-regexp option is off. A project expression that cannot be
      // compiled makes the constructor throw IllegalStateException.
      globMode = !iterate;
      matcher = com.lanreren.util.pattern.MatcherFactory.create(requirementId, iterate)
          .orElseThrow(() -> new IllegalStateException("Unable to create the regular expression"));
    }

    public boolean matches(String reqid) {
      // In glob mode any blank inside the ID rejects it before the matcher is asked.
      if (globMode && indexOfWhitespace(reqid, 0) != reqid.length()) {
        return false;
      }
      // Any nonzero match length is accepted, and zero means no match.
      if (matcher.matchLength(reqid) == 0) {
        return false;
      }
      return true;
    }

    public String getRequirementId() {
      return this.requirementId;
    }
  }


  /**
   * Checks the syntax of a requirement ID only.
   */
  public static final class IdSyntaxChecker {
    private TextMatcher matcher;

    public IdSyntaxChecker() {
      String ID_REGEXP_WINTRIM = "([A-Z0-9_]{2,10}#\\d*)|([A-Z0-9_]{2,10}#[A-Z0-9]{0,4})|(([A-Z0-9_]{2,10})?(§\\d*)?§[-\\w\\d]?[\\.\\w\\d]*(#\\d*)?)";
      matcher = com.lanreren.util.pattern.MatcherFactory.create(ID_REGEXP_WINTRIM, true)
          .orElseThrow(() -> new IllegalStateException("Unable to create the regular expression"));
    }

    /**
     * The built-in expression is compiled once per instance, and the check needs only a nonzero
     * match length.
     */
    public boolean matches(String reqid) {
      if (matcher.matchLength(reqid) != 0) {
        return true;
      }
      return false;
    }
  }


  public static final class IdGenerator {
    private final static Pattern ID_PATTERN = Pattern.compile("[A-Z0-9_]+#[A-Z0-9]{3,6}");

    public @NonNull String generateId(ReqFile file, OutputMutable document, CharSequence text) {
      // The text is cut to 30 characters before shortening. substring(0, 4) below then needs at
      // least four characters in the short text.
      String shortText = new ShortText("", StringUtils.left(text.toString(), 30), null).getValue();
      String descrPrefix = file.getID3() + "#";
      int minStringLength = descrPrefix.length();
      StringBuilder generatedID = new StringBuilder(descrPrefix + shortText.substring(0, 4));
      String nextId = generatedID.toString();
      int idLength = 4;
      // Each loop pass increments the ID after the prefix like an odometer, from the right: 'Z'
      // wraps to 'A' and carries left, '9' becomes 'A', and others step by one. For example,
      // PRE#ABCZ becomes PRE#ABDA.
      while (document.getRequirementMutableByID(nextId) != null) {
        int minPos = minStringLength;
        for (int pos = generatedID.length() - 1; pos >= minPos; --pos) {
          char c = generatedID.charAt(pos);
          if (c == 'Z') {
            generatedID.setCharAt(pos, 'A');
          } else {
            c = (char) (c == '9' ? 'A' : c+1);
            generatedID.setCharAt(pos, c);
            nextId = generatedID.toString();
            break;
          }
          nextId = null;
        }
        // If every position after the prefix wrapped, one more short-text character is added and
        // the search restarts. It throws once the short text is used up.
        if (nextId == null) {
          if (++idLength > shortText.length())
            throw new IllegalStateException("Automatic ID generation fails, too many requirements");
          generatedID = new StringBuilder(descrPrefix + shortText.substring(0, idLength));
          nextId = generatedID.toString();
        }
      }

      // The result must fully match ID_PATTERN. Anything other than A–Z or 0–9 after '#', or more
      // than six characters there, throws.
      if (nextId == null || !isValidId(nextId))
        throw new IllegalStateException("Automatic ID generation fails, unsupported requirement ID");

      return nextId;
    }


    public static boolean isValidId(String reqid) {
      return ID_PATTERN.matcher(reqid).matches();
    }
  }
}
