package com.lanreren.core;

import com.lanreren.core.i18n.Messages;
import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;

import java.util.function.Predicate;

/**
 * Stores project properties used to configure and store values.
 * 
 *
 */
public class ProjectProperties {

	/**
	 * Every definition registers itself in PropertyDefinitions as a side effect. Static fields run
	 * in declaration order, which is therefore the registration order.
	 */
	private static PropertyDefinition createDefinition(final String name, final Object defValue) {
		// The short form reuses the name as description and help text and sets no category.
		var rv = new PropertyDefinition(name, name, name, defValue);
		PropertyDefinitions.instance().putDefinition(rv);
		return rv;
	}

	/**
	 * Descriptions come from Messages when the class initializes, so Messages must be usable
	 * before ProjectProperties is first touched.
	 */
	private static PropertyDefinition createDefinition(final String name, final String descr, final String help, final Object defValue, final String category) {
		var rv = new PropertyDefinition(name, descr, help, defValue, category);
		PropertyDefinitions.instance().putDefinition(rv);
		return rv;
	}

	/**
	 * condition is a predicate over a PropertyContainer, stored with the definition alongside its
	 * default.
	 */
	private static PropertyDefinition createDefinition(final String name, final String descr, final String help, final Object defValue, final String category,
			final Predicate<PropertyContainer> condition) {
		var rv = new PropertyDefinition(name, descr, help, defValue, category, condition);
		PropertyDefinitions.instance().putDefinition(rv);
		return rv;
	}

	/**
	 * Tag label used to mark the begin of a statement, defaults to '<'. This is neither a regular
	 * expression nor a Expression. JAVA REGEXP and \\ Expressions language is not supported in
	 * begin/end statement.
	 */
	public static final PropertyDefinition BEGIN_STATEMENT = createDefinition("BEGIN_STATEMENT", "BEGIN STAT",
			Messages.getString("tags.BEGIN_STAT_DESCRIPTION"), "<", "System");

	/**
	 * Tag label used to mark the end of a statement, defaults to '&gt;'
	 */
	public static final PropertyDefinition END_STATEMENT = createDefinition("END_STATEMENT", "END STAT",
			Messages.getString("tags.END_STAT_DESCRIPTION"), ">", "System");

	/**
	 * Prefix used to mark the begin of a statement desc. Special characters like / and \\ are
	 * replaced with standard java expression language equivalents
	 */
	public static final PropertyDefinition REQ_PREFIX = createDefinition("REQ_PREFIX", "REQ_*");

	/**
	 * Prefix used to mark the start of a cover. Special characters like / and \\ are replaced with
	 * standard java expression language equivalents
	 */
	public static final PropertyDefinition BEGIN_COVER = createDefinition("BEGIN_COVER", "<<");

	/**
	 * Suffix used to mark the end of a cover. Special characters like / and \\ are replaced with
	 * standard java expression language equivalents
	 */
	public static final PropertyDefinition END_COVER = createDefinition("END_COVER", ">>");

	/**
	 * Default output file
	 */
	public static final PropertyDefinition OUTPUTFILE = createDefinition("OUTPUTFILE", ReportConstants.REPORT_TITLE_TEMPLATE);

	/**
	 * Detect the requirement text when this tag isn't found in the next lines below the requirement
	 * label/tag
	 */
	public static final PropertyDefinition END_TEXT = createDefinition("END_TEXT", "END TEXT", Messages.getString("tags.END_TEXT_DESCRIPTION"), "#EndText", "System");

	/**
	 * Stat tag to classify a req as 'LEAF'
	 */
	public static final PropertyDefinition LEAF = createDefinition("LEAF", "LEAF", Messages.getString("tags.LEAF__DESCRIPTION"), "#Leaf", "System");

	/**
	 * Cover tag used to classify a req as 'Partial'
	 */
	public static final PropertyDefinition PARTIAL_COVER = createDefinition("PARTIAL_COVER", "#P");

	/**
	 * Cover tag used to classify a req as 'UNCOVERED'
	 */
	public static final PropertyDefinition UNCOVERED = createDefinition("UNCOVERED", "#UC");

