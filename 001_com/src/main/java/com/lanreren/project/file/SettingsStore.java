package com.lanreren.project.file;

import com.lanreren.app.AppInfo;
import com.lanreren.util.project.Project;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Writes the project state to a settings file.
 */
public final class SettingsStore
{
    /**
     * Save new version of project.
     *
     * @param project     project instance
     * @param saveFileAs file to save
     * @throws FileNotFoundException
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    static void save(ProjectImpl project, File saveFileAs) throws FileNotFoundException, IOException
    {
        Properties store = new Properties();

        // define variables which stores in project file
        SettingsContainer properties = (SettingsContainer) ((Project) project).getPropertyContainer();

        // store all project configuration
        for (String key : (Collection<String>) (Collection<?>) properties.getPropertyIds())
        {
            // Project properties go in first, so the schema, magic and container_ids keys written
            // below replace any property of the same name.
            store.put(key, properties.getString(key));
        }

        // store settings store version
        store.setProperty("schema", Integer.toString(17));
        // store settings store name which identifies application
        store.setProperty("magic", "D6CUL85L5R4743C3GT8PFVEJZZ352474");

        // save container IDs
        List<String> containerIDs = ((Project) project).getObjectContainerIDs();
        for (String id : containerIDs)
        {
            // Every object container must be an ObjectListContainer, or this cast throws
            // ClassCastException.
            ObjectListContainer<?> container = (ObjectListContainer<?>) ((Project) project).getObjectContainer(id);
            container.saveTo(store);
        }
        // save list of container IDs
        store.setProperty("container_ids", String.join(",", containerIDs));

        // write to file
        FileOutputStream fileOutput = new FileOutputStream(saveFileAs); // throws exception
        // The modified flag is cleared only after store returns; an exception leaves the project
        // marked as modified.
        store.store(fileOutput, AppInfo.getName() + " Setting File");
        fileOutput.close();
        ((Project) project).setModified(false);
    }
}
