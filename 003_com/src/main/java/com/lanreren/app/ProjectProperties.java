package com.lanreren.app;

import com.lanreren.app.i18n.I18N;
import com.lanreren.llm.LlmSelection;
import com.lanreren.report.common.TableFormatting;
import com.lanreren.shared.ColorScheme;
import com.lanreren.shared.PropertyID;
import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;
import com.lanreren.util.project.RegExString;

import java.util.List;
import java.util.function.Predicate;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * index for all properties stored in a project file
 */
@NullMarked
public class ProjectProperties {

  public static List<@NonNull PropertyDefinition> syntaxExpressions() {
    return syntaxExpressionDefs;
  }

  private static final String projectCategory = I18N.of("common.PROJECT");

  private static PropertyDefinition define(PropertyID id, Object defaultValue) {
    var defn = PropertyDefinition.of(id.getStorageKey(), id.name(), id.name(), defaultValue);
    PropertyDefinitions.instance().putDefinition(defn);
    return defn;
  }

  private static PropertyDefinition define(PropertyID id,
      @Nullable String name, String description, @Nullable Object value, String category) {
    var defn = PropertyDefinition.of(id.getStorageKey(), name, description, value, category);
    PropertyDefinitions.instance().putDefinition(defn);
    return defn;
  }

  private static PropertyDefinition define(PropertyID id,
      String name, String description, Object value, String category, Predicate<PropertyContainer> enableIf) {
    var defn = PropertyDefinition.of(id.getStorageKey(), name, description, value, category, enableIf);
    PropertyDefinitions.instance().putDefinition(defn);
    return defn;
  }

  public static final PropertyDefinition BEGIN_STATEMENT = define(PropertyID.BEGIN_STATEMENT, "BEGIN STAT", I18N.of("tags.BEGIN_STAT_DESCRIPTION"), "<", "System");
  public static final PropertyDefinition END_STATEMENT = define(PropertyID.END_STATEMENT, "END STAT", I18N.of("tags.END_STAT_DESCRIPTION"), ">", "System");
  public static final PropertyDefinition REQUIREMENT_ID = define(PropertyID.REQUIREMENT_ID, "REQ_*");

  public static final PropertyDefinition BEGIN_COVER = define(PropertyID.BEGIN_COVER, "<<");
  public static final PropertyDefinition END_COVER = define(PropertyID.END_COVER, ">>");

  public static final PropertyDefinition OUTPUTFILE = define(PropertyID.OUTPUTFILE, Constants.DEFAULT_REPORT_NAME);

  public static final PropertyDefinition END_TEXT = define(PropertyID.END_TEXT, PropertyID.END_TEXT.name(), I18N.of("tags.END_TEXT_DESCRIPTION"), "#EndText", "System");
  public static final PropertyDefinition LEAF = define(PropertyID.LEAF, PropertyID.LEAF.name(), I18N.of("tags.LEAF__DESCRIPTION"), "#Leaf", "System");
  public static final PropertyDefinition FRAGMENT_COVER = define(PropertyID.FRAGMENT_COVER, "#F");
  public static final PropertyDefinition UNCOVERED = define(PropertyID.UNCOVERED, "#UC");
  public static final PropertyDefinition NACOVERED = define(PropertyID.NACOVERED, "#NA");
  public static final PropertyDefinition DELETED = define(PropertyID.DELETED, PropertyID.DELETED.name(), I18N.of("tags.DELETED_DESCRIPTION"), "#Deleted", "System");

