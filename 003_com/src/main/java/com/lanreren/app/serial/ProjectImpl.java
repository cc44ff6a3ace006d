/*
 * Holds one open project: a settings container, one named object container per container kind, and
 * the path of its settings file. Loading, opening and resetting all rebuild the containers first
 * and then fill them from a file or from defaults. Each controller from ControlFactory is notified
 * next, and the modified state is cleared last. Saving bumps the cover version when that is
 * enabled and hands the writing to ProjectFileStore. saveAsNew writes a copy with rebased file
 * paths through a temporary file and returns a freshly loaded project.
 */
package com.lanreren.app.serial;

import com.lanreren.app.AppPreferences;
import com.lanreren.app.ApplicationInfoImpl;
import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StatementTags;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.i18n.I18N;
import com.lanreren.control.common.ControlFactory;
import com.lanreren.control.common.api.Controler;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.VersionMutable;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.ObjectContainerMemory;
import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.PropertyContainerMemory;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class ProjectImpl implements ReqProject {
	/**
	 * Null after reset and before the first load or save-as. save writes to this path.
	 */
	private java.io.File projectFile;
	private PropertyContainerMemory propertyContainer;
	private boolean modified;
	/**
	 * Keyed by container id. For the containers built by initContainers, the key is the
	 * ContainerKind name.
	 */
	private HashMap<String, ObjectContainerMemory<?>> objectContainers;

	/**
	 * The order matters. Containers must exist before the store fills them, and defaults are
	 * applied afterwards so they fill only the keys the file did not set. The modified state is
	 * cleared last, after controllers and defaults have had their chance to change values.
	 */
	private ProjectImpl loadProject(final File settingsFile, final boolean safeImport) throws IOException, ReqException {
		this.initContainers();

		ProjectFileStore.loadProject(settingsFile, this, safeImport);

		this.projectFile = settingsFile;
		this.applyDefaults();

		for (final Controler csi : ControlFactory.instance().load(AppPreferences.getInstance()).getControlers()) {
			csi.onLoadProject(this);
		}

		this.setModified(false);

		// Only a project opened by path through load is added to the recent files. openFile and
		// the reload in saveAsNew pass true here.
		if (!safeImport) {
			// keep setting file order list
			AppPreferences.getInstance().getRecentFiles().add(settingsFile);
		}
		return this;
	}

	/**
	 * The file must be an existing regular file. It is loaded in import mode, so it is not added
	 * to the recent files.
	 */
	public final ReqProject openFile(final File settingsFile) throws IOException, ReqException {
		File tmpFile = settingsFile.getCanonicalFile();
		if (tmpFile.isFile() == false) {
			throw new ReqException(RuntimeError.E06, tmpFile.getPath());
		}
		
		return loadProject(tmpFile, true);
	}

	@Override
	public final ReqProject load(final String path) throws ReqException, IOException, ClassNotFoundException {
		// Each surrounding quote is stripped on its own, so "\"proj.cfg\"" and "\"proj.cfg" both
		// become proj.cfg.
		String realpath = path;
		if (path.startsWith("\"")) {
			realpath = realpath.substring(1);
		}

		if (realpath.endsWith("\"")) {
			realpath = realpath.substring(0, realpath.length() - 1);
		}

		File tmpFile = (new File(realpath)).getCanonicalFile();
		if (tmpFile.exists() == false) {
			throw new ReqException(RuntimeError.E06, tmpFile.getPath());
		}

		if (tmpFile.isDirectory()) {
			throw new ReqException(RuntimeError.E06, tmpFile.getPath());
		}
		return loadProject(tmpFile, false);
	}

	/**
	 * Only keys that are still missing get a default, so values loaded from the file are never
	 * overwritten.
	 */
	private void applyDefaults() {
		final List<PropertyDefinition> propertyDefinitions = PropertyDefinitions.instance().getDefinitions();

		// apply defaults
		for (final PropertyDefinition def : propertyDefinitions) {
			if (this.propertyContainer.contains(def.getID())) {
				continue;
			}
			switch (def.getType()) {
			case BOOLEAN:
				this.propertyContainer.putBoolean(def, def.getDefaultValueBoolean());
				break;
			case INTEGER:
				this.propertyContainer.putInt(def, def.getDefaultValueInt());
				break;
			case PERCENT:
				this.propertyContainer.putPercent(def, def.getDefaultValuePercent());
				break;
			case STRING:
				this.propertyContainer.putString(def, def.getDefaultValueString());
				break;
			case ENUM:
				// ENUM defaults are stored through put with their string value, unlike STRING,
				// which uses putString.
				this.propertyContainer.put(def, def.getDefaultValueString());
				break;
			case REGEX:
				this.propertyContainer.putRegEx(def, def.getDefaultValueRegEx());
				break;
			default:
				assert false;
			}
		}
	}

	/**
	 * Replaces any existing container map and settings container, dropping everything that was
	 * held before. Controllers are then told about the new project so they can add their own
	 * containers or settings.
	 */
	private void initContainers() {
		this.objectContainers = new HashMap<>();
		for (final ContainerKind kind : ReqProject.ContainerKind.values()) {
			this.createObjectContainer(kind.name(), kind.getSerialClass());
		}
		this.propertyContainer = new SettingsContainer();

		final ControlFactory controlFactory = ControlFactory.instance().load(AppPreferences.getInstance());
		if (controlFactory != null) {
			for (final Controler controler : controlFactory.getControlers()) {
				controler.onCreateProject(this, ApplicationInfoImpl.singleton());
			}
		}

	}

	@Override
	public final void save() throws IOException {
		// The version is raised before writing, so the saved file already carries the new version.
		this.autoIncrementVersion();
		ProjectFileStore.saveProject(this, this.getProjectFilePath());
	}

	@Override
	public final void saveAs(final File saveTo) throws IOException {
		this.autoIncrementVersion();
		ProjectFileStore.saveProject(this, saveTo);
		// The path is switched only after a successful save; if the save throws, the project keeps
		// its old path.
		this.projectFile = saveTo;
	}

	/**
	 * Save project as a new file at saveTo; relative analyzed file paths are
	 * rebased onto the destination folder.
	 * 
	 */
	@Override
	public final ReqProject saveAsNew(final File saveTo) throws IOException, ReqException {
		final Path safeDest = saveTo.toPath();
		// The parent folder is made canonical so that relativize below works on real paths. A bare
		// file name has no parent, and requireNonNull then throws.
		final Path derivedFrom = Objects.requireNonNull(safeDest.getParent()).toFile().getCanonicalFile().toPath();
		final Path dest = derivedFrom.resolve(safeDest.getFileName());
		// NOFOLLOW_LINKS makes a symbolic link at the destination count as existing even when its
		// target is missing.
		if (Files.exists(dest, LinkOption.NOFOLLOW_LINKS)) {
			throw new FileAlreadyExistsException(dest.toString());
		}

		ProjectImpl preWriteProject;
		try {

			// clone copies the container map but shares its containers, so the analyze-file
			// container is replaced in the copy rather than edited in place, and this project
			// stays untouched.
			preWriteProject = (ProjectImpl) this.clone();
			final SerialContainer<ReqFileSerial> newAnalyzeFile = new SerialContainer<>(ContainerKind.ANALYZE_FILE.name(),
					ReqFileSerial.class);

			for (final ReqFileSerial file : this.files()) {
				final ReqFileSerial analyzeFile = (ReqFileSerial) file.clone();
				final Path localPath = Path.of(file.getPath());
				// Absolute paths are copied unchanged. A relative path is resolved to an absolute
				// path and re-expressed against the new folder. For example, /work/a/src/x.txt
				// saved into /work/b becomes ../a/src/x.txt.
				if (!localPath.isAbsolute()) {
					final Path threadPath = file.getAbsolutePath();
					final Path threadRoot = derivedFrom.getRoot();

					final Path prepFile;
					if ((threadRoot != null && threadRoot.equals(threadPath.getRoot()))) {
						prepFile = derivedFrom.relativize(threadPath);
					} else {
						// When the roots differ, no relative path is possible, so the absolute
						// path is kept.
						prepFile = threadPath;
					}

					String support = prepFile.toString();
					// relativize returns an empty path when the file is the folder itself, so "."
					// is stored instead.
					if (support.isEmpty()) {
						support = ".";
					}

					analyzeFile.setPath(Path.of(support).toFile(), derivedFrom.toString());
				}
				newAnalyzeFile.add(analyzeFile);
			}
			preWriteProject.objectContainers.put(ContainerKind.ANALYZE_FILE.name(), newAnalyzeFile);
		} catch (final CloneNotSupportedException cloneNotSupportedException) {
			throw new IOException("Cannot prepare a project copy", cloneNotSupportedException);
		}

		preWriteProject.projectFile = dest.toFile();
		// Only the copy gets the raised version; this project's settings are not changed.
		preWriteProject.autoIncrementVersion();

		// write to a temporary file, reload it, then move it into place
		final Path tmpSerial = Files.createTempFile(derivedFrom, ".lanreren-", ".tmp");
		try {
			ProjectFileStore.storeProject(preWriteProject, tmpSerial.toFile(), true);
			ProjectImpl proj = new ProjectImpl();
			// Reloading the written file checks that it can be read back and yields the project
			// returned to the caller. Import mode keeps the temporary file out of the recent
			// files.
			proj.loadProject(tmpSerial.toFile(), true);
			proj.projectFile = dest.toFile();
			// Without REPLACE_EXISTING the move fails if the destination appeared after the check
			// above; the temporary file is then deleted below.
			Files.move(tmpSerial, dest);
			return proj;
		} catch (IOException | ReqException | RuntimeException ex) {
			try {
				Files.deleteIfExists(tmpSerial);
			} catch (IOException cleanupEx) {
				// A failure while deleting the temporary file is attached to the original error
				// instead of replacing it.
				ex.addSuppressed(cleanupEx);
			}
			throw ex;
		}
	}

	private void autoIncrementVersion() {
		if (!this.getBoolean(ProjectProperties.VERSION_COVER_AUTO_INCREMENT)) {
			return;
		}
		// Reads the current cover version text, raises it, and stores the result back as a string.
		VersionMutable version = OutFactory.getInstance().createVersion(this.getString(ProjectProperties.VERSION_COVER));
		version.autoIncrement();
		this.putString(ProjectProperties.VERSION_COVER, version.toString());
	}

	@SuppressWarnings("unchecked")
	@Override
	public final @NonNull java.lang.Object clone() throws CloneNotSupportedException {
		final ProjectImpl tmp = new ProjectImpl();
		tmp.projectFile = this.getProjectFilePath();
		tmp.propertyContainer = (PropertyContainerMemory) this.propertyContainer.clone();
		// HashMap.clone copies only the map itself, so both projects share the same container
		// objects.
		tmp.objectContainers = (HashMap<String, ObjectContainerMemory<?>>) this.objectContainers.clone();
		tmp.modified = this.modified;
		assert tmp != this;
		assert tmp.getClass() == this.getClass();
		return tmp;
	}

	@Override
	public final boolean isModified() {
		// The project counts as modified if its own flag or any container reports a change; the
		// loop runs only while nothing has been found.
		boolean rc = this.modified || this.propertyContainer.isModifiedState();
		if (rc == false) {
			for (final ObjectContainerMemory<?> oc : this.objectContainers.values()) {
				rc |= oc.isModifiedState();
			}
		}
		return rc;
	}

	@Override
	public final @NonNull ReqProject reset() {
		this.projectFile = null;
		this.initContainers();

		// Runs after the containers are rebuilt and before defaults, because it needs the fresh
		// containers to exist.
		StatementTags.getOrCreatePriorityTag(this);

		this.applyDefaults();
		final List<Controler> controler = ControlFactory.instance().load(AppPreferences.getInstance()).getControlers();
		for (final Controler csi : controler) {
			csi.onResetProject(this);
		}

		this.setModified(false);
		return this;
	}

	@Override
	public final void setModified(final boolean state) {
		// Setting true marks only the project flag. Setting false also clears the flag of every
		// container, so isModified then returns false.
		if (state) {
			this.modified = true;
		} else {
			this.modified = false;
			this.propertyContainer.setModifiedState(false);
			for (final ObjectContainerMemory<?> oc : this.objectContainers.values()) {
				oc.setModifiedState(false);
			}
		}
	}

	@Override
	public final @NonNull PropertyContainer getPropertyContainer() {
		final PropertyContainerMemory pc = this.propertyContainer;
		if (pc == null) {
			throw new IllegalStateException("Property container is not initialized, call load first");
		}
		return pc;
	}

	@Override
	public final ObjectContainer<?> getObjectContainer(@Nullable final String id) {
		if (id == null) {
			return null;
		}
		if (this.objectContainers.containsKey(id)) {
			return this.objectContainers.get(id);
		}
		return null;
	}

	@Override
	public final File getProjectFilePath() {
		return projectFile;
	}

	@Override
	public final void setProjectPath(final File settingsFile) {
		// Only an existing directory is rejected; a path that does not exist yet is accepted.
		if (settingsFile.isDirectory()) {
			throw new IllegalArgumentException("Path must be setting file");
		}
		this.projectFile = settingsFile;
	}

	/**
	 * 
	 * @param id container id
	 * @param klass must be an implementation class, not an interface
	 * @return new container
	 */
	public final @NonNull ObjectContainer<?> createObjectContainer(final @NonNull String id, final @NonNull Class<?> klass) {
		// Ids must be unique. A second container with the same id throws instead of replacing the
		// first.
		if (this.objectContainers.containsKey(id)) {
			throw new IllegalArgumentException("Container already exists");
		}

		if (klass.isInterface()) {
			throw new IllegalArgumentException("Class must be implementation");
		}
		final SerialContainer<?> container = new SerialContainer<>(id, klass);
		this.objectContainers.put(id, container);
		return container;
	}

	@Override
	public final @NonNull List<String> getObjectContainerIDs() {
		// The order follows HashMap iteration and is not fixed. storeProject writes container_ids
		// in this order.
		final List<String> rc = new ArrayList<>(this.objectContainers.size());
		for (final ObjectContainer<?> oc : this.objectContainers.values()) {
			rc.add(oc.getID());
		}
		return rc;
	}

	public final @NonNull String translate(@NonNull final String in) {
		return I18N.of(in);
	}

}
