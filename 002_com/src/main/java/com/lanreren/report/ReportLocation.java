package com.lanreren.report;

import com.lanreren.core.ProjectProperties;
import com.lanreren.core.ReportConstants;
import com.lanreren.core.ReqProject;
import com.lanreren.core.coverage.Messages;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.util.VariableSubstitutor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Store the location of a report. Perform some checking.
 */
public final class ReportLocation {

	private Path directory;
	private String fileName;

	/**
	 * Create and store location, ignore error.
	 * 
	 * @param aFileName
	 */
	public ReportLocation(String aFileName) {
		Path file = Paths.get(aFileName);

		// A bare name such as "report" has no parent, so the literal "{projectdir}" placeholder is
		// stored as the directory.
		Path d = file.getParent();
		if (d != null) {
			directory = d;
		} else {
			directory = Paths.get("{projectdir}");
		}

		// getFileName is null for a root path such as "/"; the template name is used instead.
		Path f = file.getFileName();
		if (f != null) {
			fileName = f.toString();
		} else {
			fileName = ReportConstants.REPORT_TITLE_TEMPLATE;
		}
	}

	/**
	 * Resolves the output-file pattern against the default variables; an unsaved project uses the
	 * temp directory and the "unsaved" label.
	 */
	public ReportLocation(ReqProject aProject) {
		String outputPattern = aProject.getStringProperty(ProjectProperties.OUTPUTFILE);

		String projectFileP = aProject.getDirectoryPath();
		String projectNameP = aProject.getFileName();

		Path projectFile = (projectFileP == null) ? Paths.get(System.getProperty("java.io.tmpdir"))
				: Paths.get(projectFileP);
		String projectName = (projectNameP != null) ? projectNameP : Messages.getString("common.UNSAVED");

		Map<String, String> baseVariables = VariableSubstitutor.buildDefaultVariables(projectFile, projectName);

		VariableSubstitutor s = new VariableSubstitutor().addVariables(baseVariables);
		String outputPath = s.substitute(outputPattern);

		// Only the parent is kept; a bare name gives null, and "." is treated the same, both
		// falling back to the project directory.
		directory = Paths.get(outputPath);
		if (directory != null) {
			directory = directory.getParent();
		}

		if ((directory == null) || (".".equals(directory.toString()))) {
			directory = projectFile;
		}

		// This is the only constructor that checks the filesystem; a missing directory throws an
		// unchecked InvalidPathException carrying the substituted path.
		if ((directory == null) || (!Files.exists(directory))) {
			throw new InvalidPathException(outputPath, "Unable to find output path.");
		}

		directory = directory.toAbsolutePath().normalize();
		// Example: "out/report" gives "report"; an empty result falls back to the template name.
		fileName = new File(outputPath).getName();
		if ((fileName == null) || fileName.isEmpty()) {
			fileName = ReportConstants.REPORT_TITLE_TEMPLATE;
		}
	}

	/**
	 * Check a couple (directory name, filename) and store it into the
	 * descriptor upon success.
	 * 
	 * @param aDirectory
	 * @param aFileName
	 * @throws AppException
	 *             On illegal file name.
	 */
	public ReportLocation(String aDirectory, String aFileName) throws AppException {
		// Null or empty arguments get the same defaults as the single-name constructor.
		if ((aDirectory == null) || (aDirectory.length() == 0)) {
			directory = Paths.get("{projectdir}");
		} else {
			directory = Paths.get(aDirectory);
		}

		if ((aFileName == null) || (aFileName.length() == 0)) {
			fileName = ReportConstants.REPORT_TITLE_TEMPLATE;
		} else {
			fileName = aFileName;
		}

		// file name must not contain reserved characters
		final String INVALID_CHARS = "[]<>:\"/\\|?*";
		// Any listed character, including both slash kinds, rejects the name, so it cannot hold a
		// directory part; the error carries the character list.
		if (StringUtils.containsAny(fileName, INVALID_CHARS)) {
			throw new AppException(ErrorCode.E32, INVALID_CHARS);
		}
	}

	/**
	 * Return the full file name with path, with given suffix.
	 * 
	 * @param aSuffix
	 * @return The full file name with the given suffix.
	 * @throws IOException
	 */
	public final File getFileWithSuffix(String aSuffix) throws IOException {
		// No separator is inserted before the suffix: "report" + ".html" gives "report.html".
		Path path = Paths.get(directory.toString(), fileName + aSuffix);
		return path.toFile();
	}

	/**
	 * Return directory name as it was stored.
	 * 
	 * @return The directory name
	 */
	public final String getDirectoryName() {
		return directory.toString();
	}

	/**
	 * Return file name as it was stored.
	 * 
	 * @return The file name without directory and without suffix.
	 */
	public final String getFileName() {
		return fileName;
	}

	/**
	 * Return the full name but don't look at filesystem.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		// Same join as getFileWithSuffix, without suffix and without touching the filesystem.
		return Paths.get(directory.toString(), fileName).toString();
	}

	public final Path getDirectory() {
		return directory;
	}

}
