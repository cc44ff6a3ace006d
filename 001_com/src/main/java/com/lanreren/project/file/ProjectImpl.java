/*
 * Holds a project's state as one settings container plus a map of object containers keyed by
 * ContainerType name, and reads it from a properties file. open() and createEmpty() both rebuild
 * the containers through initContainers(), fill the settings, apply defaults for any definition
 * still missing, notify each Controler from ControlFactory, and clear the modified state last.
 * Saving is handed to SettingsStore, using the file remembered by open() or saveTo(). The modified
 * state is spread over this object's flag and each container's own state, so isModified() ORs them
 * together and setModified(false) clears them all.
 */
package com.lanreren.project.file;

import com.lanreren.app.AppInfo;
import com.lanreren.app.AppPreferences;
import com.lanreren.app.ContainerType;
import com.lanreren.app.ProjectTagSetup;
import com.lanreren.app.ReqProject;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.control.common.ControlFactory;
import com.lanreren.control.common.api.Controler;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.ObjectContainerMemory;
import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.PropertyContainerMemory;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;
import com.lanreren.util.project.RegExString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** 
 * Implementation of a content container for an application project.
 * 
 * It contains a list of containers, which in turn contain objects that comprise the
 * entire project content.
 */
public final class ProjectImpl implements ReqProject {
  
  //region PUBLIC METHODS
  public ProjectImpl() {
  }
  
  /**
   * Steps run in order: trim quotes, resolve and check the file, load typed settings, keep
   * remaining non-container keys as strings, let listed containers load themselves, upgrade the
   * schema, then fill defaults.
   */
  @Override
  public ProjectImpl open(String filename) throws AppException, IOException, ClassNotFoundException {
    // Clean up filename for command line usage.
    String[] stripChars = new String[] {"\""};
    // Only one leading and one trailing double quote are removed, so "my project.prj" typed with
    // quotes becomes my project.prj; a quote inside the name is kept.
    for (String ch : stripChars) {
      if (filename.startsWith(ch)) filename = filename.substring(1);
      if (filename.endsWith(ch)) filename = filename.substring(0, filename.length()-1);
    }
    
    // The canonical form resolves relative segments; a missing path and a directory both raise E06
    // with that path.
    File p = new File(filename).getCanonicalFile();
    if (!p.exists()) throw new AppException(ErrorCode.E06, p.getPath());
    if (p.isDirectory()) throw new AppException(ErrorCode.E06, p.getPath());
  
    // Containers are rebuilt before reading, so nothing from a previously opened project survives,
    // and controllers get onCreateProject for the fresh containers.
    this.initContainers();
    
    FileInputStream stream = new FileInputStream(p);
    Properties props = new Properties();
    props.load(stream);
    stream.close();
    // The cast relies on initContainers() having stored a SettingsContainer.
    SettingsContainer container = (SettingsContainer) this.getPropertyContainer();
    container.clear();
    
    // Load properties in container.
    List<PropertyDefinition> definitions = PropertyDefinitions.instance().getDefinitions();
    // Only keys with a known definition are typed here; Integer.valueOf throws
    // NumberFormatException on a non-numeric INTEGER value, and a BOOLEAN other than "0" or "1" is
    // not stored here, so the next loop may keep it as a plain string.
    for (PropertyDefinition pd : definitions) {
      String value = props.getProperty(pd.getID());
      if (value != null) {
        switch (pd.getType()) {
          case STRING:
            container.putString(pd.getID(), value);
            break;
          case REGEX:
            container.putRegEx(pd.getID(), RegExString.ofEncoded(value));
            break;
          case INTEGER:
            container.putInt(pd.getID(), Integer.valueOf(value));
            break;
          case BOOLEAN:
            if ("0".equals(value)) container.putBoolean(pd.getID(), false);
            else if ("1".equals(value)) container.putBoolean(pd.getID(), true);
            break;
          default:
            throw new IllegalArgumentException("Unknown property type");
        }
      }
    }
    
    // Load application settings, won't overwrite existing.
    for (Map.Entry<Object, Object> e : props.entrySet()) {
      String id = (String) e.getKey();
      boolean skipID = false;
      // Keys belonging to any object container are skipped because loadFrom() reads those, and
      // typed values already stored win over the raw string.
      for(ContainerType t : ContainerType.values()) {
        if (ObjectListContainer.matchesId(id, t)) {
          skipID = true;
          break;
        }
      }
      if (skipID) continue;
      if (container.contains(id)) continue;
      container.putString(id, (String)e.getValue());
    }
    
    // Load containers.
    String ids = props.getProperty("container_ids");
    // container_ids is a comma-separated list; an id with no matching container is skipped rather
    // than failing, and each container also gets the project file's parent folder.
    if (ids != null && !ids.isEmpty()) {
      String[] containerIDs = ids.split(",");
      for (int i = 0; i < containerIDs.length; i++) {
        ObjectListContainer oc = (ObjectListContainer) this.getObjectContainer(containerIDs[i]);
        if (oc == null) continue;
        oc.loadFrom(props, p.getParentFile());
      }
    }
    // Upgrade to current schema.
    String value = props.getProperty("schema", "0");
    // A missing schema key counts as 0 and a non-numeric one throws NumberFormatException; the
    // upgrade runs on the loaded containers before defaults are applied.
    SchemaUpgrader.upgrade(this, props, p, Integer.parseInt(value));
  
    this.file = p;
    // Defaults come after the upgrade, so they only fill definitions still absent.
    this.applyDefaults();    
    
    // Controllers see the project only once it is fully loaded; setModified(false) follows so that
    // changes made while loading, upgrading, applying defaults or notifying don't mark a freshly
    // opened project as modified.
    for (Controler c : ControlFactory.instance()
        .load(AppPreferences.getInstance())
        .getControlers()) {
      c.onLoadProject(this);
    }
  
    this.setModified(false);
    // The file is recorded as recent only after every earlier step succeeded.
    AppPreferences.getInstance().getUsageStatistics().addRecent(p);
    return this;
  }
  
