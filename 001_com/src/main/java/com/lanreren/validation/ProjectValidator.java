/*
 * Checks a project before analysis and returns the first problem as a formatted error message, or
 * null when every check passes. The checks run in this order: at least one file to analyze, an
 * output directory that exists or can be created, valid glob patterns for the standard and
 * coverage tags flagged for checking, and enough NLP support for each AI option that is enabled.
 */
package com.lanreren.validation;

import com.lanreren.app.ProjectTagSetup;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.error.ErrorCode;
import com.lanreren.nlp.NlpFactory;
import com.lanreren.report.OutputPath;
import com.lanreren.util.matchers.GlobUtils;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

public final class ProjectValidator {

    public static String validate(ReqProject project) {
    	if (project.getAnalyzeFiles().size() <= 0) {
    		return ErrorCode.E03.getMessage();
    	}
    	
        try {
            OutputPath OutputPath = new OutputPath(project);
            Path dest = OutputPath.getDirectoryPath();

            // A missing directory is created and then checked again. AccessDeniedException is
            // caught before its superclass IOException so that it maps to E37; the other failures
            // map to E01.
            if (!Files.exists(dest)) {
				Files.createDirectories(dest);
            }

            if (dest == null || dest.toString().isEmpty() || !Files.exists(dest)) {
                return String.format(ErrorCode.E01.getMessage(), dest);
            }
        } catch (InvalidPathException e) {
            return String.format(ErrorCode.E01.getMessage(), e.getInput());
        } catch (AccessDeniedException e) {
            return String.format(ErrorCode.E37.getMessage(), e.getMessage());
        } catch (IOException e) {
            return String.format(ErrorCode.E01.getMessage(), e.getMessage());
        }
        
        // Check the glob patterns of the standard and coverage tags.
        String[] error = new String[1];
        // The one-element array lets both lambdas record an error, and a later failing tag
        // overwrites an earlier one, so only the last E33 found is returned.
        ProjectTagSetup.acceptStandardTags(project, (name, desc, level, wrkType, tag, def, tagInfo, forDatabase, isStd, checkGlob) -> {
        	if (checkGlob) {
				if (GlobUtils.findMatchingString(wrkType) == null) {
					error[0] = String.format(ErrorCode.E33.getMessage(), name, wrkType);
				}
        	}
        });
        ProjectTagSetup.acceptCoverageTags(project, (name, desc, level, wrkType, tag, def, tagInfo, forDatabase, isStd, checkGlob) -> {
        	if (checkGlob) {
				if (GlobUtils.findMatchingString(wrkType) == null) {
					error[0] = String.format(ErrorCode.E33.getMessage(), name, wrkType);
				}
        	}
        });
        if (error[0] != null) {
        	return error[0];
        }
        
		// An AI option fails only when it is enabled and NLP support is insufficient; the
		// generative option is checked before the semantic one.
		if (!NlpFactory.isSufficientForGenerative() && project.getBoolean2(StandardProperties.optionEnableAiGen)) {
			return String.format(ErrorCode.E38.getMessage(), StandardProperties.optionEnableAiGen);
		}
		if (!NlpFactory.isSufficientForSemantic() && project.getBoolean2(StandardProperties.optionEnableAiSem)) {
			return String.format(ErrorCode.E39.getMessage(), StandardProperties.optionEnableAiSem);
		}
        
        // null tells the caller the project passed every check.
        return null;
    }
}