	/**
	 * Cover tag used to classify a req as 'Not applicable'
	 */
	public static final PropertyDefinition NACOVERED = createDefinition("NACOVERED", "#NA");

	/**
	 * Stat tag to classify a req as 'DELETED'
	 */
	public static final PropertyDefinition DELETED = createDefinition("DELETED", "DELETED", Messages.getString("tags.DELETED_DESCRIPTION"), "#Deleted", "System");

	// Coverage report CSV separator, only registered
	static {
		// Registered with no public field, so it can only be reached through the registry by its
		// name. This block runs between DELETED and VERSION_STAT_TAG.
		createDefinition("REPORT_COVERAGE_CSVSEP", ";");
	}

	/**
	 * Stat tag to configure the project version
	 */
	public static final PropertyDefinition VERSION_STAT_TAG = createDefinition("VERSION_STAT_TAG", "VERSION", Messages.getString("tags.VERSION_DESCRIPTION"), "#Version", "System");

	/**
	 * Prefix used by project version tag
	 */
	public static final PropertyDefinition VERSION_COV_PREFIX = createDefinition("VERSION_COV_PREFIX", "#v");

	/**
	 * Suffix used by project version tag
	 */
	public static final PropertyDefinition VERSION_COV_SUFFIX = createDefinition("VERSION_COV_SUFFIX", "");

	/**
	 * Maximum version used to filter requirements
	 */
	public static final PropertyDefinition POSITION_FILTER_VERSION_MAX = createDefinition("POSITION_FILTER_VERSION_MAX", "");

	/**
	 * Absolute or relative path of image file to be used as report logo
	 */
	public static final PropertyDefinition REPORT_LOGO_FILE_PATH = createDefinition("REPORT_LOGO_FILE_PATH", ReportConstants.DEFAULT_LOGO_TEXT);

	/**
	 * Color in HEX FORMAT ( 0xff0000 red , ecc...)
	 */
	public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_ERROR = createDefinition("REPORT_PIE_COLOR_STATUS_ERROR", 0x660000);

	/**
	 * Color in HEX FORMAT ( 0xff0000 red , ecc...)
	 */
	public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_CORRECT = createDefinition("REPORT_PIE_COLOR_STATUS_CORRECT", 0x638F06);

	/**
	 * Color in HEX FORMAT ( 0xff0000 red , ecc...)
	 */
	public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_IGNORED = createDefinition("REPORT_PIE_COLOR_STATUS_IGNORED", 0xA0A0A0);

	/**
	 * Color in HEX FORMAT ( 0xff0000 red , ecc...)
	 */
	public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_PARTIAL = createDefinition("REPORT_PIE_COLOR_STATUS_PARTIAL", 0x66A3FF);

	/**
	 * Color in HEX FORMAT ( 0xff0000 red , ecc...)
	 */
	public static final PropertyDefinition REPORT_PIE_COLOR_STATUS_UNCOVERED = createDefinition("REPORT_PIE_COLOR_STATUS_UNCOVERED", 0x52CC);

	/**
	 * Title used for reports
	 */
	public static final PropertyDefinition REPORT_TITLE = createDefinition("REPORT_TITLE", Messages.getString("common.REPORT"));

	/**
	 * If set to true, the scanner stops the extraction on the following empty line.
	 */
	public static final PropertyDefinition OPTION_LIMTEXT = createDefinition("OPTION_LIMITTEXT", Messages.getString("Menu.LIMITTEXT.name"), Messages.getString("Menu.LIMITTEXT.tooltip"),
			Boolean.TRUE, Messages.getString("common.EXTRACTION"), ctx -> ctx.getString(END_TEXT).isEmpty());

