package com.lanreren.rest;

/**
 * A statement or coverage tag of the project (REST answer).
 */
@SuppressWarnings("unused")
class TagInfo {
	String name;
	String description;
	String type;
	String value;
	String valueSolved;
	String valueEnd;
	String[] validArguments;
	boolean isCustom;
}
