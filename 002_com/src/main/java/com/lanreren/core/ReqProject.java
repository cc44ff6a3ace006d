/*
 * Defines a requirement project: implementations supply loading, saving, cloning and the backing
 * file, and default methods build on them. From getFile the defaults derive the file's directory
 * and name, and they rewrite paths against the project's location. They also fetch typed object
 * containers and read or write typed properties. Each container getter passes a ContainerKey
 * constant's name to getObjectContainer, and that enum pairs each key with an element class that
 * matches the getter's declared type. All property accessors delegate to getPropertyContainer.
 */
package com.lanreren.core;

import com.lanreren.error.AppException;
import com.lanreren.persistence.MemoryProject;
import com.lanreren.persistence.Requirement2;
import com.lanreren.persistence.RequirementFile;
import com.lanreren.persistence.StringRecord;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.Project;
import com.lanreren.util.project.PropertyDefinition;

import java.io.File;
import java.io.IOException;

/**
 *  This is the interface to a Requirement Project
 */
public interface ReqProject extends Project, Cloneable {

	// -----------------------------------------------------------
	//  Factory
	// -----------------------------------------------------------

	static ReqProject create() {
		// A new project comes from a fresh MemoryProject through its newProject method.
		return new MemoryProject().newProject();
	}

	// -----------------------------------------------------------
	//  Methods
	// -----------------------------------------------------------

	ReqProject load2(String filename) throws AppException, IOException, ClassNotFoundException;
	void save() throws IOException;

	void saveAs(File file) throws IOException;

	default public String getDirectoryPath() {
		// A project with no file yet yields null here, just as getDirectory and getFileName do.
		if (getFile() != null)
			return getFile().getParentFile().getPath();
		else
			return null;
	}

	/**
	 * If this is a relative path , then we would resolve it and return the source file path.
	 * Otherwise, we will simply return it unchanged.
	 *
	 * @param path A non-null path
	 * @return The converted path
	 */
	default public String resolvePath(String path) {
		// An empty path is returned as is. Otherwise it is wrapped as a RequirementFile tied to
		// this project and passed through applyRelative with the flag true, and the resulting path
		// is returned. An IOException falls back to the given path.
		if (!path.isEmpty()) {
			try {
				RequirementFile relative = RequirementFile.createFromPath(path, this);
				RequirementFile.applyRelative(this, true, relative);
				return relative.getPath();
			}
			catch (IOException ignore) {
				return path;
			}
		}
		else return path;
	}

	/**
	 * Resolve the full path to this file if it is a partial path.
	 *
	 * @param reqFile The file to "fix"
	 * @return The path after conversion
	 */
	default public String resolveFilePath(ReqFile reqFile) {
		try {
			// Same steps as resolvePath but with no empty-path check, so an empty path still goes
			// through createFromPath.
			RequirementFile relative = RequirementFile.createFromPath(reqFile.getPath(), this);
			RequirementFile.applyRelative(this, true, relative);
			return relative.getPath();
		}
		catch (IOException ignore) {
			return reqFile.getPath();
		}
	} // resolveFilePath

	default public File getDirectory() {
		if (getFile() != null)
			return getFile().getParentFile();
		else
			return null;
	}

	default public String getFileName() {
		if (getFile() != null)
			return getFile().getName();
		else
			return null;
	}

	File getFile();

	// ---------------------------------------------------------
	//  Analysis
	// ---------------------------------------------------------

	default ObjectContainer<Requirement2> getStatTags() {
		// Statistic and cover tags are Requirement2 records, matching the class ContainerKey lists
		// for both keys.
		return getObjectContainer(ContainerKey.CUSTOM_TAG_STAT.name());
	}

	default ObjectContainer<Requirement2> getCoverTags() {
		return getObjectContainer(ContainerKey.CUSTOM_TAG_COVER.name());
	}

	default ObjectContainer<StringRecord> getPositionFilters() {
		return getObjectContainer(ContainerKey.POSITION_FILTER.name());
	}

	default ObjectContainer<StringRecord> getTitleFilters() {
		return getObjectContainer(ContainerKey.TITLE_FILTER.name());
	}

	default ObjectContainer<StringRecord> getStyleNameFilters() {
		return getObjectContainer(ContainerKey.STYLE_NAME_FILTER.name());
	}

	ReqProject newProject();

	/**
	 * Analyzed files use the ANALYZE_FILE key, which ContainerKey pairs with RequirementFile.
	 */
	default ObjectContainer<RequirementFile> getAnalyzedFiles() {
		return getObjectContainer(ContainerKey.ANALYZE_FILE.name());
	}

	Object clone() throws CloneNotSupportedException;

	// ---------------------------------------------------------
	//  Properties
	// ---------------------------------------------------------

	default boolean setBooleanProperty  (PropertyDefinition key, boolean value)   { return getPropertyContainer().putBoolean(key, value); }
	/**
	 * Each accessor forwards to the property container, and the set methods return that
	 * container's boolean result unchanged.
	 */
	default boolean getBooleanProperty  (PropertyDefinition key)                  { return getPropertyContainer().getBoolean(key);        }
	default boolean setStringProperty   (PropertyDefinition key, String  value)   { return getPropertyContainer().putString (key, value); }
	default String  getStringProperty   (PropertyDefinition key)                  { return getPropertyContainer().getString (key);        }
	default boolean setIntProperty      (PropertyDefinition key, Integer value)   { return getPropertyContainer().putInt    (key, value); }
	default Integer getIntProperty      (PropertyDefinition key)                  { return getPropertyContainer().getInt    (key);        }

}
