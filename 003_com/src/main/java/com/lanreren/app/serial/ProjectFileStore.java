/*
 * Reads and writes a project's settings file as java.util.Properties. Loading clears the project's
 * settings container and fills it with typed values for each known property definition. It then
 * copies any other key as a plain string, lets each container listed in container_ids read its own
 * entries, and hands the stored schema number to ProjectSchema. Storing runs the reverse: settings
 * first, then the schema and marker keys, then each object container, and last the container_ids
 * list, before the whole set is written out.
 */
package com.lanreren.app.serial;

import com.lanreren.app.ApplicationInfoImpl;
import com.lanreren.app.ReqProject;
import com.lanreren.app.error.ReqException;
import com.lanreren.util.project.Percentage;
import com.lanreren.util.project.PropertyDefinition;
import com.lanreren.util.project.PropertyDefinitions;
import com.lanreren.util.project.RegExString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

public final class ProjectFileStore {

	/**
	 * The file is read completely before the container is touched, so a read failure leaves the
	 * old settings in place. After that, a parse error thrown partway through leaves the container
	 * partly filled.
	 */
	static void loadProject(final File settingsFile, final ProjectImpl project, final boolean importMode)
			throws IOException, ReqException {
		final Properties props = new Properties();
		try (FileInputStream fis = new FileInputStream(settingsFile)) {
			props.load(fis);
		}
		final SettingsContainer pc = (SettingsContainer) project.getPropertyContainer();
		// Clearing lets keys missing from this file fall back to defaults in applyDefaults instead
		// of keeping values from an earlier project.
		pc.clear();

		for (final PropertyDefinition def : PropertyDefinitions.instance().getDefinitions()) {
			final String event = props.getProperty(def.getID());
			// property not set is allowed, replaced by default value in applyDefaults
			if (event == null) {
				continue;
			}

			switch (def.getType()) {
			case PERCENT:
				// The file holds whole percent values, so "75" becomes a Percentage of 0.75. Text
				// that is not a number makes Float.parseFloat throw NumberFormatException.
				final float asFloat = Float.parseFloat(event);
				pc.putPercent(def.getID(), new Percentage(asFloat / 100f));
				break;
			case INTEGER:
				pc.putInt(def.getID(), Integer.valueOf(event));
				break;
			case BOOLEAN:
				// trivial 0/1 bool settings
				if ("0".equals(event)) {
					pc.putBoolean(def.getID(), false);
				} else if ("1".equals(event)) {
					pc.putBoolean(def.getID(), true);
				}
				break;
			case STRING:
			case ENUM:
				pc.putString(def.getID(), event);
				break;
			case REGEX:
				pc.putRegEx(def.getID(), RegExString.ofEncoded(event));
				break;
			default:
				throw new IllegalArgumentException("Unknown property type");
			}
		}
		// keep unknown fields in pc schema
		loadproject_loop: for (final Map.Entry<Object, Object> entry : props.entrySet()) {
			final String key = (String) entry.getKey();
			for (final ReqProject.ContainerKind enkey : ReqProject.ContainerKind.values()) {
				if (SerialContainer.matchesEnumKey(key, enkey)) {
					continue loadproject_loop;
				}
			}
			// Keys already filled by the typed pass above keep their typed value; only unknown
			// keys are copied as strings.
			if (!pc.contains(key)) {
				pc.putString(key, (String) entry.getValue());
			}
		}

		// An id with no matching container is ignored, so a file can list containers this project
		// does not create.
		final String ids = props.getProperty("container_ids");
		if (ids != null && !ids.isEmpty()) {
			for (final String id : ids.split(",")) {
				final SerialContainer<?> container = (SerialContainer<?>) project.getObjectContainer(id);
				if (container != null) {
					container.loadFrom(props, settingsFile.getParentFile(), importMode);
				}
			}
		}

		// A file without a schema key is treated as schema 0. Text that is not a number makes
		// parseInt throw.
		final int schema = Integer.parseInt(props.getProperty("schema", "0"));
		ProjectSchema.loadSchema(project, props, settingsFile, schema, importMode);
	}

	/**
	 * The modified flag is cleared only after storeProject returns, so a failed write leaves the
	 * project marked as modified.
	 */
	static void saveProject(final ProjectImpl proj, final File file) throws FileNotFoundException, IOException {
		storeProject(proj, file, false);
		proj.setModified(false);
	}

	/**
	 * When forceAllItems is true, container ids already present in the exported settings are kept
	 * in container_ids alongside the current ones.
	 */
	static void storeProject(final ReqProject proj, final File file, final boolean forceAllItems) throws IOException {
		final Properties props = new Properties();

		final SettingsContainer pc = (SettingsContainer) proj.getPropertyContainer();
		pc.exportProperties(props);

		// This overwrites any schema value that was carried over as an unknown key when the
		// project was loaded.
		props.setProperty("schema", Integer.toString(24));
		props.setProperty("magic", "D6CUL85L5R4743C3GT8PFVEJZZ352474");

		final List<String> storeIds = proj.getObjectContainerIDs();
		for (final String id : storeIds) {
			final SerialContainer<?> container = (SerialContainer<?>) proj.getObjectContainer(id);
			// requireNonNull fails fast if an id from getObjectContainerIDs has no container.
			Objects.requireNonNull(container).saveTo(props);
		}

		// The LinkedHashSet keeps the current ids first in their order and drops duplicates. For
		// example, current "A,B" merged with an old "B,C" gives "A,B,C".
		final Set<String> storeIdsSet = new LinkedHashSet<>(storeIds);
		final String ids = props.getProperty("container_ids", "");
		if (forceAllItems && !ids.isEmpty()) {
			storeIdsSet.addAll(Arrays.asList(ids.split(",")));
		}
		props.setProperty("container_ids", String.join(",", storeIdsSet));

		try (FileOutputStream fos = new FileOutputStream(file)) {
			props.store(fos, ApplicationInfoImpl.runtimeGetApplicationName() + " Setting File");
		}
	}
}
