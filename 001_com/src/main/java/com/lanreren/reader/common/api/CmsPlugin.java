package com.lanreren.reader.common.api;

import com.lanreren.util.project.PropertyDefinition;

import jakarta.annotation.Nullable;

import java.net.URI;
import java.util.List;

import javax.swing.Icon;

/**
 * Only getCmsHelpPage is marked nullable; the name, icon and property list carry no such marker.
 */
public interface CmsPlugin {
	/**
	 * The name of the CMS.
	 */
	public String getCmsName();

	/**
	 * The icon representing the CMS.
	 */
	public Icon getCmsIcon();

	/**
	 * The properties needed to connect to the CMS.
	 */
	public List<PropertyDefinition> getCmsConnectionProperties();

	/**
	 * Help page location (UR(I)).
	 */
	@Nullable
	public URI getCmsHelpPage();
}
