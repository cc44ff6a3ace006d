package com.lanreren.util.project;

import java.security.InvalidParameterException;
import java.util.function.Predicate;

/**
 * Object that can be used as a constant to be reference as an option id
 */
public class PropertyDefinition implements Comparable<PropertyDefinition> {

  /** properties category */
  private String category;

  /**
   * @return the category
   */
  public String getCategory() {
    return this.category;
  }

  /**
   * Supported property value types
   */
  public static enum TYPE {
    /**
     * The type is never stored. getType derives it from the default value's class.
     */
    STRING, BOOLEAN, INTEGER, REGEX
  }

  /** Identifier used to access this property */
  private String id;

  /**
   * Return the property identifier
   */
  public String getID() {
    return this.id;
  }

  @Override
  public String toString() {
    return this.name;
  }

  /**
   * @return the name
   */
  public String getName() {
    return this.name;
  }

  /**
   * @return the description
   */
  public String getDescription() {
    return this.description;
  }

  /**
   * Display name of the property
   */
  private String name;

  /**
   * Description that can be displayed to end user
   */
  private String description;

  /**
   * Value that must be used if no value is set in the property container
   */
  private Object defaultValue;

  /**
   * @return the defaultValue
   */
  public Object getDefaultValue() {
    return this.defaultValue;
  }

  public String getDefaultValueString() {
    if ((this.defaultValue == null) || !(this.defaultValue instanceof String)) {
      throw new IllegalStateException("Property type must be String");
    } else {
      return (String) this.defaultValue;
    }
  }

  public RegExString getDefaultValueRegEx() {
    if ((this.defaultValue == null) || !(this.defaultValue instanceof RegExString)) {
      throw new IllegalStateException("Property type must be RegExString");
    } else {
      return (RegExString) this.defaultValue;
    }
  }

  public boolean getDefaultValueBoolean() {
    if ((this.defaultValue == null) || !(this.defaultValue instanceof Boolean)) {
      throw new IllegalStateException("Property type must be Boolean");
    } else {
      return (boolean) this.defaultValue;
    }
  }

  /**
   * Throws unless the default is an Integer. The constructor already rejects null, so only a wrong
   * type triggers it.
   */
  public Integer getDefaultValueInt() {
    if ((this.defaultValue == null) || !(this.defaultValue instanceof Integer)) {
      throw new IllegalStateException("Property type must be Integer");
    } else {
      return (int) this.defaultValue;
    }
  }

  /**
   * Predicate that can decide with the current project options if this property
   * should be displayed as enabled or disabled to the end user
   */
  private Predicate<PropertyContainer> isEnabled;

  /**
   * @return the isEnabled
   */
  public Predicate<PropertyContainer> getIsEnabled() {
    return this.isEnabled;
  }

  public static PropertyDefinition of(String id, String name, String description, Object defaultValue) {
    return new PropertyDefinition(id, name, description, defaultValue);
  }

  public static PropertyDefinition of(String id, String name, String description, Object defaultValue, String category) {
    return new PropertyDefinition(id, name, description, defaultValue, category);
  }

  public static PropertyDefinition of(String id, String name, String description, Object defaultValue, String category,
      Predicate<PropertyContainer> isEnabled) {
    return new PropertyDefinition(id, name, description, defaultValue, category, isEnabled);
  }

  /**
   * @param id
   * @param name
   * @param description
   * @param defaultValue
   */
  public PropertyDefinition(String id, String name, String description, Object defaultValue) {
    this(id, name, description, defaultValue, "");
  }

  /**
   * @param id
   * @param name
   * @param description
   * @param defaultValue
   * @param category
   */
  public PropertyDefinition(String id, String name, String description, Object defaultValue, String category) {
    // Definitions built without a category get "", and without a predicate they are always
    // enabled.
    this(id, name, description, defaultValue, category, (cfg) -> true);
  }

  /**
   * @param id
   * @param name
   * @param description
   * @param defaultValue
   * @param category
   * @param isEnabled
   */
  public PropertyDefinition(String id, String name, String description, Object defaultValue, String category, Predicate<PropertyContainer> isEnabled) {
    // - check default value
    if (defaultValue == null) {
      // Null is rejected because the property type is derived from the default value.
      throw new InvalidParameterException("default value can not be null");
    }
    // - make sure that the key is a compatible string representation
    if (id.indexOf(' ') >= 0) {
      // Only the space character is rejected; a null id throws NullPointerException here.
      throw new InvalidParameterException("key value can not contain spaces");
    }
    // - save
    this.defaultValue = defaultValue;
    this.id = id;
    this.name = name;
    this.description = description;
    this.category = category;
    this.isEnabled = isEnabled;
  }

  /**
   * return the type of the property
   */
  public TYPE getType() {
    // return the right property type coherent with the property default value
    if (this.defaultValue instanceof Boolean) {
      // A default of any other class, Long for instance, passes the constructor but fails here and
      // in every typed accessor.
      return TYPE.BOOLEAN;
    } else if (this.defaultValue instanceof String) {
      return TYPE.STRING;
    } else if (this.defaultValue instanceof Integer) {
      return TYPE.INTEGER;
    } else if (this.defaultValue instanceof RegExString) {
      return TYPE.REGEX;
    }
    // Property default value type may have an unknown type
    throw new IllegalStateException("Unknown property type");
  }

  @Override
  public int compareTo(PropertyDefinition arg0) {
    // Ordering uses only id, while equals compares five fields. Two definitions with the same id
    // but different names compare as 0 yet are not equal.
    return this.id.compareTo(arg0.id);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Covers the same fields as equals; isEnabled is excluded from both.
    result = (prime * result) + ((this.category == null) ? 0 : this.category.hashCode());
    result = (prime * result) + ((this.defaultValue == null) ? 0 : this.defaultValue.hashCode());
    result = (prime * result) + ((this.description == null) ? 0 : this.description.hashCode());
    result = (prime * result) + ((this.id == null) ? 0 : this.id.hashCode());
    result = (prime * result) + ((this.name == null) ? 0 : this.name.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof PropertyDefinition)) {
      return false;
    }
    PropertyDefinition other = (PropertyDefinition) obj;
    if (this.category == null) {
      if (other.category != null) {
        return false;
      }
    } else if (!this.category.equals(other.category)) {
      return false;
    }
    if (this.defaultValue == null) {
      if (other.defaultValue != null) {
        return false;
      }
    } else if (!this.defaultValue.equals(other.defaultValue)) {
      return false;
    }
    if (this.description == null) {
      if (other.description != null) {
        return false;
      }
    } else if (!this.description.equals(other.description)) {
      return false;
    }
    if (this.id == null) {
      if (other.id != null) {
        return false;
      }
    } else if (!this.id.equals(other.id)) {
      return false;
    }
    if (this.name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!this.name.equals(other.name)) {
      return false;
    }
    return true;
  }

  /**
   * @param category the category to set
   */
  public void setCategory(String category) {
    // Category is part of equals and hashCode, so changing it while the definition sits in a hash
    // collection loses it there.
    this.category = category;
  }

}
