package com.lanreren.app;

import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.report.common.RepMes;
import com.lanreren.shared.LanrerenProject;
import com.lanreren.shared.RequirementAttribute;
import com.lanreren.util.project.Project;
import com.lanreren.util.project.PropertyDefinition;

import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

/**
 * Static methods that write into {@link RequirementMutable} and
 * {@link CoverageMutable} maps.
 *
 */
public class RequirementHelper {

  /**
   * Adds, places, or edits a Property in a Requirement.
   *
   * @param req      The requirement where the change would be made
   * @param property The property that's being added, edited, or placed
   * @param value    The value with which the property will be composed
   */
  public static void updateRequirementStatementTag(RequirementMutable req, RequirementAttribute property,
      @NonNull String value) {
    req.updateStatementTag(property.getName(), value);
  }


  public static void setCoverageTag(CoverageMutable req, RequirementAttribute property, String value) {
    // setTagValue takes the value first and the tag name second.
    req.setTagValue(value, property.getName());
  }


  /**
   * 
   * @param project represents the settings of the syntax expressions
   * @param properties that are also expected as syntax expressions
   * @return a generated "Show Requirement Syntax" sentence
   */
  public static @NonNull String getStatementSyntax(LanrerenProject project, List<@NonNull ? extends RequirementAttribute> properties) {
    StringBuilder statementSyntax = new StringBuilder();
    statementSyntax.append(removeEscape(project, ProjectProperties.BEGIN_STATEMENT));
    statementSyntax.append(removeEscape(project, ProjectProperties.REQUIREMENT_ID));
    statementSyntax.append(removeEscape(project, ProjectProperties.END_STATEMENT));

    statementSyntax.append(' ').append(RepMes.getString("ReportDataDispTitle")).append('\n');
    statementSyntax.append(RepMes.getString("ReportDataDispText")).append('\n');
    // Each optional tag is tested on its raw stored value and skipped when empty, so no blank line
    // appears. The text appended is the unescaped form.
    if (project.getString(ProjectProperties.END_TEXT).length() > 0)
      statementSyntax.append(removeEscape(project, ProjectProperties.END_TEXT)).append('\n');
    if (project.getString(ProjectProperties.LEAF).length() > 0)
      statementSyntax.append(removeEscape(project, ProjectProperties.LEAF)).append('\n');
    if (project.getString(ProjectProperties.DELETED).length() > 0)
      statementSyntax.append(removeEscape(project, ProjectProperties.DELETED)).append('\n');
    // VERSION is followed by a sample number, giving "#Version 1.0" with the default.
    if (project.getString(ProjectProperties.VERSION).length() > 0)
      statementSyntax.append(removeEscape(project, ProjectProperties.VERSION)).append(" 1.0\n");

    for (RequirementAttribute property : properties)
      statementSyntax.append(property.getSyntaxPreview()).append('\n');;

    return Objects.requireNonNull(statementSyntax.toString());
  }


  /**
   * 
   * @param project represents the settings of the syntax expressions
   * @param coverageProperties that are also expected as syntax expressions
   * @return a generated "Show Coverage Syntax" sentence
   */
  public static final @NonNull String getCoverageSyntax(LanrerenProject project, List<@NonNull ? extends RequirementAttribute> coverageProperties) {
    // With the default values this gives "<<REQ_*>> #F|#UC|#NA #v1.0". The ID sits between the
    // cover markers, the three coverage states are separated by |, and the sample version is
    // wrapped in the prefix and suffix.
    String rv =
        String.format("%s%s%s %s|%s|%s %s1.0%s", removeEscape(project, ProjectProperties.BEGIN_COVER), removeEscape(project, ProjectProperties.REQUIREMENT_ID), removeEscape(project, ProjectProperties.END_COVER),
            removeEscape(project, ProjectProperties.FRAGMENT_COVER), removeEscape(project, ProjectProperties.UNCOVERED),
            removeEscape(project, ProjectProperties.NACOVERED), removeEscape(project, ProjectProperties.VERSION_COV_PREFIX), removeEscape(project, ProjectProperties.VERSION_COV_SUFFIX));
    // Coverage attributes stay on the same line, each preceded by a space, while statement
    // attributes get one line each.
    for (RequirementAttribute label : coverageProperties)
      rv += " " + label.getSyntaxPreview();
    return Objects.requireNonNull(rv);
  }


  /**
   * @param project           represents the settings of the syntax expressions
   * @param propertyDefinition that are also expected as syntax expressions
   * @return a string that represents the syntax of the given property
   */
  public static String removeEscape(Project project, @NonNull PropertyDefinition propertyDefinition) {
    String text = project.getString(propertyDefinition);
    final StatementTags.SyntaxMode syntaxMode;
    // Only in WILCARD mode are the backslashes before [ ] { } - ! dropped, so the preview shows
    // the plain characters; for example REQ\[1\] becomes REQ[1]. In every other mode the stored
    // text is returned unchanged.
    if ((syntaxMode = StatementTags.getSyntaxMode(propertyDefinition, project)).equals(StatementTags.SyntaxMode.WILCARD)) { // WILDCARD - remove escaped characters
      text = text.replace("\\[", "[");
      text = text.replace("\\]", "]");
      text = text.replace("\\{", "{");
      text = text.replace("\\}", "}");
      text = text.replace("\\-", "-");
      text = text.replace("\\!", "!");
    }
    return text;
  }


}
