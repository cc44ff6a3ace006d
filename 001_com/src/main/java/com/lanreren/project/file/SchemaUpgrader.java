package com.lanreren.project.file;

import com.lanreren.util.project.PropertyContainer;

import java.io.File;
import java.util.Map;
import java.util.Properties;

/**
 * Brings a project file of another schema to the settings this code reads (schema 17).
 * Schema 12 files hold file entries without the leaf field, which load as not leaf. Schema 24
 * files name some settings otherwise: their values move to the names used here.
 */
final class SchemaUpgrader {

  /** setting names of schema 24 and the names they have here */
  private static final Map<String, String> RENAMED = Map.of(
      "REQUIREMENT_ID", "REQ_PREFIX",
      "FRAGMENT_COVER", "PARTIAL_COVER",
      "VERSION", "VERSION_STAT_TAG");

  private SchemaUpgrader() {
  }

  /**
   * @param schema schema number read from the file, 0 when absent
   */
  static void upgrade(final ProjectImpl project, final Properties props, final File file, final int schema) {
    if (schema <= 17) {
      return;
    }
    final PropertyContainer container = project.getPropertyContainer();
    for (Map.Entry<String, String> e : RENAMED.entrySet()) {
      final String value = props.getProperty(e.getKey());
      if (value != null && props.getProperty(e.getValue()) == null) {
        container.putString(e.getValue(), value);
        container.remove(e.getKey());
      }
    }
  }
}
