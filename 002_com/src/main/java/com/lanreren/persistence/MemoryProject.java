/*
 * An in-memory project that holds a property store, a map of named object containers and its own
 * modified flag. Both load2 and newProject first rebuild the containers through initContainers,
 * which also calls onCreateProject on every controller. They then fill in default values for
 * missing properties, notify the controllers (onLoadProject or onResetProject) and clear the
 * modified state. isModified combines the project's own flag with the state of the properties and
 * of each container. save writes to the current file, and saveAs writes to a new file and then
 * switches to it.
 */
package com.lanreren.persistence;

import com.lanreren.control.common.ControlFactory;
import com.lanreren.control.common.api.Controler;
import com.lanreren.core.AppInfo;
import com.lanreren.core.ContainerKey;
import com.lanreren.core.Preferences;
import com.lanreren.core.ReqProject;
import com.lanreren.core.StandardTags;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.ObjectContainerMemory;
import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.PropertyContainerMemory;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class MemoryProject implements ReqProject {
    /** Could be null if project was not saved before. */
    private File file;
    private boolean modified;
    private PropertyContainerMemory properties;
    private HashMap<String, ObjectContainerMemory<?>> containers;

    @Override
    public final ReqProject load2(String path) throws AppException, IOException, ClassNotFoundException {
        // Leading and trailing double quotes are stripped one at a time, so "\"a.prj\"" becomes
        // "a.prj", and a path with only a leading quote also loses that quote.
        if (path.startsWith("\"")) {
            path = path.substring(1);
        }
        if (path.endsWith("\"")) {
            path = path.substring(0, path.length() - 1);
        }
        // The canonical file is used for the existence check, kept as the project file and added
        // to the recent-file list.
        File f = new File(path).getCanonicalFile();
        if (!f.exists()) {
            throw new AppException(ErrorCode.E06, f.getPath());
        }
        // A directory is reported with the same error code E06 as a missing file.
        if(f.isDirectory()) {
            throw new AppException(ErrorCode.E06, f.getPath());
        }
        
        // The containers and property store must exist before ProjectFile.loadProjectFile fills
        // this project, and rebuilding them here discards anything the project held before.
        initContainers();
        // IOException falls Datei nicht lesbar ist,
        // ClassNotFoundException in projectFileDao.loadProjectFile kann auch geworden werden
        ProjectFile.loadProjectFile(f, this);

        file = f;
        // This runs after loading so that only definitions the file left unset receive defaults,
        // and values read from the file are kept.
        initProperties();
        
        Controler c;
        Iterator<Controler> it;
        for (it = ControlFactory.getInstance().load(Preferences.getInstance()).getControlers().iterator(); it.hasNext();) {
            c = it.next();
            c.onLoadProject(this);
        }
        
        // The modified state is cleared last, so a freshly loaded project reports no changes
        // regardless of what loading, the defaults or the controllers did.
        setModified(false);
        // Jetz speicher ich Path in den aktuellen Einstellungen
        Preferences.getInstance().getHelper().addRecentFile(f);
        return this;
    }
    
    /**
     * For each property definition without a stored value, the default is put according to the
     * definition's type, and existing values stay untouched.
     */
    private void initProperties() {
        for (PropertyDefinition d : PropertyDefinitions.instance().getDefinitions()) {
            if (!this.properties.contains(d.getID())) {
                // init default
                switch (d.getType()) {
                case BOOLEAN:
                    this.properties.putBoolean(d,
                                d.getDefaultValueBoolean());
                    break;
                case STRING:
                    this.properties.putString(d,
                                d.getDefaultValueString());
                    break;
                case INTEGER:
                    this.properties.putInt(d,
                                d.getDefaultValueInt());
                    break;
                default:
                    assert false;
                }
            }
        }        
    }
    
    /**
     * Creates one container per ContainerKey, using the enum constant's name as its ID. The map is
     * replaced first because createObjectContainer rejects IDs that already exist.
     */
    private void initContainers() {
        containers = new HashMap<>();
        

        for (ContainerKey k : ContainerKey.values()) {
            createObjectContainer(k.name(), k.getType());
        }
        
        
        this.properties = new PropertyStore();
        Controler c;
        Iterator<Controler> it;
        
        for (it = ControlFactory.getInstance().load(Preferences.getInstance()).getControlers().iterator(); it.hasNext();) {
            c = it.next();
            c.onCreateProject(this, AppInfo.getInstance());
        }
    }
    
    @Override
    public final void save() throws IOException {
        ProjectFile.saveProjectFile(this, file);
    }
    
    @Override
    public final void saveAs(File another) throws IOException {
        ProjectFile.saveProjectFile(this, another);
        // The file is switched only after the write succeeds, so a failing saveAs leaves the
        // project on its previous file.
        this.file = another;
    }
    
    @Override
    public final Object clone() throws CloneNotSupportedException {
        MemoryProject clone = new MemoryProject();
        clone.file = this.file;
        clone.properties = (PropertyContainerMemory) this.properties.clone();
        // HashMap.clone is shallow, so the clone shares the container objects with this project,
        // while the properties are cloned separately.
        clone.containers = (HashMap) this.containers.clone();
        clone.modified = this.modified;

        assert (clone != this);
        assert (clone.getClass() == this.getClass());
        return clone;
    }

	@Override
    public final boolean isModified() {
		// The containers are only checked when neither the own flag nor the properties report a
		// change.
		boolean modi = modified || properties.isModifiedState();
		if (!modi) {
            for (ObjectContainerMemory<?> i : containers.values()) {
                modi |= i.isModifiedState();
            }
        }
        return modi;
    }
    
    @Override
    public final ReqProject newProject() {
        // The project loses its file, so getFile returns null until saveAs is called.
        file = null;
        
        initContainers();
        StandardTags.addDefaultAttributes(this);        
        initProperties();

        Controler c;
        Iterator<Controler> it;
        
        for (it = ControlFactory.getInstance().load(Preferences.getInstance()).getControlers().iterator(); it.hasNext();) {
            c = it.next();
            c.onResetProject(this);
        }
        
        setModified(false);
        
        return this;
	}
	
	@Override
	public final void setModified(boolean b) {
		// true only sets the project's own flag, while false also resets the properties and every
		// container, because isModified consults all of them.
		if (b) {
			this.modified = true;
		} else {
			modified = false;
	        // Bei Bedarf alle Lists setzen
			properties.setModifiedState(false);
			for (ObjectContainerMemory<?> i : containers.values()) {
				i.setModifiedState(false);
			}
		}
	}
	
    @Override
    public final PropertyContainer getPropertyContainer() {
        return properties;
    }
    @Override
    public final ObjectContainer<?> getObjectContainer(String id) {
        // Returns null for an ID that has no container.
        if (containers.containsKey(id)) {
            return containers.get(id);
        }
        return null;
    }
    @Override
    public final File getFile() {
        return file;
    }

	/**
	 * Rejects duplicate IDs with IllegalArgumentException, and also rejects interface types
	 * because the EntryContainer is given a concrete class.
	 */
	public final ObjectContainer<?> createObjectContainer(String id, Class<?> clazz) {
		if (containers.containsKey(id)) {
			throw new IllegalArgumentException("Container already exists");
		}
		if (clazz.isInterface()) {
		    throw new IllegalArgumentException("Class must be implementation");
		}
		
		@SuppressWarnings({ "rawtypes", "unchecked" })
		EntryContainer<?> t = new EntryContainer(id, clazz);
		containers.put(id, t);
		
		return t;		
		
	}

    /**
     * Returns the IDs of the object container which are managed by the
     * project instance.
     * @return
     */
    @Override
    public final List<String> getObjectContainerIDs() {
        // The IDs come out in HashMap iteration order, not in creation order.
        List<String> l = new ArrayList<String>(containers.size());
        for (ObjectContainer<?> c : containers.values()) {
            l.add(c.getID());
        }
        return l;
    }

	
}
