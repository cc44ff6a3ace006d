package com.lanreren.app;

import com.lanreren.app.error.ReqException;
import com.lanreren.app.serial.ProjectImpl;
import com.lanreren.app.serial.ReqFileSerial;
import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.app.serial.RequirementInfo;
import com.lanreren.app.serial.TextValue;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.shared.LanrerenProject;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.PropertyDefinition;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.NullMarked;

/**
 * additional settings by the LanreRen App that are not generic enough for a
 * {@link LanrerenProject}. only settings that are used by this App will be
 * implemented in this interface.
 *
 */
public interface ReqProject extends LanrerenProject, Cloneable {

  /**
   * Each constant's name() is the key that the accessors below pass to getObjectContainer, so
   * renaming a constant changes which container they fetch. serialClass is the type of object that
   * container holds.
   */
  @NullMarked
  public enum ContainerKind {
    /**
     * the Objects loaded by this container are {@link ReqFileSerial}s
     */
    ANALYZE_FILE(ReqFileSerial.class),
    /**
     * the Objects loaded by this container are {@link RequirementAttributeImpl}s
     */
    CUSTOM_TAG_COVER(RequirementAttributeImpl.class),
    /**
     * the Objects loaded by this container are {@link RequirementAttributeImpl}s
     */
    CUSTOM_TAG_STAT(RequirementAttributeImpl.class),
    /**
     * the Objects loaded by this container are {@link TextValue}s
     */
    POSITION_FILTER(TextValue.class),

    /**
     * the Objects loaded by this container are {@link TextValue}s
     */
    TITLE_FILTER(TextValue.class),
    /**
     * the Objects loaded by this container are {@link TextValue}s
     */
    STYLE_NAME_FILTER(TextValue.class),

    /**
     * Backs getErrorExclusions; this container holds RequirementInfo objects rather than
     * TextValue.
     */
    ERROR_EXCLUSION(RequirementInfo.class);

    private Class<?> serialClass;

    public final Class<?> getSerialClass() {
      return serialClass;
    }

    ContainerKind(Class<?> serialClass) {
      this.serialClass = serialClass;
    }
  }

  boolean isModified();

  /**
   * sets whether any property of the project has been changed.
   *
   * @param modified indicates if project was modified
   */
  void setModified(boolean modified);


  /**
   * reset() is documented to return this instance, so the result is a fresh ProjectImpl already
   * set to its defaults.
   */
  static @NonNull ReqProject create() {
    return new ProjectImpl().reset();
  }


  /**
   * loads a project file from a given {@code path}. this method overwrites any
   * settings the instance currently holds.
   *
   * @param path project file to load for this instance
   * @return this instance
   */
  ReqProject load(String path) throws ReqException, IOException, ClassNotFoundException;


  /**
   * save the assigned project file
   *
   * @throws IOException
   */
  void save() throws IOException;

  /**
   * save the current properties and contents to a new file.
   *
   * @param newFile holds the path to a given project location
   * @throws IOException if save operation fails
   */
  void saveAs(File newFile) throws IOException;

  /**
   * save the current properties and contents to a new file.
   *
   * @param newFile holds the path to a given project location
   * @throws IOException if opening file fails
   * @throws UnsupportedOperationException if Project does not support this operation
   */
  default ReqProject saveAsNew(File newFile) throws IOException, ReqException {
    // Any implementation that does not override this always throws. Callers must be ready for
    // UnsupportedOperationException as well as the declared exceptions.
    throw new UnsupportedOperationException("Project has no writable settings");
  }

  /**
   * Opens the file on a new ProjectImpl directly; unlike create(), this does not call reset()
   * first.
   */
  static ReqProject openForAutomation(File projectFile) throws IOException, ReqException {
    return new ProjectImpl().openFile(projectFile);
  }

  void setProjectPath(File projectFilePath);

  @Override
  default @NonNull String toRelativePath(@NonNull String path) {
    return LanrerenProject.super.toRelativePath(path);
  }