  public static final PropertyDefinition REPORT_COVERAGE_CSVSEP = define(PropertyID.REPORT_COVERAGE_CSVSEP, ";");
  public static final PropertyDefinition VERSION = define(PropertyID.VERSION, "VERSION", I18N.of("tags.VERSION_DESCRIPTION"), "#Version", "System");
  public static final PropertyDefinition VERSION_COV_PREFIX = define(PropertyID.VERSION_COV_PREFIX, "#v");
  public static final PropertyDefinition VERSION_COV_SUFFIX = define(PropertyID.VERSION_COV_SUFFIX, "");
  public static final PropertyDefinition POSITION_FILTER_VERSION_MAX = define(PropertyID.POSITION_FILTER_VERSION_MAX, "");
  public static final PropertyDefinition REPORT_LOGO_FILE_PATH = define(PropertyID.REPORT_LOGO_FILE_PATH, "");
  public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_ERROR = define(PropertyID.REPORT_PIE_COLOR_STATUS_ERROR, ColorScheme.STATUS_ERROR.getRGB() & 0xFFFFFF);
  public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_CORRECT = define(PropertyID.REPORT_PIE_COLOR_STATUS_CORRECT, ColorScheme.STATUS_CORRECT.getRGB() & 0xFFFFFF);
  public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_IGNORED = define(PropertyID.REPORT_PIE_COLOR_STATUS_IGNORED, ColorScheme.STATUS_IGNORED.getRGB() & 0xFFFFFF);
  public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_PARTIAL = define(PropertyID.REPORT_PIE_COLOR_STATUS_PARTIAL, ColorScheme.STATUS_PARTIAL.getRGB() & 0xFFFFFF);
  public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_UNCOVERED = define(PropertyID.REPORT_PIE_COLOR_STATUS_UNCOVERED, ColorScheme.STATUS_UNCOVERED.getRGB() & 0xFFFFFF);
  public static final PropertyDefinition REPORT_TITLE = define(PropertyID.REPORT_TITLE, I18N.of("common.REPORT"));


  public static final PropertyDefinition OPTION_REPORT_TABLE_FORMAT = define(PropertyID.OPTION_REPORT_TABLE_FORMAT, I18N.of("Menu.TableFormat.name"), I18N.of("Menu.TableFormat.tooltip"), TableFormatting.TAB, I18N.of("common.REPORT"));
  public static final PropertyDefinition OPTION_LIMITTEXT = define(PropertyID.OPTION_LIMITTEXT, I18N.of("Menu.LIMITTEXT.name"), I18N.of("Menu.LIMITTEXT.tooltip"), Boolean.TRUE, I18N.of("common.EXTRACTION"), (container) -> {
    return container.getString(END_TEXT).isEmpty();
  });
  public static final PropertyDefinition OPTION_STOP_ON_NEW_SECTION = define(PropertyID.OPTION_STOP_ON_NEW_SECTION, I18N.of("Menu.OPTION_STOP_ON_NEW_SECTION.name"), I18N.of("Menu.OPTION_STOP_ON_NEW_SECTION.tooltip"), Boolean.TRUE, I18N.of("common.EXTRACTION"), (container) -> {
    if (!container.getString(END_TEXT).isEmpty()) {
      return true;
    }
    return false;
  });

  public static final PropertyDefinition OPTION_ADVREGEXP = define(PropertyID.OPTION_ADVREGEXP, I18N.of("Menu.ADV_REGEXP.Name"), I18N.of("Menu.ADV_REGEXP.tooltip"), Boolean.FALSE, I18N.of("common.EXTRACTION"));
  public static final PropertyDefinition OPTION_TITLENEXTLINE = define(PropertyID.OPTION_TITLENEXTLINE, I18N.of("Menu.TITLENEXTLINE.name"), I18N.of("Menu.TITLENEXTLINE.tooltip"), Boolean.FALSE, I18N.of("common.EXTRACTION"), (container) -> {
    return container.getBoolean(ProjectProperties.OPTION_REQTITLE);
  });
  public static final PropertyDefinition OPTION_REQTITLE = define(PropertyID.OPTION_REQTITLE, I18N.of("Menu.OPTION_REQTITLE.name"), I18N.of("Menu.OPTION_REQTITLE.tooltip"), Boolean.TRUE, I18N.of("common.EXTRACTION"));