	/**
	 * Values (TRUE/FALSE) indicating if the scanner system stops extracting text when it reaches a
	 * new section title.
	 */
	public static final PropertyDefinition OPTION_STOP_ON_NEW_SECTION = createDefinition("OPTION_STOP_ON_NEW_SECTION",
			Messages.getString("Menu.OPTION_STOP_ON_NEW_SECTION.name"), Messages.getString("Menu.OPTION_STOP_ON_NEW_SECTION.tooltip"),
			Boolean.TRUE, Messages.getString("common.EXTRACTION"), ctx -> {
				// True whenever END_TEXT is non-empty, the exact reverse of the OPTION_LIMITTEXT
				// condition. The two options are never both gated on at once.
				if (!ctx.getString(END_TEXT).isEmpty()) {
					return true;
				}

				return false;
			});

	/**
	 * Values (TRUE/FALSE) to use advanced regular expression instead of basics one (strict =
	 * requirements .{begin}TAG{end} expression)
	 */
	public static final PropertyDefinition OPTION_ADVREGEXP = createDefinition("OPTION_ADVREGEXP", Messages.getString("Menu.ADV_REGEXP.Name"),
			Messages.getString("Menu.ADV_REGEXP.tooltip"), Boolean.FALSE, Messages.getString("common.EXTRACTION"));

	/**
	 * Values (TRUE/FALSE) to scan title from the next line when it's empty in requirement tag line
	 */
	public static final PropertyDefinition OPTION_TITLENEXTLINE = createDefinition("OPTION_TITLENEXTLINE",
			Messages.getString("Menu.TITLENEXTLINE.name"), Messages.getString("Menu.TITLENEXTLINE.tooltip"), Boolean.FALSE,
			Messages.getString("common.EXTRACTION"), ctx -> ctx.getBoolean(ProjectProperties.OPTION_NOTITLE));

	/**
	 * Values (TRUE/FALSE) to scan the requirement label
	 */
	public static final PropertyDefinition OPTION_NOTITLE = createDefinition("OPTION_NOTITLE", Messages.getString("Menu.OPTION_REQTITLE.name"),
			Messages.getString("Menu.OPTION_REQTITLE.tooltip"), Boolean.TRUE, Messages.getString("common.EXTRACTION"));

	/**
	 * Values (TRUE/FALSE) to scan the version inside requirement
	 */
	public static final PropertyDefinition OPTION_EXTENDED_VERSION = createDefinition("OPTION_EXTENDED_VERSION", Messages.getString("Menu.OPTION_EXTENDED_VERSION.name"),
			Messages.getString("Menu.OPTION_EXTENDED_VERSION.tooltip"), Boolean.FALSE, Messages.getString("common.EXTRACTION"));

	/**
	 * Values (TRUE/FALSE) if to create hyperlinks in Excel report
	 */
	public static final PropertyDefinition OPTION_REPORT_EXCEL_HYPERLINKS = createDefinition("OPTION_REPORT_EXCEL_HYPERLINKS",
			Messages.getString("Menu.ExcelHyperlinks.name"), Messages.getString("Menu.ExcelHyperlinks.tooltip"), Boolean.TRUE,
			Messages.getString("common.REPORT"));

	/**
	 * Values (TRUE/FALSE) if to sort by ID Excel report
	 */
	public static final PropertyDefinition OPTION_REPORT_EXCEL_ID_SORT = createDefinition("OPTION_REPORT_EXCEL_ID_SORT",
			Messages.getString("Menu.ExcelIdSort.name"), Messages.getString("Menu.ExcelIdSort.tooltip"), Boolean.FALSE, Messages.getString("common.REPORT"));

	/**
	 * Values (TRUE/FALSE) if to generate the new coverage matrix with extended details.
	 */
	public static final PropertyDefinition OPTION_EXTENDED_COVERAGE_MATRIX = createDefinition("OPTION_EXTENDED_COVERAGE_MATRIX",
			Messages.getString("Menu.TEXT_IN_COVERAGE_MATRIX.name"), Messages.getString("Menu.TEXT_IN_COVERAGE_MATRIX.tooltip"),
			Boolean.FALSE, Messages.getString("common.REPORT"));

	/**
	 * Text used as position references. It's added below the requirement id in 'Requirements
	 * Management' Excel files
	 */
	public static final PropertyDefinition LINKED_TAG = createDefinition("LINKED_TAG", "LINKED", Messages.getString("tags.LINKED_DESCRIPTION"), "#Linked", "System");
}
