package com.lanreren.p1read;

import com.lanreren.app.ReqProject;
import com.lanreren.app.error.ReqException;
import com.lanreren.app.error.UserDisplay;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderFactory;
import com.lanreren.reader.common.api.ReaderObject;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.project.Project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Container class for various {@code Read} operation support methods.
 *
 */
public final class Readers {

	private Readers() {
	}

	/**
	 * Returns a prototype of the first {@code Reader} that supports the
	 * {@code file}'s content and parsing mode. Returns {@code null} if no
	 * {@code Reader} can be found.
	 *
	 * @param file the {@code file} to be parsed.
	 * @throws ReqException if reading fails.
	 */
	public static Reader getReader(ReqFile file, Project project) throws ReqException {
		final ArrayList<Reader> readers = collectReaders(file.toFile(), file.getParsingMode(), project);
		if (!readers.isEmpty()) {
			// Only the first match counts, in the order the factory returns readers.
			return readers.get(0).prototype();
		} else {
			return null;
		}
	}

	/**
	 * Returns a value that indicates whether the given {@code file} matches an
	 * installed {@code Reader}.
	 */
	public static boolean isSupportedExtension(ReqFile file, PARSINGMODE mode, Project project) {
		try {
			// Files that are not single are always reported as supported, without asking any
			// reader.
			if (!file.isSingle()) {
				return true;
			} else {
				final ArrayList<Reader> result = collectReaders(file.toFile(), mode, project);
				return !result.isEmpty();
			}
		} catch (ReqException e) {
			// A failed lookup counts as unsupported instead of being passed on.
			return false;
		}
	}

	/**
	 * Returns the readers for {@code file} that fit the given parsing mode.
	 *
	 * @param file a {@code File} to inspect.
	 * @throws ReqException if reading fails.
	 */
	private static ArrayList<Reader> collectReaders(File file, PARSINGMODE mode, Project project) throws ReqException {
		final ArrayList<Reader> result = new ArrayList<>();

		ReaderFactory factory = getFactory(project);
		try {
			for (final Reader reader : factory.getReaders(file)) {
				// DATABASE keeps only object readers, while AUTO and NONE keep every reader except
				// object readers. HEADING also requires numbered-heading support.
				switch (mode) {
					case DATABASE -> {
						if (reader instanceof ReaderObject) {
							result.add(reader);
						}
					}
					case HEADING -> {
						if (reader instanceof ReaderText rt && rt.doesImplement(ReaderText.Features.NUMBERED_HEADINGS)) {
							result.add(reader);
						}
					}
					case SYNTAX, SYNTAX_FULL -> {
						if (reader instanceof ReaderText) {
							result.add(reader);
						}
					}
					case AUTO, NONE -> {
						if (reader instanceof ReaderObject == false) {
							result.add(reader);
						}
					}

					default -> {
						assert false;
					}
				}
			}
		} catch (final UnsupportedOperationException e) {
			// A factory that cannot handle the file raises E12 with the file name. Any other
			// failure raises E15.
			throw new ReqException(RuntimeError.E12, file.getName());
		} catch (final Exception e) {
			throw new ReqException(RuntimeError.E15, e.getMessage());
		}

		return result;
	}

	public static ReaderFactory getFactory(Project project) throws ReqException {
		try {
			return ReaderFactory.instance();
		} catch (final ExceptionInInitializerError e) {
			// A failed static initialization of the factory is rethrown as a checked ReqException.
			throw new ReqException(RuntimeError.E15, e, e.toString());
		}
	}

	/**
	 * Returns a {@code List} of all available {@code Reader} objects.
	 *
	 * @throws IOException if reading fails.
	 */
	public static List<Reader> getReaders() throws IOException {
		return ReaderFactory.instance().getReaders();
	}

	public static String[] getAllExtensions() throws IOException {
		final List<String> extensions = new ArrayList<>();

		for (final Reader reader : getReaders()) {
			for (final String extension : reader.getExtensions()) {
				// Keeps first-seen order, and an extension offered by several readers appears only
				// once.
				if (!extensions.contains(extension)) {
					extensions.add(extension);
				}
			}
		}

		return extensions.toArray(new String[0]);
	}

	/**
	 * Calculates the best {@code PARSINGMODE} for the specified
	 * {@code ReqFile}.
	 */
	public static void setBestMode(ReqFileMutable file, ReqProject project) {
		// Step 0: Mark the project as modified.
		project.setModified(true);

		// Files that are not single always use NONE.
		if (!file.isSingle()) {
			file.setParsingMode(PARSINGMODE.NONE);
			return;
		}

		ArrayList<Reader> readers;

		try {
			// Set before checking, so DATABASE stays in place if a reader accepts the file in Step
			// 1.
			file.setParsingMode(PARSINGMODE.DATABASE);
			readers = collectReaders(file.toFile(), PARSINGMODE.DATABASE, project);
		} catch (final ReqException e) {
			// A failed lookup is shown to the user and treated as no object readers.
			UserDisplay.error(e);
			readers = new ArrayList<>();
		}

		// Step 1: If an object-based reader accepts the file, keep the
		// DATABASE mode.
		for (Reader r : readers) {
			try {
				// The first reader whose check passes keeps DATABASE. Readers that throw are
				// skipped.
				r.checks(file.toFile());
				return;
			} catch (final UnsupportedOperationException | IOException e) {
				continue;
			}
		}

		// Step 2: Use the same PARSINGMODE as similar files in the project.
		final int[] max = new int[PARSINGMODE.values().length];
		// Single-element arrays let the lambda below update these values.
		final int[] index = { 0 };
		final PARSINGMODE[] mode = { PARSINGMODE.SYNTAX_FULL };

		final String extension = file.getExtension();

		project.files().stream().filter(file2 -> extension.equals(file2.getExtension()))
			.map(file2 -> file2.getParsingMode()).forEach(m -> {
				// Strictly greater, so ties go to the mode that reached the count first. With no
				// matching files the mode stays SYNTAX_FULL. Example: HEADING, SYNTAX, SYNTAX
				// gives HEADING at count 1, then SYNTAX at count 2.
				final int i = ++max[m.ordinal()];
				if (i > index[0]) {
					index[0] = i;
					mode[0] = m;
				}
			});

		// DATABASE is excluded because Step 1 found no object reader that accepts the file.
		if (mode[0] != PARSINGMODE.DATABASE && isSupportedExtension(file, mode[0], project)) {
			file.setParsingMode(mode[0]);
			return;
		}

		// Step 3: If a heading parser exists, chose the good old heading
		// parser.
		if (isSupportedExtension(file, PARSINGMODE.HEADING, project)) {
			file.setParsingMode(PARSINGMODE.HEADING);
			return;
		}

		// Step 4: (Re-)set to the safe default.
		file.setParsingMode(PARSINGMODE.NONE);
		return;
	}

}
