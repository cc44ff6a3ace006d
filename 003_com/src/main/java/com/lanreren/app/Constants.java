package com.lanreren.app;

import com.lanreren.core.messages.Messages;

import org.jspecify.annotations.NonNull;

/// Application constants.
public class Constants
{
  // --------------------------------------------------------------------------
  // STATIC PROPERTIES
  // --------------------------------------------------------------------------
  /** The application name */
  public static final String APP_NAME = "LANREREN";

  /** Help page of the data sources tab */
  public static final String HELP_HTML_ANALYZEDFILE_GUI = "gui_data_sources_tab.html";

  /** Help page of the coverage tab */
  public static final String HELP_HTML_COVERAGE_GUI = "gui_coverage_tab.html";

  /** Help page of the filters tab */
  public static final String HELP_HTML_FILTER_GUI = "gui_filters_tab.html";

  /** Help page of the statement tab */
  public static final String HELP_HTML_STATEMENT_GUI = "gui_statement_tab.html";

  /** Help page of the settings */
  public static final String HELP_HTML_OPTIONS_GUI = "gui_settings.html";

  /** Help page of the regular expression editor */
  public static final String HELP_HTML_REGEX = "gui_regular_expression_editor.html";

  /** Help index page */
  public static final String HELP_REQ_CHECKER_HTML = "index.html";

  /** Online help url pattern */
  public static final String URL_REQCHKECKER_WEBHELP_ONLINE = "https://product-site.example/manual/%s";

  /** Offline help path pattern */
  public static final String URL_REQCHKECKER_WEBHELP_OFFLINE = "%s\\Help\\%s";

  /** The web site */
  public static final String URL_REQCHKECKER_WEBSITE = "https://product-site.example";

  /** The web site download */
  public static final String URL_REQCHKECKER_DWLD_FREE = "https://product-site.example/download";

  /** The web site download */
  public static final String URL_REQCHKECKER_DWLD_PRO = "https://product-site.example/download-pro";

  public static final String STAT_SEP = " + ";

  /**
   * Evaluated once at class initialization, so the report word comes from the locale active then.
   * {projectname} stays literal for later substitution.
   */
  public static final @NonNull String DEFAULT_REPORT_NAME = "{projectname} " + Messages.lookup("common.REPORT"); //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * Six %s slots, filled in argument order by String.format. Callers must keep the same order.
   */
  public static final String URL_FORM_STAT_PARAMETERS =
      "entry.1282111922=%s&entry.1977729814=%s&entry.1514317295=%s&entry.1971213450=%s&entry.618078272=%s&entry.1243700816=%s&submit=Submit";

  public static final String URL_FORM_STATISTICS = "https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/formResponse";

  /** File name for license key. */
  public static final String FILE_NAME_LICENSE_KEY = "license_key";

  /** File name for preferences. */
  public static final String FILE_NAME_PREFERENCE = "preference";

  public static final int STATISTICS_SEND_EVERY = 5;

  /**
   * Keep in step with SETTINGS_EXT_NAME, which is the same extension without the dot.
   */
  public static final String SETTINGS_EXT = ".cover";

  public static final String SETTINGS_EXT_NAME = "cover";

  /**
   * Same default as DEFAULT_SIMPLE_REGEXP_SYNTAX, written as a regular expression where ".*"
   * matches any run of characters.
   */
  public static final String DEFAULT_COMPLEX_REGEXP_SYNTAX = "REQ_.*";

  /**
   * The wildcard form of DEFAULT_COMPLEX_REGEXP_SYNTAX. Change both together.
   */
  public static final String DEFAULT_SIMPLE_REGEXP_SYNTAX = "REQ_*";

  public static final String DEFAULT_BEGIN_STATEMENT_SYNTAX = "<";

  public static final String DEFAULT_END_STATEMENT_SYNTAX = ">";

  public static final String URL_LANREREN_PAD = "https://product-site.example/wp-content/uploads/ref-documents/product_pad.xml";

  public static final String URL_LANREREN_LOGO = "https://product-site.example/wp-content/uploads/logo-product-391x102-filled.png";

  /**
   * Nine %s slots, filled positionally, so argument order must follow the query keys.
   */
  public static final String URL_SUPPORT =
      "https://product-site.example/contact/?user_name=%s&subject=%s&mail=%s&company=%s&message=%s&computerid=%s&licensekey=%s&country=%s&version=%s";

  /**
   * Three %s slots: os0, image_url and item_name, in that order.
   */
  public static final String URL_PAYPAL_FORM_LICENSE =
      "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=BUTTON_ID_PLACEHOLDER&on0=COMPUTER KEY&os0=%s&image_url=%s&no_shipping=1&item_name=%s";

