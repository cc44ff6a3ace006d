/*
 * Stores container elements in a Properties object under keys built from the container ID.
 * PropertySerializable elements are written as '|'-joined fields under ID plus a number, others as
 * Gson JSON under ID, underscore and number, and the total goes under ID_count. loadFrom reads
 * back either form, building each element through the element type's public no-argument
 * constructor.
 */
package com.lanreren.app.serial;

import com.google.gson.Gson;
import com.lanreren.app.ReqProject;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.error.UserDisplay;
import com.lanreren.util.project.ObjectContainerMemory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class SerialContainer <E extends Cloneable> extends ObjectContainerMemory<E>
{
  private Class<E> elementType;
  
  public SerialContainer(String id, Class<E> elementType)
  {
    super(id);
    this.elementType = elementType;
  }

  // Uses the stored count, else counts the numbered keys until ten consecutive ones are missing
  private int readCount(Properties input)
  {
    String countText = input.getProperty(getID() + "_count");
    if (countText != null)
      return Integer.parseInt(countText);
    
    // Example without a count key: with keys ID1, ID2 and ID5 present, numbers up to 15 are probed
    // and 5 is returned; only the plain numbered form is probed.
    int count = 0;
    int key = 0;
    while (key++ < (count + 10))
      if (input.getProperty(getID() + key) != null)
        count = key;
    return count;
  }
  
  public final void saveTo(final Properties output)
  {
    // Uses the earlier count so both key forms from the last save are removed first, and a shorter
    // list leaves no stale entries.
    int maxKey = readCount(output);
    int key = 0;
    while (key++ < maxKey)
    {
      output.remove(getID() + key);
      output.remove(getID() + "_" + key);
    }
    
    // A single counter numbers both forms, so each number appears under only one of them.
    key = 1;
    output.setProperty(getID() + "_count", Integer.toString(size()));
    
    Gson gson = new Gson();
    for (E element : this)
    {
      if (element instanceof PropertySerializable)
      {
        PropertySerializable object = (PropertySerializable) element;
        String id = getID() + key++;
        assert(output.getProperty(id) == null);
        String[] serial = object.serialToProperties();
        // '|' separates the fields, so it is escaped inside them
        for (int i = 0; i < serial.length; i++)
          serial[i] = StringUtils.replace(serial[i], "|", "&vert;");
        // Example: fields x, y|z and null join to x|y&vert;z| with the null as an empty last
        // field.
        String value = StringUtils.join(serial, '|');
        output.setProperty(id, value);
      }
      else
      {
        String id = getID() + "_" + key++;
        assert(output.getProperty(id) == null);
        output.setProperty(id, gson.toJson(element));
      }
    }
  }

  final void loadFrom(final Properties input, final File projectFile, boolean throwOnError) throws IOException, ReqException
  {
    int count = readCount(input);
    for (int key=1; key <= count; key++)
    {
      String[] value = null;
      String id = getID() + "_" + key;
      String data = input.getProperty(id);
      if (data == null)
      {
        id = getID() + key;
        data = input.getProperty(id);
      }
      if (data == null)
        continue;
      try
      {
        // Keeping empty tokens preserves field positions, so an empty ID stays in third place.
        value = StringUtils.splitPreserveAllTokens(data, '|');
        for (int i=0; i < value.length; i++)
          value[i] = StringUtils.replace(value[i], "&vert;", "|");

        E element = elementType.getConstructor().newInstance();
        if (element instanceof PropertySerializable)
        {
          PropertySerializable object = (PropertySerializable) element;
          // The result may be a new object (ReqFileSerial) or the blank one itself (TextValue);
          // cast checks its type.
          Object deserializedObj = object.serialFromProperties(value, projectFile);

          add(elementType.cast(deserializedObj));
        }
        else
        {
          Gson gson = new Gson();
          add(gson.fromJson(data, elementType));
        }
      }
      catch(IOException | InstantiationException | IllegalAccessException | ReqException | IllegalArgumentException
        | InvocationTargetException | NoSuchMethodException | SecurityException e)
      {
        // Without throwOnError, the error is shown and loading stops: elements already read stay,
        // later ones are skipped, and no keys are removed.
        if (throwOnError==false)
        {
          UserDisplay.error(e);
          return;
        }
        else
        {
          // Any failure other than ReqException, including NumberFormatException from a bad
          // version, is wrapped in an IOException that names the container.
          if (e instanceof ReqException)
            throw ((ReqException)e);
          else
            throw new IOException("Invalid project settings in " + getID(), e);
        }
      }
    }
    // Only the plain numbered keys are removed; underscore and count keys remain in input.
    for (int key=1; key <= count; key++)
      input.remove(getID() + key);
  }

  /**
   * For a kind named K, the keys K3 and K_count match, while K alone and KX do not.
   */
  static boolean matchesEnumKey(String key, ReqProject.ContainerKind kind)
  {
    if (!key.startsWith(kind.name()))
      return false;
    
    int length = kind.name().length(); 
    if (length >= key.length())
      return false;
    char next = key.charAt(length);
    if (next == '_')
      return true;
    if ((next < '0') || (next > '9'))
      return false;
    return true;
  }

}
