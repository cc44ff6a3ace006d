package com.lanreren.util.project;

import java.util.Collection;
import java.util.Properties;

/**
 * Small class that represent an option set (one by options).
 */
public class PropertyContainerMemory implements PropertyContainer, Cloneable {

  /**
   * Properties rejects null names and values with NullPointerException.
   */
  private Properties properties = new Properties();

  /**
   * @return the modifiedState
   */
  public boolean isModifiedState() {
    return this.modifiedState;
  }

  /**
   * @param state the modifiedState to set
   */
  public void setModifiedState(boolean state) {
    this.modifiedState = state;
  }

  /**
   * Indicate the container modified state. False by default
   */
  private boolean modifiedState;

  @Override
  public String getString(String property, String default_value) {
    final String value = this.properties.getProperty(property);
    if (value == null) {
      return default_value;
    } else {
      return value;
    }
  }

  @Override
  public boolean putString(String property, String value) {
    // remember the previous property value
    final String property_old = this.properties.getProperty(property);
    // put the new value and compare to old value
    this.properties.setProperty(property, value);
    // modified if there was no value before or if the values are different
    final boolean modified = (property_old == null) || !property_old.equals(value);
    // The flag is only ever raised here. Writing an unchanged value returns false and leaves the
    // state alone.
    if (modified) {
      this.modifiedState = true;
    }
    return modified;
  }

  /**
   * Clear all in the container
   */
  public void clear() {
    // Neither clear nor remove sets the modified state.
    this.properties.clear();
  }

  @Override
  public boolean contains(String name) {
    return this.properties.containsKey(name);
  }

  @Override
  public boolean remove(String name) {
    // remove property
    final Object o = this.properties.remove(name);
    if (o == null) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Keys and values are strings, so the shallow Properties clone is independent. The modified
   * state is copied as it is.
   */
  @Override
  public final Object clone() throws CloneNotSupportedException {
    // clone the object first
    final PropertyContainerMemory res = (PropertyContainerMemory) super.clone();
    // reinitialized its list
    res.properties = (Properties) this.properties.clone();
    return res;
  }

  @Override
  public Collection<String> getPropertyIds() {
    // The returned set is not backed by the properties, so later puts are not reflected in it.
    return this.properties.stringPropertyNames();
  }

}
