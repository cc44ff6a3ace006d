/*
 * Gives the project settings container its own type, adding nothing to PropertyContainerMemory.
 */
package com.lanreren.project.file;

import com.lanreren.util.project.PropertyContainerMemory;

public final class SettingsContainer extends PropertyContainerMemory
{

}