  /**
   * Four %s slots: os0, os1, image_url and item_name, in that order.
   */
  public static final String URL_PAYPAL_FORM_MAINTENANCE =
      "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=BUTTON_ID_PLACEHOLDER&on0=COMPUTER KEY&os0=%s&on1=LICENSE KEY&os1=%s&image_url=%s&no_shipping=1&item_name=%s";

  // ========================================================================
  // COMMAND LINE API - The command line interface is not localized
  // ==========================================================

  // The direct command line options

  /** English language */
  public static final String CMDL_LANG_EN = "english";

  /** German language */
  public static final String CMDL_LANG_DE = "german";

  /** Report command */
  public static final String CMDL_REPORTSXLS = "rsxls";

  /** Report command */
  public static final String CMDL_REPORTCXLS = "rcxls";

  /** XML report command */
  public static final String CMDL_REPORTXML = "rxml";

  /** Report command */
  public static final String CMDL_REPORTECA = "reca";

  /** Java report */
  public static final String CMDL_REPORTJAVA = "rjava";

  /** The run direct command */
  public static final String CMDL_RUN = "run";

  /** REST server command */
  public static final String CMDL_RESTSERVER = "restserver";

  /** no statistics */
  public static final String CMDL_NO_STAT = "nostat";

  /** Help */
  public static final String CMDL_LANG_HELP = "help";

  /** Add command */
  public static final String CMDL_ADD = "add";

  /** Edit command */
  public static final String CMDL_EDIT = "edit";

  /** Clean command */
  public static final String CMDL_CLEAN = "clean";

  /** Debug log level */
  public static final String CMDL_LOGDEBUG = "logdebug";

  public static final int MAX_TEXT = 32760;

  /** Maximum length of a requirement text. */
  public static final int MAXIMUM_REQ_TEXT_LEN = 128 * 1024;

  /** Marker appended to truncated text. */
  public static final String REQ_TEXT_OVERFLOW_SUFFIX = "[...]";

  /**
   * Takes an integer then a string. For example, format(3, "2.1") gives "§3§2.1".
   */
  public static final String PATTERN_HEADING_NUMBER_SECTION = "§%d§%s";

  public static final String PATTERN_HEADING_NUMBER_SHORT = "§%s";

  /**
   * Matches 2 to 10 uppercase letters, digits or underscores, such as "SRS_01".
   */
  public static final String PATTERN_FILE_ID = "[A-Z0-9_]{2,10}";

  /**
   * Three alternatives. The first is a file id, '#' and digits, as in "SRS#12". The second is a
   * file id, '#' and up to four uppercase letters or digits. The third is an optional file id and
   * an optional §number, then § and a dotted section with optional #digits, as in "§1§2.3".
   */
  public static final String PATTERN_HEADING_RAW =
      "([A-Z0-9_]{2,10}#\\d*)|([A-Z0-9_]{2,10}#[A-Z0-9]{0,4})|(([A-Z0-9_]{2,10})?(§\\d*)?§[-\\w\\d]?[\\.\\w\\d]*(#\\d*)?)";

  /**
   * Matches "DELETED", text starting with v, V or a digit (such as "v1.2" or "3 beta"), or six
   * characters drawn from A–Z and 2–7.
   */
  public static final String PATTERN_VERSION = "DELETED|(?:v|V|\\d)[0-9a-zA-Z.\\- ]*|[A-Z2-7]{6}";

  /**
   * Needs at least one character but, unlike PATTERN_VERSION, has no rule on the first character.
   */
  public static final String PATTERN_VERSION_EXT = "[0-9a-zA-Z.\\- ]+";

  public static final String URL_HTTP_LANREREN_AJAX_PHP = "https://product-site.example/wp-admin/admin-ajax.php";

  // ==========================================================
  // Constants used by coverage analysis

  public static final String DEFAULT_BEGIN_COVER_SYNTAX = "<<";

  public static final String DEFAULT_DELETED_SYNTAX = "#Deleted";

  public static final String DEFAULT_END_COVER_SYNTAX = ">>";

  public static final String DEFAULT_END_TEXT_SYNTAX = "#EndText";

  public static final String DEFAULT_LEAF_SYNTAX = "#Leaf";

  public static final String DEFAULT_NA_COV_SYNTAX = "#NA";

  public static final String DEFAULT_PARTIAL_COV_SYNTAX = "#F";

  public static final String DEFAULT_UNCOVERED_COV_SYNTAX = "#UC";

  public static final String DEFAULT_VERSION_COV_SUFFIX_SYNTAX = "";

  public static final String DEFAULT_VERSION_COV_SYNTAX = "#v";

  public static final String DEFAULT_VERSION_SYNTAX = "#Version";

  // ==========================================================
  // Constants used by prepared requirements

  public static final String DEFAULT_LINKED_TAG = "#Linked";
}
