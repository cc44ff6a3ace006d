/*
 * Replaces brace-delimited names such as {projectdir} in text with values from a map that callers
 * fill through addVariables, usually starting from buildDefaultVariables. Each substitute call
 * builds a new substitutor over the current map, so variables added later apply from the next call
 * on.
 */
package com.lanreren.util;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;

public class VariableSubstitutor {
    /**
     * A later addVariables call overwrites any earlier value stored under the same name.
     */
    private HashMap<String, String> variables = new HashMap<>();

    public final VariableSubstitutor addVariables(Map<String, String> source) {
        variables.putAll(source);

        return this;
    }

    /**
     * Builds the default variables: project name, temp directory, project
     * directory, current date and current time.
     */
    public static Map<String, String> buildDefaultVariables(Path projectdir, String projectname) {
        Path prjPath = projectdir.toAbsolutePath().normalize();
        assert (prjPath != null);

        Map<String, String> result = new HashMap<>();
        // Keys are stored without braces: stripping "{}" from "{projectname}" leaves
        // "projectname". The value loses its file extension, so "demo.prj" becomes "demo".
        result.put(StringUtils.strip("{projectname}", "{}"), FilenameUtils.removeExtension(projectname));
        result.put(StringUtils.strip("{temp}", "{}"),
                Paths.get(System.getProperty("java.io.tmpdir")).toAbsolutePath().normalize().toString());
        result.put(StringUtils.strip("{projectdir}", "{}"), prjPath.toString());
        result.put(StringUtils.strip("{date}", "{}"), LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE));
        // A time of 14:05:09 becomes "14-05-09", so the value contains no colons.
        result.put(StringUtils.strip("{time}", "{}"), LocalTime.now().format(DateTimeFormatter.ofPattern("HH-mm-ss")));

        return result;
    }

    /**
     * @param string
     *            text to be mapped
     * @return mapped text
     */
    public final String substitute(String string) {
        if (this.variables == null)
            return string;

        // Create the substitutor with our brace patterns for substitution variables
        final StrSubstitutor substitutor = new StrSubstitutor(this.variables, "{", "}");

        // A name with no entry in the map is left in the text unchanged, braces included.
        return substitutor.replace(string);
    }
}
