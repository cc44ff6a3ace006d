/*
 * Describes a content-management connector to the user: its display name, icon, connection
 * property definitions and an optional help page URI.
 */
package com.lanreren.reader.common.api;

import com.lanreren.util.project.PropertyDefinition;

import java.net.URI;
import java.util.List;

import javax.swing.Icon;

import org.jspecify.annotations.Nullable;

public interface CmsPlugin {
    String getCmsName();

    Icon getCmsIcon();

    List<PropertyDefinition> getCmsConnectionProperties();

    @Nullable
    URI getCmsHelpPage();
}
