package com.lanreren.f.page;

import com.lanreren.app.StandardProperties;
import com.lanreren.util.project.PropertyDefinition;

/**
 * Events the pages of the window tell each other.
 */
public enum AppEvent {
  /** a project was opened or created */
  ON_LOAD,
  /** the project was saved */
  ON_SAVE,
  /** a page changed the project */
  ON_PAGE_MODIFIED,
  /** an option of the menus changed */
  ON_OPTION_CHANGED,
  /** the advanced expressions option changed (tags are wildcards or regular expressions) */
  ON_CHANGE_ADVANCED_REGEXP,
  /** the settings of a control changed */
  ON_CHANGE_CONTROL_SETTINGS,
  /** the error exclusions changed in the window (003 error exclusions page) */
  ON_EXCLUSION_MODIFIED_SWING,
  /** the error exclusions changed through the requirement page (003 error exclusions page) */
  ON_EXCLUSION_MODIFIED_HTML;

  /**
   * @return the event of a change of the given option
   */
  public static AppEvent forProperty(final PropertyDefinition property) {
    return StandardProperties.optionAdvRegexp.getID().equals(property.getID()) ? ON_CHANGE_ADVANCED_REGEXP
        : ON_OPTION_CHANGED;
  }
}