  public static final PropertyDefinition OPTION_EXTENDED_VERSION = define(PropertyID.OPTION_EXTENDED_VERSION, I18N.of("Menu.OPTION_EXTENDED_VERSION.name"), I18N.of("Menu.OPTION_EXTENDED_VERSION.tooltip"), Boolean.FALSE, I18N.of("common.EXTRACTION"));
  public static final PropertyDefinition OPTION_TRIM_LEFT = define(PropertyID.OPTION_TRIM_LEFT, I18N.of("Menu.OPTION_TRIM_LEFT.name"), I18N.of("Menu.OPTION_TRIM_LEFT.tooltip"), RegExString.ofRaw("[\\u0000-\\u001F\\u007F\\s\\u00A0 ]+"), I18N.of("common.EXTRACTION"));
  public static final PropertyDefinition OPTION_TRIM_RIGHT = define(PropertyID.OPTION_TRIM_RIGHT, I18N.of("Menu.OPTION_TRIM_RIGHT.name"), I18N.of("Menu.OPTION_TRIM_RIGHT.tooltip"), RegExString.ofRaw("[\\u0000-\\u001F\\u007F\\s\\u00A0 ]+"), I18N.of("common.EXTRACTION"));
  public static final PropertyDefinition OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR = define(PropertyID.OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR, I18N.of("Menu.OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR.name"), I18N.of("Menu.OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR.tooltip"), Boolean.TRUE, I18N.of("common.REPORT"));
  public static final PropertyDefinition OPTION_AI_EFFORT = define(PropertyID.OPTION_AI_EFFORT, I18N.of("Menu.OPTION_AI_EFFORT.name"), I18N.of("Menu.OPTION_AI_EFFORT.tooltip"), LlmSelection.bestModel(), projectCategory);
  public static final PropertyDefinition OPTION_KEEP_AUTO_HIGH = define(PropertyID.OPTION_KEEP_AUTO_HIGH, I18N.of("Menu.OPTION_KEEP_AUTO_HIGH.name"), I18N.of("Menu.OPTION_KEEP_AUTO_HIGH.tooltip"), Boolean.TRUE, I18N.of("common.EXTRACTION"));

  public static final PropertyDefinition OPTION_REPORT_EXCEL_HYPERLINKS = define(PropertyID.OPTION_REPORT_EXCEL_HYPERLINKS, I18N.of("Menu.ExcelHyperlinks.name"), I18N.of("Menu.ExcelHyperlinks.tooltip"), Boolean.TRUE, I18N.of("common.REPORT"));
  public static final PropertyDefinition OPTION_REPORT_EXCEL_ID_SORT = define(PropertyID.OPTION_REPORT_EXCEL_ID_SORT, I18N.of("Menu.ExcelIdSort.name"), I18N.of("Menu.ExcelIdSort.tooltip"), Boolean.FALSE, I18N.of("common.REPORT"));
  public static final PropertyDefinition OPTION_EXTENDED_COVERAGE_MATRIX = define(PropertyID.OPTION_EXTENDED_COVERAGE_MATRIX, I18N.of("Menu.TEXT_IN_COVERAGE_MATRIX.name"), I18N.of("Menu.TEXT_IN_COVERAGE_MATRIX.tooltip"), Boolean.FALSE, I18N.of("common.REPORT"));

  public static final PropertyDefinition LINKED = define(PropertyID.LINKED_TAG, "LINKED", I18N.of("tags.LINKED_DESCRIPTION"), "#Linked", "System");

  public static final PropertyDefinition VERSION_COVER = define(PropertyID.VERSION_COVER, I18N.of("Menu.VERSION_COVER.name"), I18N.of("Menu.VERSION_COVER.tooltip"), "1", projectCategory);
  public static final PropertyDefinition VERSION_COVER_AUTO_INCREMENT = define(PropertyID.VERSION_COVER_AUTO_INCREMENT, I18N.of("Menu.VERSION_COVER_AUTO_INCREMENT.name"), I18N.of("Menu.VERSION_COVER_AUTO_INCREMENT.tooltip"), Boolean.FALSE, projectCategory);

  private static final List<@NonNull PropertyDefinition> syntaxExpressionDefs = List.of( //
      BEGIN_STATEMENT, REQUIREMENT_ID, END_STATEMENT,
      LINKED, END_TEXT, DELETED,
      BEGIN_COVER, END_COVER, FRAGMENT_COVER, UNCOVERED, NACOVERED
  );

}
