/*
 * Stores every property as text behind the abstract getString/putString pair, and builds the
 * boolean, integer and regular-expression helpers on top of it. Booleans are written and read as
 * "1"/"0" through ENABLE and DISABLE. Each overload taking a PropertyDefinition first compares the
 * definition's type, which comes from the class of its default value, and throws
 * IllegalStateException on a mismatch. It then delegates to the name-based overload using the
 * definition's ID and default. The one-argument name overloads require the property to exist and
 * throw IllegalArgumentException otherwise.
 */
package com.lanreren.util.project;

import java.util.Collection;

/**
 * Interface representing the project options
 */
public interface PropertyContainer {

  public static final String ENABLE = "1";
  public static final String DISABLE = "0";

  /**
   * Return a option based on his name
   * 
   * @param property
   * @param default_value
   */
  public default boolean getBoolean(String property, boolean default_value) {
    // retrieve the boolean value
    final String value = this.getString(property, "");
    // A missing property is read as "", so it falls through to default_value, as does any other
    // text; for example "true" returns the default, not true.
    if (PropertyContainer.DISABLE.equals(value)) {
      return false;
    } else if (PropertyContainer.ENABLE.equals(value)) {
      return true;
    } else {
      return default_value;
    }
  }

  /**
   * Return a value based on his name
   * 
   * @param property
   * @param default_value
   */
  public default Integer getInt(String property, Integer default_value) {
    // retrieve the integer value
    final String value = this.getString(property, "");
    // Only empty or missing text yields the default; non-numeric text such as "abc" makes parseInt
    // throw NumberFormatException instead.
    if (value.isEmpty()) {
      return default_value;
    } else {
      return Integer.parseInt(value);
    }
  }

  /**
   * Return a property based on his name
   * 
   * @param property
   * @param default_value
   */
  public abstract String getString(String property, String default_value);

  public default String getString(String name) {
    // Existence is checked first, so a missing name is an error rather than a silent default.
    if (!this.contains(name)) {
      throw new IllegalArgumentException("Property does not exist");
    }
    return this.getString(name, null);
  }

  public default boolean getBoolean(String name) {
    if (!this.contains(name)) {
      throw new IllegalArgumentException("Property does not exist");
    }
    // Because the property exists, false is returned here only when its stored text is neither "0"
    // nor "1".
    return this.getBoolean(name, false);
  }

  public default Integer getInt(String name) {
    if (!this.contains(name)) {
      throw new IllegalArgumentException("Property does not exist");
    }
    // The 0 default only applies when the stored value is empty text.
    return this.getInt(name, 0);
  }

  public default boolean putBoolean(final String name, final boolean value) {
    // Encodes true as "1" and false as "0", which is exactly what getBoolean decodes.
    return this.putString(name, value ? ENABLE : DISABLE);
  }

  public default boolean putInt(final PropertyDefinition definition, final Integer value) {
    // The type comes from the default value, so a definition whose default is the Integer 5
    // passes, while one whose default is the String "5" throws.
    if (!definition.getType().equals(PropertyDefinition.TYPE.INTEGER)) {
      throw new IllegalStateException("Property is not a integer");
    } else {
      return this.putInt(definition.getID(), value);
    }
  }

  public default boolean putInt(final String name, final Integer value) {
    // Unboxing a null value here throws NullPointerException.
    return this.putString(name, Integer.toString(value));
  }

  public abstract boolean putString(final String name, final String value);

  public default boolean putBoolean(final PropertyDefinition definition, final boolean value) {
    if (!definition.getType().equals(PropertyDefinition.TYPE.BOOLEAN)) {
      throw new IllegalStateException("Property is not a boolean");
    } else {
      return this.putBoolean(definition.getID(), value);
    }
  }

  public default boolean getBoolean(final PropertyDefinition definition) {
    if (!definition.getType().equals(PropertyDefinition.TYPE.BOOLEAN)) {
      throw new IllegalStateException("Property is not a boolean");
    } else {
      // The cast to Boolean holds because getType returned BOOLEAN only for a Boolean default.
      return this.getBoolean(definition.getID(), ((Boolean) definition.getDefaultValue()).booleanValue());
    }
  }

  public default Integer getInt(final PropertyDefinition definition) {
    if (!definition.getType().equals(PropertyDefinition.TYPE.INTEGER)) {
      throw new IllegalStateException("Property is not a integer");
    } else {
      // Returns the stored integer, or the definition's Integer default when nothing is stored.
      return this.getInt(definition.getID(), (Integer) definition.getDefaultValue());
    }
  }

  public default boolean putString(final PropertyDefinition definition, final String value) {
    if (!definition.getType().equals(PropertyDefinition.TYPE.STRING)) {
      throw new IllegalStateException("Property is not a String");
    } else {
      return this.putString(definition.getID(), value);
    }
  }

  public default String getString(final PropertyDefinition definition) {
    if (!definition.getType().equals(PropertyDefinition.TYPE.STRING)) {
      throw new IllegalStateException("Property is not a String");
    } else {
      return this.getString(definition.getID(), (String) definition.getDefaultValue());
    }
  }

  public default RegExString getRegEx(final PropertyDefinition definition) {
    if (!definition.getType().equals(PropertyDefinition.TYPE.REGEX)) {
      throw new IllegalStateException("Property is not a regular expression");
    } else {
      // The default is turned into text with toString, so stored and default values both pass
      // through ofEncoded the same way.
      return RegExString.ofEncoded(this.getString(definition.getID(), definition.getDefaultValueRegEx().toString()));
    }
  }

  public default boolean putRegEx(final String name, final RegExString value) {
    // Stores the toString form, which getRegEx later turns back into a RegExString with ofEncoded.
    return this.putString(name, value.toString());
  }

  public default boolean putRegEx(final PropertyDefinition definition, final RegExString value) {
    if (!definition.getType().equals(PropertyDefinition.TYPE.REGEX)) {
      throw new IllegalStateException("Property is not a regular expression");
    } else {
      return this.putRegEx(definition.getID(), value);
    }
  }

  /**
   * Test if the property exists
   * 
   * @param name
   */
  public abstract boolean contains(String name);

  /**
   * Remove the property
   * 
   * @param name
   */
  public abstract boolean remove(String name);

  /**
   * Return all properties IDs that are currently in the container
   * 
   * @return the collection of all property IDs
   */
  public abstract Collection<String> getPropertyIds();

}