  /**
   * Ensure that default values are set.
   */
  private void applyDefaults() {
    List<PropertyDefinition> definitions = PropertyDefinitions.instance().getDefinitions();
    for (PropertyDefinition pd : definitions) {
      // Existing values are never overwritten; an INTEGER loaded as 5 keeps 5, while an absent one
      // gets getDefaultValueInt().
      if (propertyContainer.contains(pd.getID())) continue;
      switch (pd.getType()) {
        case STRING:
          propertyContainer.putString(pd, pd.getDefaultValueString());
          break;
        case REGEX:
          propertyContainer.putRegEx(pd, pd.getDefaultValueRegEx());
          break;
        case INTEGER:
          propertyContainer.putInt(pd, pd.getDefaultValueInt());
          break;
        case BOOLEAN:
          propertyContainer.putBoolean(pd, pd.getDefaultValueBoolean());
          break;
        default:
          assert false;
      }
    }
  }

  /**
   * One container per ContainerType, keyed by name(); both the map and the settings container are
   * replaced, discarding earlier content.
   */
  private void initContainers() {
    objectContainers = new HashMap<>();
    for (ContainerType t : ContainerType.values()) {
      this.createObjectContainer(t.name(), t.getType());      
    }
    propertyContainer = new SettingsContainer();
    
    ControlFactory factory = ControlFactory.instance().load(AppPreferences.getInstance());
    // A null factory skips the onCreateProject notifications.
    if (factory != null) {
      for (Controler c : factory.getControlers()) {
        c.onCreateProject(this, AppInfo.getInstance());
      }
    }
  }

  @Override
  public void save() throws IOException {
    SettingsStore.save(this, file);
  }

  @Override
  public void saveTo(File file) throws IOException {
    // file changes only after SettingsStore.save returns, so a failed save keeps the previous
    // target; after createEmpty() the target is null until saveTo() runs.
    SettingsStore.save(this, file);
    this.file = file;
  }
  
