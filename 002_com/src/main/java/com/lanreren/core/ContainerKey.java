package com.lanreren.core;

import com.lanreren.persistence.Requirement2;
import com.lanreren.persistence.RequirementFile;
import com.lanreren.persistence.StringRecord;

/**
 * These are the types of Requirement Objects that can be associated with a project.
 */
public enum ContainerKey {

	/**
	 * ReqProject looks up each container by the constant's name(), so renaming a constant changes
	 * the key that is used.
	 */
	ANALYZE_FILE(RequirementFile.class),

	CUSTOM_TAG_COVER(Requirement2.class),

	CUSTOM_TAG_STAT(Requirement2.class),

	POSITION_FILTER(StringRecord.class),

	TITLE_FILTER(StringRecord.class),

	STYLE_NAME_FILTER(StringRecord.class),
	;

	private Class<?> type;

	public final Class<?> getType() {
		return type;
	}

	ContainerKey(Class<?> type) {
		this.type = type;
	}

}
