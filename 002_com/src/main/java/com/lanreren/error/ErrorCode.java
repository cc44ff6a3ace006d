/*
 * Each constant resolves its text with Messages.get once, when the enum class is first
 * initialised, and stores it in message. Later changes to what Messages.get returns are therefore
 * not seen. The text serves as a String.format pattern: AppException always formats it with its
 * arguments, while ErrorReporter.showError formats it only when parameters are given.
 */
package com.lanreren.error;

import com.lanreren.core.coverage.Messages;

public enum ErrorCode {

	E01(Messages.get("ERROR.REPORT_FOLDER")),
	E02(Messages.get("ERROR.CORRUPTED_INSTALL")),
	E03(Messages.get("ERROR.NO_INPUT_FILE")),
	E04(Messages.get("ERROR.UNABLE_SAVE_COVER")),
	E05(Messages.get("ERROR.BAD_COMMAND_LINE")),
	E06(Messages.get("ERROR.MISSING_FILE_OR_PATH")),
	E07(Messages.get("ERROR.OPENED_REPORT")),
	E08(Messages.get("ERROR.ALREADY_REGISTERED")),
	E09(Messages.get("ERROR.AMBIGUOUS_SYNTAX")),
	E10(Messages.get("ERROR.UNABLE_OPEN")),
	E11(Messages.get("ERROR.BAD_REGEXP")),
	E12(Messages.get("ERROR.UNSUPPORTED_TYPE")),
	E13(Messages.get("ERROR.UNSUPPORTED_MODE")),
	E14(Messages.get("ERROR.UPGRADE_REQUIRED")),
	E15(Messages.get("ERROR.UNEXPECTED")),
	E16(Messages.get("ERROR.DISK_SPACE")),
	E17(Messages.get("ERROR.UNALLOWED_CHAR")),
	E18(Messages.get("ERROR.SYSTEM_EDITOR")),
	E19(Messages.get("ERROR.UNABLE_UPDATE_KEY")),
	E20(Messages.get("ERROR.ANBIGUOUS_COVER")),
	E21(Messages.get("ERROR.RELATIVE_PATH")),
	E22(Messages.get("ERROR.CORRUPTED_PROJECT")),
	E23(Messages.get("ERROR.NO_REQUIREMENT")),
	E24(Messages.get("ERROR.WRONG_KEY")),
	E25(Messages.get("ERROR.JNI_UNSUPPORTED")),
	E26(Messages.get("ERROR.LICENSE_LINK_FAILED")),
	E27(Messages.get("ERROR.LICENSE_GET_FAILED")),
	E28(Messages.get("ERROR.REACH_SERVER")),
	E29(Messages.get("ERROR.BAD_EMAIL_SYNTAX")),
	E30(Messages.get("ERROR.UNABLE_SUBSCRIBE")),
	E31(Messages.get("ERROR.NO_AVAILABLE_REST_PORT")),
	E32(Messages.get("ERROR.WRONG_PATH")),
	E33(Messages.get("ERROR.WRONG_EXPR")),
	E34(Messages.get("ERROR.WRONG_CONTENT")),
        E35(Messages.get("ERROR.VERIF_REPORT_REQUIRED"));;


	/**
	 * Set once by the constructor. ErrorReporter appends a constant's name, such as E10, as the
	 * error code; it does not append this text.
	 */
	protected final String message;

        private ErrorCode(String value) {
		message = value;
	}

	public final String getMessage() {
		return message;
	}
}
