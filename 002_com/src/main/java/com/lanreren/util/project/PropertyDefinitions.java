package com.lanreren.util.project;

import java.util.ArrayList;
import java.util.List;

public final class PropertyDefinitions {

  /**
   * Singleton
   */
  private static PropertyDefinitions instance;

  /**
   * static Access to the instance
   * 
   * @return the singleton instance
   */
  public static PropertyDefinitions instance() {
    // Created lazily on first call, with no synchronisation.
    if (PropertyDefinitions.instance == null) {
      PropertyDefinitions.instance = new PropertyDefinitions();
    }

    return PropertyDefinitions.instance;

  }

  /** Property definitions */
  private ArrayList<PropertyDefinition> definitions = new ArrayList<>();

  /**
   * properties are private do not allow direct object creation
   */
  private PropertyDefinitions() {
    // do nothing especially if we reach this part. PropertyDefinitions are a singleton only if we use the method instance
  }

  /**
   * Add a property definition to the list of known property definitions.
   * 
   * @param definition
   */
  public final void putDefinition(PropertyDefinition definition) {
    // contains uses equals over all five fields, so definitions that share an id but differ in
    // name or category are both kept.
    if (this.definitions.contains(definition)) {
      return;
    } else {
      this.definitions.add(definition);
    }

  }

  /**
   * Return all available property definition
   * 
   * @return the definitions
   */
  public final List<PropertyDefinition> getDefinitions() {
    // Returns the internal list, so additions made through it skip the duplicate check.
    return this.definitions;
  }

  /**
   * Return all property definitions of the given category
   * 
   * @return the definitions
   */
  public final List<PropertyDefinition> getDefinitionByCategory(String category) {
    // loop through definitions and filter the category
    ArrayList<PropertyDefinition> filter = new ArrayList<>();
    for (PropertyDefinition pd : this.definitions) {
      // Exact match only. Definitions made without a category hold "" and match only "".
      if (pd.getCategory().equals(category)) {
        filter.add(pd);
      }
    }
    return filter;
  }

}
