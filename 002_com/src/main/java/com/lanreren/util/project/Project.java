package com.lanreren.util.project;

import java.util.List;

/**
 * Interface for every project that must be managed by the application
 */
public interface Project {

  /**
   * Return true if the project is modified, false otherwise
   */
  public abstract boolean isModified();

  /**
   * Force the project modification state
   * 
   * @param modified
   */
  public abstract void setModified(boolean modified);

  /**
   * Access the project property container
   */
  public abstract PropertyContainer getPropertyContainer();

  /**
   * Access the project data container
   * 
   * @param id ID of the container
   * @return Return a project object container for a specified ID
   */
  @SuppressWarnings("rawtypes")
  public abstract ObjectContainer getObjectContainer(String id);

  /**
   * Return all object container IDs
   */
  public abstract List<String> getObjectContainerIDs();

  /**
   * Create an object container with the given ID for the given item type
   * 
   * @param id ID of the container
   * @param type type of the stored items
   * @return the created container
   */
  public abstract ObjectContainer<?> createObjectContainer(final String id, final Class<?> type);

  /**
   * Value of a boolean property of the project (its default when unset)
   */
  public default boolean getBoolean(final PropertyDefinition definition) {
    // Throws IllegalStateException unless the definition is BOOLEAN. It yields the definition's
    // default when the value is unset or is neither "1" nor "0".
    return this.getPropertyContainer().getBoolean(definition);
  }

  /**
   * Value of a text property of the project (its default when unset)
   */
  public default String getString(final PropertyDefinition definition) {
    // Throws IllegalStateException unless the definition is STRING, and yields the definition's
    // default when the value is unset.
    return this.getPropertyContainer().getString(definition);
  }
}
