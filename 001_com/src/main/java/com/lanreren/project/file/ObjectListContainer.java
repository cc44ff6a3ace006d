package com.lanreren.project.file;

import com.lanreren.persistence.RequirementFileSerializer;
import com.google.gson.Gson;
import com.lanreren.app.ContainerType;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorReporter;
import com.lanreren.util.project.ObjectContainerMemory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps a list of items in a flat Properties store, under keys built from the container ID.
 * RequirementFileSerializer items are written as '|'-joined fields under ID plus index, all other
 * items as Gson JSON under ID_index, and ID_count holds the item count.
 */
public class ObjectListContainer<E extends Cloneable> extends ObjectContainerMemory<E>
{

    private Class<E> itemType;

    public ObjectListContainer(String propertyName, Class<E> type)
    {
        super(propertyName);
        this.itemType = type;
    }

    /* Determine count of items added */
    private int readCount(Properties json)
    {
        // A present ID_count is used as it is; a non-numeric value throws NumberFormatException.
        int count = 0;
        String source = json.getProperty(this.getID() + "_count");
        if (source != null)
        {
            return Integer.parseInt(source);
        }

        // compatibility only - count entries stored in the old format
        for (int i = 0; i < count + 10; i++)
        {
            // The loop bound grows with each hit, so the scan stops ten indices past the last key
            // found. Example: with ID1 to ID3 present it probes ID1 to ID13 and returns 3; gaps of
            // up to nine indices are bridged.
            String propName = this.getID() + (i + 1);
            source = json.getProperty(propName);
            if (source != null)
            {
                count = i + 1;
            }
        }
        return count;
    }

    public final void saveTo(Properties store)
    {
        // save data

        // read old record
        int oldCount = readCount(store);

        // remove elements storing previous project (cleanup)
        for (int i = 0; i < oldCount; i++)
        {
            // Both key formats are cleared for every old index, so stale entries beyond the new
            // size do not survive and the overwrite asserts below hold.
            store.remove(this.getID() + (i + 1)); // OBSOLETE
            store.remove(this.getID() + "_" + (i + 1)); // replace with new setting format
        }

        // store new record according to new format
        int index = 1;
        // This overwrites the count that readCount used above, so it must come after the cleanup.
        store.setProperty(this.getID() + "_count", Integer.toString(this.size()));

        // The format is chosen once from the declared item type, not per item.
        boolean objectType = RequirementFileSerializer.class.isAssignableFrom(itemType);

        // save list items
        for (E item : this)
        {
            if (objectType)
            {
                // add item to settings store
                String propertyName = this.getID() + index++;
                assert (store.getProperty(propertyName) == null); // cannot overwrite
                RequirementFileSerializer div = (RequirementFileSerializer) item;
                String[] fields = div.toFields();

                // escape all separators - avoid fail when field values
                // contain separator | symbol
                for (int i = 0; i < fields.length; i++)
                {
                    fields[i] = StringUtils.replace(fields[i], "|", "&vert;"); // ESCAPE IF NECESSARY
                }

                // Null fields are joined as empty strings, so they load back as "" rather than
                // null.
                store.setProperty(propertyName, StringUtils.join(fields, '|'));
            }
            else
            {
                // add item to settings store
                String propertyName = this.getID() + "_" + index++;
                assert (store.getProperty(propertyName) == null); // cannot overwrite
                Gson gson = new Gson();
                String value = gson.toJson(item);
                store.setProperty(propertyName, value);
            }
        }

    }

    /**
     * Reads up to ID_count indices, preferring ID_index over ID plus index and skipping any index
     * that has neither. Items are appended; this container is not cleared first.
     */
    @SuppressWarnings("unchecked")
    public final void loadFrom(Properties store, File propertiesFile)
    {
        int count = readCount(store);

        boolean objectType = RequirementFileSerializer.class.isAssignableFrom(itemType);

        for (int i = 1; i <= count; i++)
        {
            String value = null;

            // get new format parameter
            if ((value = store.getProperty(this.getID() + "_" + i)) != null)
            {
                // continue
            }

            // get old format parameter (obsolete)
            else if ((value = store.getProperty(this.getID() + i)) != null)
            {
                // continue
            }

            else
            {
                continue;
            }

            try
            {
                if (objectType)
                {
                    // item is value object
                    RequirementFileSerializer item = (RequirementFileSerializer) itemType.getConstructor().newInstance();
                    // unpacks the settings into fields
                    String[] fields = StringUtils.splitPreserveAllTokens(value, '|');

                    // unescape all escaped separators - restore all separators
                    for (int j = 0; j < fields.length; j++)
                    {
                        fields[j] = StringUtils.replace(fields[j], "&vert;", "|"); // UNESCAPE IF NECESSARY
                    }

                    // The object returned by load is added, not necessarily the new instance
                    // itself.
                    add((E) item.load(fields, propertiesFile));
                }
                else
                {
                    // deserialize with Gson
                    Gson gson = new Gson();
                    E json = gson.fromJson(value, itemType);
                    add(json);
                }
            }
            catch (IOException | InstantiationException | IllegalAccessException | AppException
                | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e)
            {
                // The first failing item stops the load: items read so far stay added, and the
                // old-format keys below are not removed.
                ErrorReporter.report(e);
                return;
            }
        }

        // remove entries in the old format

        for (int i = 1; i <= count; i++)
        {
            // Deletes every ID plus index key, which is also the key serializer items are saved
            // under; the store holds them again only after the next saveTo.
            store.remove(this.getID() + i);
        }
    }

    /* Check whether the id is the type name followed by '_' or a digit */
    static boolean matchesId(String id, ContainerType type)
    {
        if (!id.startsWith(type.name()))
        {
            return false;
        }
        int offset = type.name().length();
        if (offset >= id.length())
        {
            return false; // contains only prefix type i.e. RISK
        }

        char c = id.charAt(offset);
        if (c != '_' && !(c >= '0' && c <= '9'))
        {
            return false;
        }

        return true;
    }
}
