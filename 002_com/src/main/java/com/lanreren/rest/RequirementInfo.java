/*
 * One requirement's JSON shape, used both for responses and for parsing check-request bodies.
 */
package com.lanreren.rest;

@SuppressWarnings("unused")
class RequirementInfo {
	String id;
	String text;
	String title;
	String file;
	String version;
}
