package com.lanreren.util;

/**
 * Result of EmailValidator.validateEmail; SKIP is matched by its name in any letter case.
 */
public enum EmailStatus {
	UNABLE_TO_REACH_EMAIL_SERVER, // cannot reach given email server via DNS
	WRONG_SYNTAX, // syntax not correct
	VALID, // email is valid
	NO_VALUE, // nothing provided for email
	SKIP // user wants skip the email validation.
} // enum
