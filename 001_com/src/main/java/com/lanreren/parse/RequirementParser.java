package com.lanreren.parse;

import com.lanreren.error.AppException;
import com.lanreren.project.file.ProjectReqFile;
import com.lanreren.app.ReqProject;
import com.lanreren.data.outapi.OutputMutable;
import com.lanreren.reader.common.api.Reader;
import com.lanreren.util.gui.ProgressManager;

import java.io.IOException;

/**
 * Extract statements from a reader according to the analysis defined by the project settings.
 * 
 */
public interface RequirementParser {

	/**
	 * Writes the requirements it finds into output. Returns the number of requirements created.
	 */
	int parse(Reader reader, ProjectReqFile file, OutputMutable output, ReqProject project, ProgressManager manager) throws IOException, AppException;
}