  /** Returns a clone of this object. */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The copy shares the File reference but gets clones of the settings container and of every
    // object container, each under its same key.
    ProjectImpl r = new ProjectImpl();
    r.file = this.file;
    r.propertyContainer = (PropertyContainerMemory) this.propertyContainer.clone();
    r.objectContainers = new HashMap<>();
    for (Map.Entry<String, ObjectContainerMemory<?>> e : this.objectContainers.entrySet()) {
      r.objectContainers.put(e.getKey(), (ObjectContainerMemory<?>) e.getValue().clone());
    }
    r.modified = this.modified;
    assert r != this;
    assert r.getClass() == this.getClass();
    return r;
  }

  /** Returns true if any of this object or partial has the 'modified' state set to true. */
  @Override
  public boolean isModified() {
    // Any one modified part makes the whole project modified; every container is checked even once
    // r is true.
    boolean r = modified|| this.propertyContainer.isModifiedState();
    for (ObjectContainerMemory<?> oc : objectContainers.values()) {
      r |= oc.isModifiedState();
    }
    return r;
  }
  
  /** Create an empty project. */
  @Override
  public ProjectImpl createEmpty() {
    // The file is cleared, containers are rebuilt, and default attributes are added before
    // applyDefaults() so defaults fill only what they left unset.
    this.file = null;
    this.initContainers();
    ProjectTagSetup.addDefaultAttributes(this);
    this.applyDefaults();
    
    for (Controler c : ControlFactory.instance()
        .load(AppPreferences.getInstance())
        .getControlers()) {
      c.onResetProject(this);
    }
    
    this.setModified(false);
    return this;
  }
  
  /** Marks a project as modified. Set to false will also forward the same for subcontainers. */
  @Override
  public void setModified(boolean value) {
    // true sets only the project flag and leaves container states alone; false also clears the
    // settings container and every object container.
    if (value) {
      this.modified = true;
    } else {
      this.modified = false;
      this.propertyContainer.setModifiedState(false);
      for (ObjectContainerMemory<?> oc : objectContainers.values()) {
        oc.setModifiedState(false);
      }
    }
  }
  
  @Override
  public PropertyContainer getPropertyContainer() {
    return propertyContainer;
  }

  @SuppressWarnings("unchecked")
  @Override
  public ObjectContainer<?> getObjectContainer(String id) {
    // An unknown id yields null, which open() uses to skip ids in container_ids that have no
    // container.
    if (objectContainers.containsKey(id)) {
      return objectContainers.get(id);
    } else {
      return null;
    }
  }    

  
  @Override
  public File getFile() {
    return file;
  }

  /**
   * Duplicate ids and interface types are rejected; the new ObjectListContainer is registered
   * under id before being returned.
   */
  public ObjectContainer<?> createObjectContainer(String id, Class<?> type) {
    if (objectContainers.containsKey(id)) {
      throw new IllegalArgumentException("Container already exists");
    }
    if (type.isInterface()) throw new IllegalArgumentException("Class must be implementation");
    @SuppressWarnings({ "rawtypes", "unchecked" })
    ObjectListContainer container = new ObjectListContainer(id, type);
    objectContainers.put(id, container);
    return container;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<String> getObjectContainerIDs() {
    // IDs come from each container's getID() in HashMap iteration order, which follows neither
    // insertion nor sort order.
    List<String> list = new ArrayList<String>(this.objectContainers.size());
    for (@SuppressWarnings("rawtypes") ObjectContainer container : this.objectContainers.values()) {
      list.add(container.getID());
    }
    return list;
  }
  //endregion PUBLIC METHODS

  private PropertyContainerMemory propertyContainer;
  /**
   * Target of save(); set by open() and saveTo(), and null after createEmpty().
   */
  private File file;
  private boolean modified;
  /**
   * Keyed by the same id passed to each ObjectListContainer when it is created.
   */
  private HashMap<String, ObjectContainerMemory<?>> objectContainers;  

}
