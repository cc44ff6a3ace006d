package com.lanreren.app;

import com.lanreren.core.messages.Messages;
import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;
import com.lanreren.util.project.RegExString;

import java.util.function.Predicate;

/**
 * Standard properties
 */
public class StandardProperties {

    public static MatchMode getMatchMode(PropertyDefinition prop) {
        if (prop == StandardProperties.endText ||
                prop == StandardProperties.deleted ||
                prop == StandardProperties.partialCover ||
                prop == StandardProperties.uncovered ||
                prop == StandardProperties.naCovered) {
            return MatchMode.WILCARD_ALWAYS;
        }

        if (prop == StandardProperties.beginStatement ||
                prop == StandardProperties.reqPrefix ||
                prop == StandardProperties.endStatement ||
                prop == StandardProperties.linkedTag ||
                prop == StandardProperties.beginCover ||
                prop == StandardProperties.endCover) {
            return MatchMode.WILDCARD_OR_REGEX;
        }

        // default, no wildcard, no regex
        return MatchMode.NONE;
    }

    public static PropertyDefinition[] getStatementDefinitions() {
        var values = new PropertyDefinition[] {
                beginStatement,
                reqPrefix,
                endStatement,
                linkedTag
        };
        return values;
    }

    public static PropertyDefinition[] getCoverDefinitions() {
        var values = new PropertyDefinition[] {
                beginCover,
                endCover,
        };
        return values;
    }

    /*
     * Generic properties
     */
    // @formatter:off
    public static final PropertyDefinition beginStatement = defineProperty("BEGIN_STATEMENT", "BEGIN STAT", Messages.lookup("tags.BEGIN_STAT_DESCRIPTION"), "<", "System");
    public static final PropertyDefinition endStatement = defineProperty("END_STATEMENT", "END STAT", Messages.lookup("tags.END_STAT_DESCRIPTION"), ">",  "System");
    public static final PropertyDefinition reqPrefix = defineProperty("REQ_PREFIX", "REQ_*");

    public static final PropertyDefinition beginCover = defineProperty("BEGIN_COVER", "<<");
    public static final PropertyDefinition endCover = defineProperty("END_COVER", ">>");

    /*
     * Some string constants
     */
    public static final PropertyDefinition outputFile = defineProperty("OUTPUTFILE", ReportStrings.reportTitleTemplate);

    /*
     * Global configuration
     */
    public static final PropertyDefinition endText = defineProperty("END_TEXT", "END TEXT", Messages.lookup("tags.END_TEXT_DESCRIPTION"), "#EndText",  "System");
    public static final PropertyDefinition leaf = defineProperty("LEAF", "LEAF", Messages.lookup("tags.LEAF__DESCRIPTION"), "#Leaf",  "System");
    public static final PropertyDefinition partialCover = defineProperty("PARTIAL_COVER", "#F");
    public static final PropertyDefinition uncovered = defineProperty("UNCOVERED", "#UC");
    public static final PropertyDefinition naCovered = defineProperty("NACOVERED", "#NA");
    public static final PropertyDefinition deleted = defineProperty("DELETED", "DELETED", Messages.lookup("tags.DELETED_DESCRIPTION"), "#Deleted",  "System");

    static {
        defineProperty("REPORT_COVERAGE_CSVSEP", ";");
    }

    public static final PropertyDefinition versionStatTag = defineProperty("VERSION_STAT_TAG", "VERSION", Messages.lookup("tags.VERSION_DESCRIPTION"), "#Version",  "System");
    public static final PropertyDefinition versionCovPrefix = defineProperty("VERSION_COV_PREFIX", "#v");
    public static final PropertyDefinition versionCovSuffix = defineProperty("VERSION_COV_SUFFIX", "");
    public static final PropertyDefinition positionFilterVersionMax = defineProperty("POSITION_FILTER_VERSION_MAX", "");

