package com.lanreren.app;

import com.lanreren.error.AppException;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.project.file.ProjectImpl;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.project.file.TextValue;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.Project;

import java.io.File;
import java.io.IOException;

/**
 * The interface for a requirement project, containing the files to analyze and the user-defined
 * settings.
 */

public interface ReqProject extends Project, Cloneable {

    /**
     * Opens a req project file
     *
     * @param path
     * @return instance of ReqProject
     * @throws AppException
     * @throws IOException
     */
    ProjectImpl open(String path) throws AppException, IOException, ClassNotFoundException;

    /**
     * Saves the project to its corresponding file
     *
     * @throws IOException
     */
    void save() throws IOException;

    /**
     * Saves the project in a file specified by the given name
     *
     * @param aFile
     * @throws IOException
     */
    void saveTo(File aFile) throws IOException;

    /**
     * Creates an instance of ReqProject
     *
     * @return the project instance
     */
    static ReqProject create() {
        // Delegates to createEmpty on a fresh ProjectImpl, so create() and createEmpty() give the
        // same kind of project.
        return new ProjectImpl().createEmpty();
    }

    /**
     * Creates an empty ReqProject
     *
     * @return the instance of the ReqProject
     */
    ProjectImpl createEmpty();

    default String getFolderPath() {
        // Returns null whenever the project has no file; getDirectory and getFileName follow the
        // same rule.
        return getFile() != null ? getFile().getParentFile().getPath() : null;
    }

    default String resolvePath(String path) {
        String result = path;
        // path must not be null; an empty path is returned as is, without building a
        // ProjectReqFile.
        if (!path.isEmpty()) {
            try {
                // Turns the path into one relative to the project; on an IOException the path is
                // returned unchanged.
                ProjectReqFile pf = ProjectReqFile.createWithId(path, this);
                ProjectReqFile.setRelative(this, true, pf);
                result = pf.getPath();
            } catch (IOException e) {
                // keep the path as given
            }
        }
        return result;
    }

    default String resolveFilePath(ReqFile file) {
        // Unlike resolvePath there is no empty check, so every path goes through ProjectReqFile;
        // file must not be null.
        String result = file.getPath();
        try {
            ProjectReqFile pf = ProjectReqFile.createWithId(file.getPath(), this);
            ProjectReqFile.setRelative(this, true, pf);
            result = pf.getPath();
        } catch (IOException e) {
            // keep the path of the file as given
        }
        return result;
    }

    default File getDirectory() {
        return getFile() != null ? getFile().getParentFile() : null;
    }

    File getFile();

    default String getFileName() {
        return getFile() != null ? getFile().getName() : null;
    }

    /*
     * Access to the data model
     */

    default ObjectContainer<PropertyDefinition2> getStatTags() {
        return getObjectContainer(ContainerType.CUSTOM_TAG_STAT.name());
    }

    default ObjectContainer<PropertyDefinition2> getCoverTags() {
        return getObjectContainer(ContainerType.CUSTOM_TAG_COVER.name());
    }

    default ObjectContainer<TextValue> getPositionFilters() {
        return getObjectContainer(ContainerType.POSITION_FILTER.name());
    }

    default ObjectContainer<TextValue> getTitleFilters() {
        return getObjectContainer(ContainerType.TITLE_FILTER.name());
    }

    default ObjectContainer<TextValue> getStyleNameFilters() {
        return getObjectContainer(ContainerType.STYLE_NAME_FILTER.name());
    }

    /** @return the error exclusions (a list of projects of schema 24), null when the project has none */
    default ObjectContainer<com.lanreren.app.serial.RequirementInfo> getErrorExclusions() {
        // This key is a literal and has no ContainerType constant, unlike the other containers.
        return getObjectContainer("ERROR_EXCLUSION");
    }

    default ObjectContainer<ProjectReqFile> getAnalyzeFiles() {
        return getObjectContainer(ContainerType.ANALYZE_FILE.name());
    }

    default boolean setBoolean(com.lanreren.util.project.PropertyDefinition key, boolean value) {
        // Each setter returns whatever the property container's put method reports.
        return getPropertyContainer().putBoolean(key, value);
    }

    default boolean getBoolean2(com.lanreren.util.project.PropertyDefinition key) {
        return getPropertyContainer().getBoolean(key);
    }

    default boolean setString(com.lanreren.util.project.PropertyDefinition key, String value) {
        return getPropertyContainer().putString(key, value);
    }

    default String getString2(com.lanreren.util.project.PropertyDefinition key) {
        return getPropertyContainer().getString(key);
    }

    default boolean setInt(com.lanreren.util.project.PropertyDefinition key, Integer value) {
        return getPropertyContainer().putInt(key, value);
    }

    default Integer getInt2(com.lanreren.util.project.PropertyDefinition key) {
        return getPropertyContainer().getInt(key);
    }

    Object clone() throws CloneNotSupportedException;

}
