/*
 * Converts project settings and requirement or coverage data to and from their text form. Every
 * method is static and no state is kept between calls. buildRequirementText, buildReportData and
 * buildSummaryLine read string properties and custom tag lists from the ReqProject and join them
 * into a sample or coverage line. The last two pass each property through getFormattedProperty to
 * undo wildcard escapes, while buildRequirementText turns the cover markers into regex text
 * through a matcher. The tag accessors hand the tag's label to the requirement or coverage object
 * as its key.
 */
package com.lanreren.app;

import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.report.ReportMessages;
import com.lanreren.util.matchers.AbstractMatcher;
import com.lanreren.util.matchers.MatcherFactory;

import java.util.Optional;

/**
 * This is a convenience class that knows how to get and set data from and into various other data classes
 * using a string representation, that is, the application point of view.
 */
public class ReportFormatter {

    public static void setStatementTag(RequirementMutable r, PropertyDefinition2 t, String value) {
        r.updateStatementTag(t.getLabel(), value);
    }

    public static String buildRequirementText(ReqProject pt, String id, Requirement r, boolean incCustomTags) {

        // A null id falls back to the requirement's own ID.
        if (id == null)
            id = r.getID();
        boolean useRegExp = pt.getBoolean2(StandardProperties.optionAdvRegexp);
        String prefix = "", suffix = "";
        // When no matcher is created the prefix stays empty; otherwise the begin marker is written
        // in its regex form, and the same applies to the suffix below.
        Optional<AbstractMatcher> optMatcher = MatcherFactory.createMatcher(
            pt.getString2(StandardProperties.beginCover), useRegExp);
        if (optMatcher.isPresent())
            prefix = optMatcher.get().toRegex();
        optMatcher = MatcherFactory.createMatcher(pt.getString2(StandardProperties.endCover),
            useRegExp);
        if (optMatcher.isPresent())
            suffix = optMatcher.get().toRegex();
        StringBuilder s = new StringBuilder(prefix);
        s.append(id);
        s.append(suffix);
        // The version part is added only when a requirement is given. For example, prefix "v",
        // empty suffix and version "2" append " v2".
        if (r != null) {
            String prVerPrefix = pt.getString2(StandardProperties.versionCovPrefix), prVerSuffix = pt
                .getString2(StandardProperties.versionCovSuffix);
            String versionStr = r.getVersionOrPrint();
            s.append(' ').append(prVerPrefix).append(versionStr).append(prVerSuffix);
        }
        if (incCustomTags) {
            // Each cover tag adds its described value, separated by one space.
            for (PropertyDefinition2 aT : pt.getCoverTags()) {
                s.append(' ').append(aT.describeValue());
            }
        }
        return s.toString();
    }

    public static String getRequirementTag(PropertyDefinition2 t, Requirement r) {
        return r.getTagByID(t.getLabel());
    }


    public static String getCoverageTag(PropertyDefinition2 tag, Coverage coverage) {
        // The assertion is checked only when assertions are enabled.
        assert (tag != null);
        return coverage.getTagValue(tag.getLabel());
    }

    /* Methods to deal with tagged values inside a coverage. */
    public static void setCoverageTag(CoverageMutable coverageMutable, PropertyDefinition2 tag, String content) {
        // The content comes before the label here, which is the reverse of this method's own
        // parameter order.
        coverageMutable.setTagValue(content, tag.getLabel());
    }

    /**
     * Method that builds the default value of the data sorting line.
     *
     * @param pt a class containing requirement project data
     * @return a string rendered according the current project parameters
     */

    public static String buildReportData(ReqProject pt) {
        StringBuilder s = new StringBuilder();
        // The begin statement, requirement prefix and end statement are joined with no separator.
        // For example, "[", "REQ-" and "]" give "[REQ-]".
        String endStatement = getFormattedProperty(pt, StandardProperties.beginStatement);
        s.append(endStatement);
        endStatement = getFormattedProperty(pt, StandardProperties.reqPrefix);
        s.append(endStatement);
        endStatement = getFormattedProperty(pt, StandardProperties.endStatement);
        s.append(endStatement);
        s.append(' ').append(ReportMessages.lookup("ReportDataDispTitle")).append('\n');
        s.append(ReportMessages.lookup("ReportDataDispText")).append('\n');
        String endText = pt.getString2(StandardProperties.endText);
        // The raw value decides whether the line is added, but the formatted value is written.
        // This way each empty optional property adds no line at all.
        if (endText.length() > 0)
            s.append(getFormattedProperty(pt, StandardProperties.endText)).append('\n');
        String leaf = pt.getString2(StandardProperties.leaf);
        if (leaf.length() > 0)
            s.append(getFormattedProperty(pt, StandardProperties.leaf)).append('\n');
        String deleted = pt.getString2(StandardProperties.deleted);
        if (deleted.length() > 0)
            s.append(getFormattedProperty(pt, StandardProperties.deleted)).append('\n');
        String versionStatTag = pt.getString2(StandardProperties.versionStatTag);
        if (versionStatTag.length() > 0)
            s.append(getFormattedProperty(pt, StandardProperties.versionStatTag)).append(" 1.0\n");
        for (PropertyDefinition2 aStatT : pt.getStatTags()) {
            s.append(aStatT.describeValue()).append('\n');
        }
        return s.toString();
    }

    public static final String buildSummaryLine(ReqProject pt) {
        String forward = getFormattedProperty(pt, StandardProperties.beginCover),
            beginStatement = getFormattedProperty(pt, StandardProperties.reqPrefix),
            endStatement = getFormattedProperty(pt, StandardProperties.endCover),
            partialCoverage = getFormattedProperty(pt, StandardProperties.partialCover),
            uncovered = getFormattedProperty(pt, StandardProperties.uncovered),
            notApplic = getFormattedProperty(pt, StandardProperties.naCovered),
            versionCovPrefix = getFormattedProperty(pt, StandardProperties.versionCovPrefix),
            versionCovSuffix = getFormattedProperty(pt, StandardProperties.versionCovSuffix);
        // For example, "[", "REQ", "]", "P", "U", "NA", "v" and an empty suffix give "[REQ] P|U|NA
        // v1.0".
        String r = String.format("%s%s%s %s|%s|%s %s1.0%s", forward, beginStatement, endStatement,
            partialCoverage, uncovered, notApplic, versionCovPrefix, versionCovSuffix);
        // Cover tags are appended as in buildRequirementText.
        for (PropertyDefinition2 aT : pt.getCoverTags())
            r += ' ' + aT.describeValue();
        return r;
    }

    /**
     * Returns the property value unchanged, except in wildcard match mode.
     */
    private static String getFormattedProperty(ReqProject pt, com.lanreren.util.project.PropertyDefinition pd) {
        String val = pt.getString2(pd);
        MatchMode2 pm = ProjectTagSetup.getMatchMode(pd, pt);
        // In wildcard mode the backslash before each of [ ] { } - ! is removed. For example,
        // "\[REQ\]" becomes "[REQ]". Any other backslash sequence is kept as it is.
        if (pm.equals(MatchMode2.WILCARD)) {
            // processing escaped wildcards
            String helper = val.replace("\\[", "[");
            helper = helper.replace("\\]", "]");
            helper = helper.replace("\\{", "{");
            helper = helper.replace("\\}", "}");
            helper = helper.replace("\\-", "-");
            val = helper.replace("\\!", "!");
        }
        return val;
    }

}
