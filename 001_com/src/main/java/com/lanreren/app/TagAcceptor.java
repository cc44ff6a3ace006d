package com.lanreren.app;

import com.lanreren.project.file.ColumnType;

/**
 * Acceptor for the tags of a project
 */
@FunctionalInterface
public interface TagAcceptor {
	/**
	 * Accepts a tag associated with the project
	 * @param name             the name of the tag
	 * @param description      the description of the tag
	 * @param type             the tag type
	 * @param value            the tag value
	 * @param defaultValue     the default value
	 * @param reference        the reference name if defined
	 * @param valuesList       the propose values if defined 
	 * @param editable         The property is editable
	 * @param displayWildcards The wildcards will be displayed for the property
	 * @param displayRegex     The regular expression will be displayed for the property
	 */
	void acceptTag(String name, String description, ColumnType type, String value, String defaultValue, String reference,
	        String[] valuesList, boolean editable, boolean displayWildcards, boolean displayRegex);
}
