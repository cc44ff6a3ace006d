/*
 * Splits an output location into a directory Path and a base file name, built from a plain path
 * string, from a project's output-file pattern after variable substitution, or from a folder and
 * title pair. resolveFile appends an extension to the name under the directory, while toString
 * joins them without one. When no directory or name is given, the constructors fall back to a
 * {projectdir} placeholder or the report title template.
 */
package com.lanreren.report;

import com.lanreren.app.ReportStrings;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.messages.Messages;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.util.VariableSubstitutor;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * This class formats an output pattern to a usable subdirectory and file.
 */
public final class OutputPath {
	/**
	 * Simple pattern: folder path and report title.
	 */
	public OutputPath(String f){
		// Example: "out/report" gives directory out and name report; a bare "report" has no
		// parent, so the directory becomes the {projectdir} placeholder.
		Path path = Paths.get(f);
		Path dir = path.getParent();
		if(dir != null ){
			this.directory = dir;
		} else {
			this.directory = Paths.get("{projectdir}");
		}
		Path ft = path.getFileName();
		if(ft != null){
			this.fileName = ft.toString();
			return;
		} 
		// Reached when the path has no name element, such as a root "/".
		this.fileName = ReportStrings.reportTitleTemplate;
	}
	/**
	 * Resolve the output path from the current report settings.
	 * @param settings Current settings
	 */
	public OutputPath(ReqProject settings){
		final String pathPattern = settings.getString2(StandardProperties.outputFile);
		final String base = settings.getFolderPath();
		String name = settings.getFileName();
		if(name == null)
			name = Messages.lookup("common.UNSAVED");
		final Path root;
		// With no folder path, relative patterns and default variables resolve against the JVM
		// temporary directory.
		if(base == null){
			root = Paths.get(System.getProperty("java.io.tmpdir"));
		} else {
			root = Paths.get(base);
		}
		final Map<String, String> tags = VariableSubstitutor.buildDefaultVariables(root, name);
		final VariableSubstitutor resolver = new VariableSubstitutor().addVariables(tags);
		final String pth = resolver.substitute(pathPattern);
		// The substituted pattern is reduced to its parent; no parent or a parent of "." falls
		// back to root, so "report.pdf" gives root and "out/r" gives out.
		this.directory = Paths.get(pth);
		if(directory != null){
			this.directory = directory.getParent();
		}
		if(directory == null || ".".equals(directory.toString())){
			this.directory = root;
		}
		if(directory == null){
			throw new InvalidPathException(pth, "Unable to build path.");
		}
		// Made absolute against the working directory and normalized, so "a/../b" becomes the
		// working directory plus b.
		directory = directory.toAbsolutePath().normalize();
		final File resultFile = new File(pth);
		// The name is the last element of the substituted pattern, e.g. "out/r" gives r.
		this.fileName = resultFile.getName();
		if(this.fileName == null || this.fileName.isEmpty())
			this.fileName = ReportStrings.reportTitleTemplate;
	}
	/**
	 * Formate the full path.
	 * @param folderPath
	 * @param reportTitle
	 * @throws AppException
	 */
	public OutputPath(String folderPath, String reportTitle) throws AppException {
		// A null or empty folder keeps the {projectdir} placeholder unresolved.
		if(folderPath == null || folderPath.length() == 0)
			this.directory = Paths.get("{projectdir}");
		else
			this.directory = Paths.get(folderPath);
		if(reportTitle == null || reportTitle.length() == 0)
			this.fileName = ReportStrings.reportTitleTemplate;
		else
			this.fileName = reportTitle;
		
		// The name, including the default title, must contain none of these characters, else
		// AppException E32 is thrown.
		String invalid = "[]<>:\"/\\|?*";
		if(StringUtils.containsAny(this.fileName, invalid))
			throw new AppException(ErrorCode.E32, invalid);
	}
	
	public final File resolveFile(String extension) throws IOException {
		// Example: directory out, name r and extension ".pdf" give out/r.pdf; the extension must
		// carry its own dot.
		Path n = Paths.get(directory.toString(), fileName + extension);
		return n.toFile();
	}

	public final String getDirectory(){
		return directory.toString();
	}
	

	public final String getFileName(){
		return fileName;
	}
	
	@Override
	public final String toString() {
		Path n = Paths.get(directory.toString(), fileName);
		return n.toString();
	}
	
	public final Path getDirectoryPath(){
		return directory;
	}
	private Path directory;
	private String fileName;
}