    public static final PropertyDefinition reportLogoFilePath = defineProperty("REPORT_LOGO_FILE_PATH", ReportStrings.defaultLogoText);
    public static final PropertyDefinition pieColorStatusError = defineProperty("REPORT_PIE_COLOR_STATUS_ERROR", 0x660000);
    public static final PropertyDefinition pieColorStatusCorrect = defineProperty("REPORT_PIE_COLOR_STATUS_CORRECT", 0x638F06);
    public static final PropertyDefinition pieColorStatusIgnored = defineProperty("REPORT_PIE_COLOR_STATUS_IGNORED", 0xA0A0A0);
    public static final PropertyDefinition pieColorStatusPartial = defineProperty("REPORT_PIE_COLOR_STATUS_PARTIAL", 0x66A3FF);
    public static final PropertyDefinition pieColorStatusUncovered = defineProperty("REPORT_PIE_COLOR_STATUS_UNCOVERED", 0x0052CC);
    public static final PropertyDefinition reportTitle = defineProperty("REPORT_TITLE", Messages.lookup("common.REPORT"));

    /*
     * Options
     */

    public static final PropertyDefinition optionLimitText = defineProperty("OPTION_LIMITTEXT",
            Messages.lookup("Menu.LIMITTEXT.name"),
            Messages.lookup("Menu.LIMITTEXT.tooltip"), true,
            Messages.lookup("common.EXTRACTION"),
            (p) -> p.getString(endText).isEmpty());

    public static final PropertyDefinition optionStopOnNewSection = defineProperty("OPTION_STOP_ON_NEW_SECTION",
            Messages.lookup("Menu.OPTION_STOP_ON_NEW_SECTION.name"),
            Messages.lookup("Menu.OPTION_STOP_ON_NEW_SECTION.tooltip"), true,
            Messages.lookup("common.EXTRACTION"),
            (p) -> {
                if (!p.getString(endText).isEmpty()) {
                    return true;
                }

                return false;
            });

    public static final PropertyDefinition optionAdvRegexp = defineProperty("OPTION_ADVREGEXP",
            Messages.lookup("Menu.ADV_REGEXP.Name"),
            Messages.lookup("Menu.ADV_REGEXP.tooltip"), false,
            Messages.lookup("common.EXTRACTION"));

    public static final PropertyDefinition optionTitleNextLine = defineProperty("OPTION_TITLENEXTLINE",
            Messages.lookup("Menu.TITLENEXTLINE.name"),
            Messages.lookup("Menu.TITLENEXTLINE.tooltip"), false,
            Messages.lookup("common.EXTRACTION"), (p) -> {
                // qualified name, the field is declared further down
                return p.getBoolean(StandardProperties.optionNoTitle);
            });

    public static final PropertyDefinition optionNoTitle = defineProperty("OPTION_NOTITLE",
            Messages.lookup("Menu.OPTION_REQTITLE.name"),
            Messages.lookup("Menu.OPTION_REQTITLE.tooltip"), true,
            Messages.lookup("common.EXTRACTION"));

    public static final PropertyDefinition optionExtendedVersion = defineProperty("OPTION_EXTENDED_VERSION",
            Messages.lookup("Menu.OPTION_EXTENDED_VERSION.name"),
            Messages.lookup("Menu.OPTION_EXTENDED_VERSION.tooltip"), false,
            Messages.lookup("common.EXTRACTION"));

    // cleanup
    public static final PropertyDefinition optionTrimLeft = defineProperty("OPTION_TRIM_LEFT",
            Messages.lookup("Menu.OPTION_TRIM_LEFT.name"),
            Messages.lookup("Menu.OPTION_TRIM_LEFT.tooltip"),
            RegExString.ofRaw("[\\u0000-\\u001F\\u007F\\s\\u00A0 ]+"),
            Messages.lookup("common.EXTRACTION"));
    public static final PropertyDefinition optionTrimRight = defineProperty("OPTION_TRIM_RIGHT",
            Messages.lookup("Menu.OPTION_TRIM_RIGHT.name"),
            Messages.lookup("Menu.OPTION_TRIM_RIGHT.tooltip"),
            RegExString.ofRaw("[\\u0000-\\u001F\\u007F\\s\\u00A0 ]+"),
            Messages.lookup("common.EXTRACTION"));

