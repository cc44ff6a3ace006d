package com.lanreren.reader.common.implement.cms;

import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.PropertyDefinition;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A connection file of a ticketing system: the values of its connection properties, as JSON
 * (property id to value).
 */
public final class ConnectionFile {

  private ConnectionFile() {
  }

  /** The content of a connection file. */
  public static final class Content {

    private static final ObjectMapper MAPPER = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    private final Map<String, String> values;

    private Content(final Map<String, String> values) {
      this.values = values;
    }

    /** @return the values of the given properties held in the container */
    public static Content of(final PropertyContainer container, final List<PropertyDefinition> properties) {
      final Map<String, String> values = new LinkedHashMap<>();
      for (PropertyDefinition p : properties) {
        values.put(p.getID(), container.getString(p.getID(), p.getDefaultValue().toString()));
      }
      return new Content(values);
    }

    @SuppressWarnings("unchecked")
    public static Content load(final File file) throws IOException {
      return new Content(new LinkedHashMap<String, String>(MAPPER.readValue(file, Map.class)));
    }

    public void save(final File file) throws IOException {
      MAPPER.writeValue(file, values);
    }

    /** Put the values of the given properties into the container. */
    public void to(final PropertyContainer container, final List<PropertyDefinition> properties) {
      for (PropertyDefinition p : properties) {
        final String v = values.get(p.getID());
        if (v != null) {
          container.putString(p.getID(), v);
        }
      }
    }

    public String get(final String id) {
      return values.get(id);
    }
  }
}
