/*
 * Reads and writes a whole project as one Java properties file. Loading fills the property store
 * first, then each container listed in "container_ids", and finally hands the schema number to
 * SchemaMigration. Saving writes the store, the schema number, a fixed magic string, every
 * container and the id list, then clears the modified flag.
 */
package com.lanreren.persistence;

import com.lanreren.core.AppInfo;
import com.lanreren.util.project.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public final class ProjectFile
{
  static void loadProjectFile(File file, Project project) throws FileNotFoundException, IOException
  {
    FileInputStream stream = new FileInputStream(file);
    Properties properties = new Properties();
    properties.load(stream);
    stream.close();
    
    PropertyStore propsNew = (PropertyStore)project.getPropertyContainer();
    propsNew.loadFrom(properties);
    
    // Ids are comma-separated and unknown ids are skipped; each found container receives the
    // file's parent directory.
    final String oldPropsSpaceValues = properties.getProperty("container_ids");
    if (oldPropsSpaceValues!=null && !oldPropsSpaceValues.isEmpty())
    {
      String[] oldPropIDs = oldPropsSpaceValues.split(",");
      for (int propPos = 0; propPos < oldPropIDs.length; propPos++)
      {
        EntryContainer<?> objs = (EntryContainer<?>)project.getObjectContainer(oldPropIDs[propPos]);
        if (objs != null)
          objs.loadProperties(properties, file.getParentFile());
      }
    }
    // A file without a schema value counts as schema 0. Migration sees the properties after the
    // containers removed their plain numbered keys.
    int schema = Integer.parseInt(properties.getProperty("schema", "0"));
    SchemaMigration.migrate(project, properties, file, schema); 
  }

  static void saveProjectFile(Project project, File file) throws FileNotFoundException, IOException
  {
    Properties properties = new Properties();
    
    // Erst die Props
    PropertyStore propsNew = (PropertyStore)project.getPropertyContainer();
    propsNew.saveTo(properties);
    
    // These are set after saveTo, so any stale "schema" or "magic" copied into the store by
    // loadFrom is overwritten.
    properties.setProperty("schema", Integer.toString(12));
    properties.setProperty("magic", "D6CUL85L5R4743C3GT8PFVEJZZ352474");
    
    List<String> oldPropIDs = project.getObjectContainerIDs();
    for (String id: oldPropIDs)
    {
      EntryContainer<?> objs = (EntryContainer<?>)project.getObjectContainer(id);
      objs.saveProperties(properties);
    }
    // Written after all containers, listing the same ids in the order they were saved.
    properties.setProperty("container_ids", String.join(",", oldPropIDs));
    
    FileOutputStream outStream = new FileOutputStream(file);
    properties.store(outStream, AppInfo.getName() + " Setting File");
    outStream.close();
    
    project.setModified(false);
  }
}