    // multilevel
    public static final PropertyDefinition optionMultilevelShowNoStatError = defineProperty("OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR",
            Messages.lookup("Menu.OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR.name"),
            Messages.lookup("Menu.OPTION_MULTILEVEL_SHOW_NO_STAT_ERROR.tooltip"), true,
            Messages.lookup("common.REPORT"));

    // enable report ai sem column
    public static final PropertyDefinition optionEnableAiSem = defineProperty("OPTION_ENABLE_AI_SEM",
            Messages.lookup("Menu.OPTION_ENABLE_AI_SEM.name"),
            Messages.lookup("Menu.OPTION_ENABLE_AI_SEM.tooltip"), false,
            Messages.lookup("common.REPORT"));

    // enable report ai gen column
    public static final PropertyDefinition optionEnableAiGen = defineProperty("OPTION_ENABLE_AI_GEN",
            Messages.lookup("Menu.OPTION_ENABLE_AI_GEN.name"),
            Messages.lookup("Menu.OPTION_ENABLE_AI_GEN.tooltip"), false,
            Messages.lookup("common.REPORT"));

    public static final PropertyDefinition optionKeepAutoHigh = defineProperty("OPTION_KEEP_AUTO_HIGH",
            Messages.lookup("Menu.OPTION_KEEP_AUTO_HIGH.name"),
            Messages.lookup("Menu.OPTION_KEEP_AUTO_HIGH.tooltip"), true,
            Messages.lookup("common.EXTRACTION"));

    // Export format options
    public static final PropertyDefinition optionReportExcelHyperlinks = defineProperty("OPTION_REPORT_EXCEL_HYPERLINKS",
            Messages.lookup("Menu.ExcelHyperlinks.name"),
            Messages.lookup("Menu.ExcelHyperlinks.tooltip"), true,
            Messages.lookup("common.REPORT"));

    public static final PropertyDefinition optionReportExcelIdSort = defineProperty("OPTION_REPORT_EXCEL_ID_SORT",
            Messages.lookup("Menu.ExcelIdSort.name"),
            Messages.lookup("Menu.ExcelIdSort.tooltip"), false,
            Messages.lookup("common.REPORT"));

    public static final PropertyDefinition optionExtendedCoverageMatrix = defineProperty("OPTION_EXTENDED_COVERAGE_MATRIX",
            Messages.lookup("Menu.TEXT_IN_COVERAGE_MATRIX.name"),
            Messages.lookup("Menu.TEXT_IN_COVERAGE_MATRIX.tooltip"), false,
            Messages.lookup("common.REPORT"));

    public static final PropertyDefinition linkedTag = defineProperty("LINKED_TAG", "LINKED", Messages.lookup("tags.LINKED_DESCRIPTION"), "#Linked",  "System");

    static {
        defineProperty("VERSION_COVER", "1");
    }

    private static PropertyDefinition defineProperty(String id, Object def_value) {
        PropertyDefinition def = PropertyDefinition.of(id, id, id, def_value);
        PropertyDefinitions.instance().putDefinition(def);
        return def;
    }

    private static PropertyDefinition defineProperty(String id, String title, String description, Object def_value, String category) {
        PropertyDefinition def = PropertyDefinition.of(id, title, description, def_value, category);
        PropertyDefinitions.instance().putDefinition(def);
        return def;
    }

    private static PropertyDefinition defineProperty(String id, String title, String description, Object def_value, String category, Predicate<PropertyContainer> check) {
        PropertyDefinition def = PropertyDefinition.of(id, title, description, def_value, category, check);
        PropertyDefinitions.instance().putDefinition(def);
        return def;
    }
    // @formatter:on

}
