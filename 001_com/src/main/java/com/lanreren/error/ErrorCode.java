/*
 * Enumerates the application's error codes, each holding a message text that is looked up in the
 * resource bundle once, when the enum class is initialized. AppException uses that text as a
 * format pattern, and other code such as AbstractReportTask shows it directly. Because
 * Messages.lookup never throws for a missing key, a key absent from the bundle yields the key
 * wrapped in exclamation marks instead of failing class loading.
 */
package com.lanreren.error;

import com.lanreren.core.messages.Messages;

/**
 * Defines all application error and message codes.
 *
 */
public enum ErrorCode {
  E01(Messages.lookup("ERROR.REPORT_FOLDER")),
  E02(Messages.lookup("ERROR.CORRUPTED_INSTALL")),
  E03(Messages.lookup("ERROR.NO_INPUT_FILE")),
  E04(Messages.lookup("ERROR.UNABLE_SAVE")),
  E05(Messages.lookup("ERROR.BAD_COMMAND_LINE")),
  E06(Messages.lookup("ERROR.MISSING_FILE_OR_PATH")),
  E07(Messages.lookup("ERROR.OPENED_REPORT")),
  E08(Messages.lookup("ERROR.ALREADY_REGISTERED")),
  E09(Messages.lookup("ERROR.AMBIGUOUS_SYNTAX")),
  E10(Messages.lookup("ERROR.UNABLE_OPEN")),
  E11(Messages.lookup("ERROR.BAD_REGEXP")),
  E12(Messages.lookup("ERROR.UNSUPPORTED_TYPE")),
  E13(Messages.lookup("ERROR.UNSUPPORTED_MODE")),
  E14(Messages.lookup("ERROR.UPGRADE_REQUIRED")),
  E15(Messages.lookup("ERROR.UNEXPECTED")),
  E16(Messages.lookup("ERROR.DISK_SPACE")),
  E17(Messages.lookup("ERROR.UNALLOWED_CHAR")),
  E18(Messages.lookup("ERROR.SYSTEM_EDITOR")),
  E19(Messages.lookup("ERROR.UNABLE_UPDATE_KEY")),
  E20(Messages.lookup("ERROR.AMBIGUOUS_COVER")),
  E21(Messages.lookup("ERROR.RELATIVE_PATH")),
  E22(Messages.lookup("ERROR.CORRUPTED_PROJECT")),
  E23(Messages.lookup("ERROR.NO_REQUIREMENT")),
  E24(Messages.lookup("ERROR.WRONG_KEY")),
  E25(Messages.lookup("ERROR.JNI_UNSUPPORTED")),
  E26(Messages.lookup("ERROR.LICENSE_LINK_FAILED")),
  E27(Messages.lookup("ERROR.LICENSE_GET_FAILED")),
  E28(Messages.lookup("ERROR.REACH_SERVER")),
  E29(Messages.lookup("ERROR.BAD_EMAIL_SYNTAX")),
  E30(Messages.lookup("ERROR.UNABLE_SUBSCRIBE")),
  E31(Messages.lookup("ERROR.NO_AVAILABLE_REST_PORT")),
  E32(Messages.lookup("ERROR.WRONG_PATH")),
  E33(Messages.lookup("ERROR.WRONG_EXPR")),
  E34(Messages.lookup("ERROR.WRONG_CONTENT")),
  E35(Messages.lookup("ERROR.VERIF_REPORT_REQUIRED")),
  E36(Messages.lookup("ERROR.UNSUPPORTED_ID")),
  E37(Messages.lookup("ERROR.ACCESS_DENIED")),
  E38(Messages.lookup("ERROR.DISABLE_AI_SEM")),
  E39(Messages.lookup("ERROR.DISABLE_AI_GEN"));

  /**
   * Protected, so AppException in the same package reads the pattern directly; a text with format
   * specifiers but no matching arguments would make String.format throw there.
   */
  protected final String message;

  /**
   * Enum constructors are implicitly private, so the listed constants are the only instances.
   */
  ErrorCode(String message) {
    this.message = message;
  }

  /**
   * Returns the raw, unformatted text; AbstractReportTask shows E23 this way without any
   * arguments.
   */
  public final String getMessage() {
    return this.message;
  }
}
