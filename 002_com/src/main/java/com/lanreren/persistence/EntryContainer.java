/*
 * Saves the container's entries into a Properties object and reads them back, with keys made of
 * the container ID and a running number starting at 1. If the entry class implements
 * RequirementFileSerializer, each entry is written under ID+n as its fields joined by "|". Any
 * other entry is written as Gson JSON under ID_n. saveProperties removes old keys, then writes
 * ID_count and the entries. loadProperties reads the count the same way, takes the ID_n key before
 * ID+n at each position, and adds each decoded entry. matchesKey tells whether a property name
 * belongs to a container key.
 */
package com.lanreren.persistence;

import com.google.gson.Gson;
import com.lanreren.core.ContainerKey;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorReporter;
import com.lanreren.util.project.ObjectContainerMemory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Container mit beliebigen einzelnen Objekten, benötigt zum Speichern in Datei die Extraktions/Laden-Methdoden aus Properties
 * @param <E> Objekteklasse, die Cloneable implementiert
 */
public class EntryContainer<E extends Cloneable> extends ObjectContainerMemory<E>
{
  /**
   * Decides whether entries use the field format or JSON, both when saving and when loading.
   */
  private Class<E> entryClass;
  
  public EntryContainer(String id, Class<E> entryClass)
  {
    super(id);
    this.entryClass = entryClass;
  }

  /**
   * With ID "req" and req_count=3 this returns 3. Without a count it probes only req1, req2, and
   * so on, never req_1. If req1, req2 and req5 exist, the result is 5, and probing goes on up to
   * req15.
   */
  private int countEntries(Properties properties)
  {
    // returns number of entries in Properties
    String countString = properties.getProperty(getID() + "_count");
    if (countString!=null)
      return Integer.parseInt(countString);

    // Without a count, probe numbered keys and allow gaps of up to 10
    int ok = 0;
    int i = 0;
    while (i++ < ok+10)
      if (properties.getProperty(getID()+i) != null)
        ok = i;
    return ok;
  }
  
  public final void saveProperties(Properties properties)
  {
    // Clear list
    int entries = countEntries(properties);
    // Uses the count found before the new size is written, so keys numbered above the old count
    // stay in place.
    for (int entry = 0; entry < entries; entry++)
    {
      properties.remove(getID()+(entry+1));
      properties.remove(getID()+"_"+(entry+1));
    }

    // Add to list
    int number = 1;
    // Numbering starts at 1 so positions match the 1..count loop in loadProperties.
    properties.setProperty(getID()+"_count", Integer.toString(size()));
    boolean simple = RequirementFileSerializer.class.isAssignableFrom(entryClass);
    for (E entry : this)
    {
      if (simple)
      {
        String key = getID()+(number++);
        assert properties.getProperty(key) == null;
        RequirementFileSerializer req = (RequirementFileSerializer) entry;
        String[] values = req.toFields();
        // Escapes "|" inside a field so the later split gives back the same field count, e.g.
        // "a|b" is stored as "a&vert;b".
        for (int col = 0; col < values.length; col++)
          values[col] = StringUtils.replace(values[col], "|", "&vert;");
        properties.setProperty(key, StringUtils.join(values, '|'));
      }
      else
      {
        String key = getID()+"_"+(number++);
        assert properties.getProperty(key) == null;
        properties.setProperty(key, new Gson().toJson(entry));
      }
    }
  }

  public final void loadProperties(Properties properties, File file)
  {
    // Read entries
    int entries = countEntries(properties);
    boolean simple = RequirementFileSerializer.class.isAssignableFrom(entryClass);
    // A position where neither key form exists is skipped, not counted as an error.
    for  (int pos = 1; pos <= entries; pos++)
    {
      String value = null;
      if ((value = properties.getProperty(getID() + "_" + pos)) == null)
        if ((value = properties.getProperty(getID() + pos)) == null)
          continue;
      try
      {
        if (simple)
        {
          // The entry class needs a public no-argument constructor. The new object only serves to
          // call load, and load's return value is what gets added.
          @SuppressWarnings("null")
          E entry = entryClass.getConstructor().newInstance();
          // Empty fields are kept, so "a||b" gives three fields. The escape is reversed only after
          // splitting.
          String[] list = StringUtils.splitPreserveAllTokens(value, '|');
          for (int col = 0; col < list.length; col++)
            list[col] = StringUtils.replace(list[col], "&vert;", "|");
          RequirementFileSerializer req = (RequirementFileSerializer)entry;
          add((E)req.load(list, file));
        }
        else
        {
          add(new Gson().fromJson(value, entryClass));
        }
      }
      catch (IOException | InstantiationException | IllegalAccessException | AppException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException eex)
      {
        // The first failure ends loading. Entries added before it stay, and the old keys are not
        // removed.
        ErrorReporter.showException(eex);
        return;
      }
    }
    
    // Remove old keys
    for (int pos = 1; pos <= entries; pos++)
      properties.remove(getID()+pos);
    
  }
  
  /**
   * For key name "req", "req_count" and "req3" match, but "req" and "reqx" do not.
   */
  static boolean matchesKey(String prop, ContainerKey key)
  {
    // Key must continue with '_' or a digit after the container name
    if (!prop.startsWith(key.name()))
      return false;
    // Makes sure a character follows the name before charAt reads it.
    if (key.name().length() >= prop.length())
      return false;
    char suffix = prop.charAt(key.name().length()); 
    if (suffix != '_' && (suffix < '0' || suffix > '9'))
      return false;
    return true;
  }
}