  /**
   * Attempts to relativize the path of a file against the project path.
   *
   * @param file The {@link ReqFile} to relativize.
   * @return The relativized path, or an empty string if the file or its path
   *         is null.
   */
  public default @NonNull String toRelativePath(ReqFile file) {
    // A null file or a null path yields an empty string instead of reaching the String overload. A
    // bare null literal matches the String, ReqFile and File overloads alike and does not compile,
    // so callers must pass a typed reference.
    if (file == null)
      return "";
    String path;
    if ((path = file.getPath()) == null)
      return "";
    return toRelativePath(path);
  }

  default @NonNull String toRelativePath(File file) {
    if (file == null)
      return "";
    String path;
    if ((path = file.getPath()) == null)
      return "";
    return toRelativePath(path);
  }

  /**
   * @return all custom statement {@link RequirementAttributeImpl}s, backed by
   *         container {@link ContainerKind#CUSTOM_TAG_STAT}
   */
  default @NonNull ObjectContainer<@NonNull RequirementAttributeImpl> customStatementTags() {
    // requireNonNull makes a missing container fail here with a NullPointerException. The style,
    // title, error exclusion and file accessors below return the lookup result unchecked.
    return Objects.requireNonNull(getObjectContainer(ContainerKind.CUSTOM_TAG_STAT.name()));
  }

  /**
   * @return all custom coverage {@link RequirementAttributeImpl}s, backed by
   *         container {@link ContainerKind#CUSTOM_TAG_COVER}
   */
  default @NonNull ObjectContainer<@NonNull RequirementAttributeImpl> customCoverageTags() {
    return Objects.requireNonNull(getObjectContainer(ContainerKind.CUSTOM_TAG_COVER.name()));
  }

  /**
   * @return a container holding {@link TextValue}s that serve as filters for
   *         text based locations. backed by {@link ContainerKind#POSITION_FILTER}
   */
  default @NonNull ObjectContainer<TextValue> getPositionFilters() {
    return Objects.requireNonNull(getObjectContainer(ContainerKind.POSITION_FILTER.name()));
  }

  /**
   * @return a container holding {@link TextValue}s that serve as style name
   *         filters. backed by {@link ContainerKind#STYLE_NAME_FILTER}
   */
  default ObjectContainer<TextValue> getStyleNameFilters() {
    return getObjectContainer(ContainerKind.STYLE_NAME_FILTER.name());
  }

  /**
   * @return a container holding {@link TextValue}s that serve as title
   *         filters. backed by {@link ContainerKind#TITLE_FILTER}
   */
  default ObjectContainer<TextValue> getTitleFilters() {
    return getObjectContainer(ContainerKind.TITLE_FILTER.name());
  }

  /**
   * 
   * @return container of error codes that will not be shown
   */
  default ObjectContainer<@NonNull RequirementInfo> getErrorExclusions() {
    return getObjectContainer(ContainerKind.ERROR_EXCLUSION.name());
  }

  /**
   * resets all properties to their default status
   *
   * @return this instance
   */
  ReqProject reset();

  default ObjectContainer<ReqFileSerial> files() {
    return getObjectContainer(ContainerKind.ANALYZE_FILE.name());
  }

  /**
   * These overloads delegate to the property container and return its result unchanged.
   */
  default boolean putBoolean(String key, boolean value) {
    return getPropertyContainer().putBoolean(key, value);
  };

  default boolean putString(String key, String value) {
    return getPropertyContainer().putString(key, value);
  };

  default boolean putBoolean(PropertyDefinition def, boolean value) {
    return getPropertyContainer().putBoolean(def, value);
  };

  default boolean putString(PropertyDefinition def, String value) {
    return getPropertyContainer().putString(def, value);
  };

  default boolean putInt(PropertyDefinition def, Integer value) {
    return getPropertyContainer().putInt(def, value);
  };

  default Integer getInt(PropertyDefinition def) {
    return getPropertyContainer().getInt(def);
  };

  /**
   * Object.clone is protected, so redeclaring it here makes it callable through a ReqProject
   * reference. Cloneable by itself adds no method.
   */
  @NonNull
  Object clone() throws CloneNotSupportedException;

}
