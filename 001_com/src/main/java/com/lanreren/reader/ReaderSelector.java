/*
 * Chooses readers for requirement files by parsing mode, and picks a parsing mode for a file.
 * filterReaders is the shared core. It asks the ReaderFactory singleton for the readers of a file,
 * keeps those whose kind fits the mode, and wraps factory failures in AppException. findReader
 * returns a prototype of the first reader kept, isReadable reports whether any reader is kept, and
 * detectParsingMode uses them to set a mode on a mutable file. That mode is tried in order:
 * DATABASE, then the mode most common among project files with the same extension, then HEADING,
 * then NONE.
 */
package com.lanreren.reader;

import com.lanreren.app.ReqProject;
import com.lanreren.data.impl.ReqFileMutableImpl;
import com.lanreren.data.inapi.PARSINGMODE;
import com.lanreren.data.inapi.ReqFile;
import com.lanreren.data.inapi.ReqFileMutable;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.error.ErrorReporter;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.reader.common.api.ReaderFactory;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.util.project.Project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ReaderSelector {

	private ReaderSelector() {
	}

	/*
	 * @return A prototype of the first reader matching the file and its parsing mode, or null.
	 */
	public static Reader findReader(ReqFile reqFile, ReqProject project) throws AppException {
		Reader reader = null;

		ArrayList<Reader> readers = filterReaders(reqFile.toFile(), reqFile.getParsingMode(), project);
		if (!readers.isEmpty()) {
			// Only the first reader kept is used, so the order from getReaders decides the choice.
			// The caller gets its prototype, not the listed instance.
			reader = readers.get(0).prototype();
		}

		return reader;
	}
	
	/*
	 * @return True: File is not single, or a reader supports its file type and the parsing mode.
	 */
	public static boolean isReadable(ReqFile reqFile, PARSINGMODE parsingMode, Project project) {
		try {
			// A file that is not single is reported readable without asking any reader.
			if (!reqFile.isSingle()) {
				return true;
			}
			ArrayList<Reader> readers = filterReaders(reqFile.toFile(), parsingMode, project);
			if (readers.isEmpty()) {
				return false;
			}
		} catch (AppException e) {
			// A factory or lookup failure counts as unreadable instead of propagating.
			return false;
		}
		return true;
	}

	private static ArrayList<Reader> filterReaders(File file, PARSINGMODE parsingMode, Project project)
		throws AppException {
		ArrayList<Reader> readers = new ArrayList<>();

		ReaderFactory readerFactory = getReaderFactory();
		try {
			for (Reader reader : readerFactory.getReaders(file)) {
				// SYNTAX and SYNTAX_FULL accept any text reader, HEADING accepts only text readers
				// with numbered headings, DATABASE accepts only object readers, and AUTO and NONE
				// accept any reader that is not an object reader.
				switch (parsingMode) {
				case SYNTAX_FULL:
				case SYNTAX: {
					if (reader instanceof com.lanreren.reader.common.api.ReaderText) {
						readers.add(reader);
					}
					break;
				}

				case HEADING: {
					if (reader instanceof com.lanreren.reader.common.api.ReaderText
							&& ((com.lanreren.reader.common.api.ReaderText) reader).doesImplement(ReaderText.Features.NUMBERED_HEADINGS)) {
						readers.add(reader);
					}
					break;
				}

				case DATABASE: {
					if (reader instanceof com.lanreren.reader.common.api.ReaderObject) {
						readers.add(reader);
					}
					break;
				}
				
				case AUTO:
				case NONE: {
					if (!(reader instanceof com.lanreren.reader.common.api.ReaderObject)) {
						readers.add(reader);
					}
					break;
				}

				default:
					assert false;
					break;
				}
			}
		} catch (UnsupportedOperationException e) {
			// An UnsupportedOperationException maps to E12 with the file name; any other exception
			// maps to E15 with its message.
			throw new AppException(ErrorCode.E12, file.getName());
		} catch (Exception e) {
			throw new AppException(ErrorCode.E15, e.getMessage());
		}
		return readers;
	}

	private static ReaderFactory getReaderFactory() throws AppException {
		ReaderFactory readerFactory;

		try {
			// A failure in the factory's static initialisation shows up as
			// ExceptionInInitializerError and is turned into E15, so callers only handle
			// AppException.
			readerFactory = ReaderFactory.instance();
		} catch (ExceptionInInitializerError ex) {
			throw new AppException(ErrorCode.E15, ex, ex.toString());
		}
		return readerFactory;
	}

	public static List<Reader> getAllReaders() throws IOException {
		return ReaderFactory.instance().getReaders();
	}

	/**
	 * @return all supported extensions
	 */
	public static String[] getAllExtensions() throws IOException {
		// Extensions keep their first-seen order, and contains() drops duplicates shared by
		// several readers.
		List<String> output = new ArrayList<>();
		for (Reader extractor : ReaderFactory.instance().getReaders()) {
			for (String extension : extractor.getExtensions()) {
				if (!output.contains(extension)) {
					output.add(extension);
				}
			}
		}
		String[] result = new String[output.size()];
		result = output.toArray(result);
		return result;
	}

	/*
	 * Set the parsing mode of a file.
	 */
	public static void detectParsingMode(ReqFileMutable reqFile, Project project) {
		// The project is flagged modified on every call, even when the mode ends up unchanged.
		project.setModified(true);

		if (!reqFile.isSingle()) {
			reqFile.setParsingMode(PARSINGMODE.NONE);
			return;
		}

		ArrayList<Reader> dbreaders;
		try {
			// The mode is set to DATABASE before probing, so a successful database check returns
			// with it in place; otherwise a later step overwrites it.
			reqFile.setParsingMode(PARSINGMODE.DATABASE);
			dbreaders = filterReaders(reqFile.toFile(), PARSINGMODE.DATABASE, project);
		} catch (AppException ex) {
			// A failed lookup is reported and treated as no database readers, so detection goes
			// on.
			ErrorReporter.report(ex);
			dbreaders = new ArrayList<>();
		}

		for (Reader reader : dbreaders) {
			try {
				// If checks() throws UnsupportedOperationException or IOException, this reader
				// can't read the file and the next one is tried.
				reader.checks(reqFile.toFile());
				return; // DATABASE can be read.
			} catch (UnsupportedOperationException | IOException e) {
			}
		}

		// The cast requires the Project to be a ReqProject; any other Project throws
		// ClassCastException here.
		ReqProject reqProject = (ReqProject) project;
		int modeCounts[] = new int[PARSINGMODE.values().length];

		// Determine the parsing mode of the most other ReqFiles in the project
		// that have the same extension.
		String ext = reqFile.getExtension();
		int[] maxNewMode = { 0 };
		PARSINGMODE[] winNewMode = { PARSINGMODE.SYNTAX_FULL };
		reqProject.getAnalyzeFiles().stream().filter(otherReqFile -> ext.equals(otherReqFile.getExtension())).map(ReqFileMutableImpl::getParsingMode)
			.forEach(newMode -> {
				int modeCount;
				// A mode takes the lead only when its count strictly exceeds the current maximum,
				// so on a tie the mode that reached that count first wins. Example: SYNTAX,
				// HEADING, HEADING, SYNTAX makes HEADING win at 2, and SYNTAX reaching 2 doesn't
				// replace it. With no files of the same extension, the winner stays SYNTAX_FULL.
				if ((modeCount = ++modeCounts[newMode.ordinal()]) > maxNewMode[0]) {
					maxNewMode[0] = modeCount;
					winNewMode[0] = newMode;
				}
			});
		// DATABASE is skipped here because database readability was already probed above with
		// checks().
		if (winNewMode[0] != PARSINGMODE.DATABASE) {
			if (isReadable(reqFile, winNewMode[0], project)) {
				reqFile.setParsingMode(winNewMode[0]);
				return;
			}
		}

		// Fallback is HEADING if a text reader with numbered headings exists, else NONE.
		if (isReadable(reqFile, PARSINGMODE.HEADING, project)) {
			reqFile.setParsingMode(PARSINGMODE.HEADING);
			return;
		}

		reqFile.setParsingMode(PARSINGMODE.NONE);
	}
}
