/*
 * Checks a project before report generation and returns the first problem found as a localized
 * message, or null when none. It requires at least one file and makes sure the default report
 * folder exists or can be created. It then compiles each custom statement tag's extra pattern, and
 * finally checks that the regex requiredIds of statement and coverage tags can be reversed.
 */
package com.lanreren.validation;

import com.lanreren.app.Constants;
import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.StatementTags;
import com.lanreren.app.i18n.I18N;
import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.report.common.ReportPath;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.pattern.MatcherFactory;
import com.lanreren.util.helpers.RegexpHelper;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

public final class ReportValidator {

    /**
     * Validates if the provided project doesn't produce any error when
     * generating the report.
     *
     * @param project A project
     * @return The error description if the validation fails; {@code null}
     * otherwise
     */
    public static String validate(final ReqProject project) {
        // An empty file list fails before any folder is created.
        if (project.files().size() <= 0) {
            return I18N.getErrorDescription(RuntimeError.E03);
        }
        try {
            Path reportPath = new ReportPath(project, Constants.DEFAULT_REPORT_NAME).getPath();
            if (!Files.exists(reportPath)) {
                // Created on demand, so validation has the side effect of making the report
                // folder.
                Files.createDirectories(reportPath);
            }
            if (reportPath == null || reportPath.toString().isEmpty() || !Files.exists(reportPath)) {
                return String.format(I18N.getErrorDescription(RuntimeError.E01), reportPath);
            }
        } catch (InvalidPathException ex) {
            // Reports the offending path text rather than an exception message.
            return String.format(I18N.getErrorDescription(RuntimeError.E01), ex.getInput());

        } catch (AccessDeniedException ex) {
            // AccessDeniedException is an IOException, so this catch must precede the general one
            // to report E37.
            return String.format(I18N.getErrorDescription(RuntimeError.E37),ex.getMessage());
        } catch (final IOException ex) {
            return String.format(I18N.getErrorDescription(RuntimeError.E01), ex.getMessage());
        }
        /* Validate regex for custom statement tags */
        for (RequirementAttributeImpl cst : project.customStatementTags()) {
            if (!cst.getExtra().isEmpty()) {
                // Each non-empty extra is compiled with the project's advanced-regexp option; an
                // empty result returns the tag name with the factory's last error.
                var matcher = MatcherFactory.create(cst.getExtra(), project.getBoolean(ProjectProperties.OPTION_ADVREGEXP));
                if (matcher.isEmpty()) {
                    return String.format(I18N.of("DialogCustomTag.ERROR_REQUIRED_IDS"), cst.getName(),
                            MatcherFactory.getLastError());
                }
            }
        }

        /* Validate statement and coverage tags requiredIds if are regex */
        String[] errorMessage = new String[]{null};
        // A one-element array holds the message because the lambda can only capture effectively
        // final locals. Each failing tag overwrites it, so the last failure wins, and coverage
        // tags override statement tags.
        StatementTags.addStatementTags(project, (id, name, type, requiredIds, defaultValue, options, extra, writeSerial, enableSnippetCode, isRegex) -> {
            if (isRegex) {
                if (RegexpHelper.reverseRegex(requiredIds) == null) {
                    errorMessage[0] = String.format(I18N.getErrorDescription(RuntimeError.E33), id, requiredIds);
                }
            }
        });
        StatementTags.addCoverageTags(project, (id, name, type, requiredIds, defaultValue, options, extra, writeSerial, enableSnippetCode, isRegex) -> {
            if (isRegex) {
                if (RegexpHelper.reverseRegex(requiredIds) == null) {
                    errorMessage[0] = String.format(I18N.getErrorDescription(RuntimeError.E33), id, requiredIds);
                }
            }
        });
        if (errorMessage[0] != null) {
            return errorMessage[0];
        }

        return null;
    }
}
