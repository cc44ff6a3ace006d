/*
 * Property container that copies each property, read as a string, into a java.util.Properties for
 * writing.
 */
package com.lanreren.app.serial;

import com.lanreren.util.project.PropertyContainerMemory;

import java.util.Properties;

public final class SettingsContainer extends PropertyContainerMemory {

	public final void exportProperties(final Properties props) {
		for (final String propID : this.getPropertyIds()) {
			final String strValue = this.getString(propID);
			props.put(propID, strValue);
		}
	}

}
