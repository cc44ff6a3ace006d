package com.lanreren.core;

import com.lanreren.persistence.RequirementType;

/**
 * Callback for receiving tag informations
 */
@FunctionalInterface
public interface TagAcceptor {
	
	/**
	 * Function called by StandardTags methods found in this package
	 * 
	 * @param key
	 * @param note
	 * @param type
	 * @param name
	 * @param value
	 * @param id
	 * @param expandedValues
	 * @param custom
	 * @param editable
	 * @param regexonly  
	 */
	void acceptTag(String key, String note, RequirementType type,
			String name, String value, String id, String[] expandedValues,
			boolean custom, boolean editable, boolean regexonly);

}
