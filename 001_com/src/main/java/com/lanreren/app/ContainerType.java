package com.lanreren.app;

import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.project.file.TextValue;

/**
 * Holds references to container of different kind. The {@link #getType() getType()} method
 * refers to the target type of the container elements.
 */
public enum ContainerType {
    /**
     * Each constant's name() is the key ReqProject uses to look up its container, so renaming a
     * constant changes which stored container is found.
     */
    ANALYZE_FILE(ProjectReqFile.class),
    CUSTOM_TAG_COVER(PropertyDefinition2.class),
    CUSTOM_TAG_STAT(PropertyDefinition2.class),
    POSITION_FILTER(TextValue.class),
    TITLE_FILTER(TextValue.class),
    STYLE_NAME_FILTER(TextValue.class);

    ContainerType(Class<?> type) {
        this.type = type;
    }

    public final Class<?> getType() {
        return type;
    }

    private Class<?> type;

}
