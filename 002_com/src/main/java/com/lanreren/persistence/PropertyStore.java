/*
 * Copies project settings between a Properties map and this in-memory container. Loading takes
 * every defined property by its declared type. It then keeps all other keys as strings unless they
 * belong to an entry container. Saving writes each stored id with its string value.
 */
package com.lanreren.persistence;

import com.lanreren.core.ContainerKey;
import com.lanreren.util.project.PropertyContainerMemory;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

public final class PropertyStore extends PropertyContainerMemory
{
  public final void loadFrom(Properties properties)
  {
    // 1. Alle definierten Properties übernehmen
    clear();
    for (PropertyDefinition def : PropertyDefinitions.instance().getDefinitions())
    {
      switch (def.getType())
      {
      case BOOLEAN:
        String txt = properties.getProperty(def.getID());
        // Only "0" and "1" are accepted; any other or missing value leaves the property unset.
        if ("0".equals(txt))
          putBoolean(def.getID(), false);
        else if ("1".equals(txt))
          putBoolean(def.getID(), true);
        break;
      case STRING:
        String txt2 = properties.getProperty(def.getID());
        if (txt2 != null)
          putString(def.getID(), txt2);
        break;
      case INTEGER:
        String txt3 = properties.getProperty(def.getID());
        // A non-numeric value throws NumberFormatException and aborts loading.
        if (txt3 != null)
          putInt(def.getID(), Integer.valueOf(txt3));
        break;
      default:
        throw new IllegalArgumentException("Unknown property type");
      }
    }

    // 2. Rest, ohne die Keys der Objekt-Container

    for (Map.Entry<Object, Object> entry : properties.entrySet())
    {
      String key = (String)entry.getKey();
      boolean hit = false;
      // A key counts as a container key if it matches any ContainerKey, as decided by
      // EntryContainer.matchesKey.
      for (ContainerKey name : ContainerKey.values())
        if (EntryContainer.matchesKey(key, name))
        {
          hit = true;
          break;
        }
      if (!hit)
      {
        // Values already set from a definition in step 1 are not replaced by the raw string.
        if (!this.contains(key))
          putString(key, (String)entry.getValue());
      }
    }
  }

  public final void saveTo(Properties properties)
  {
    Collection<String> propertyIDs = getPropertyIds();
    
    for (String id : propertyIDs)
    {
      properties.put(id, getString(id));
    }
  }
}
