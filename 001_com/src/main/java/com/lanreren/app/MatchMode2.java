package com.lanreren.app;

/** 
 * Defines matching mode to match tag values. 
 */
enum MatchMode2 {
	/** Exact match */
	NONE, //
	/** Wildcard match */
	WILCARD, //
	/** Advanced regular expression match */
	REGEX;
}
