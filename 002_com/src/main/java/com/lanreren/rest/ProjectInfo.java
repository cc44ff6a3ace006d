/*
 * Gson serializes these two project display flags as JSON.
 */
package com.lanreren.rest;

@SuppressWarnings("unused")
public class ProjectInfo {
	boolean hasTitle;
	boolean isTitleOnNextLine;
}
