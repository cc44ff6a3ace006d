/*
 * Builds requirement markers and report header lines from a project's property settings. It also
 * reads and writes requirement and coverage tags, keyed by a Requirement2 title.
 * buildRequirementText makes the marker for one requirement. buildReportHeader and
 * buildSummaryLine make template lines from the project's marker, status and tag settings alone.
 * Every method is static, so the class holds no state of its own.
 */
package com.lanreren.core;

import static com.lanreren.core.ProjectProperties.BEGIN_COVER;
import static com.lanreren.core.ProjectProperties.BEGIN_STATEMENT;
import static com.lanreren.core.ProjectProperties.DELETED;
import static com.lanreren.core.ProjectProperties.END_COVER;
import static com.lanreren.core.ProjectProperties.END_STATEMENT;
import static com.lanreren.core.ProjectProperties.END_TEXT;
import static com.lanreren.core.ProjectProperties.LEAF;
import static com.lanreren.core.ProjectProperties.OPTION_ADVREGEXP;
import static com.lanreren.core.ProjectProperties.REQ_PREFIX;
import static com.lanreren.core.ProjectProperties.VERSION_COV_PREFIX;
import static com.lanreren.core.ProjectProperties.VERSION_COV_SUFFIX;
import static com.lanreren.core.ProjectProperties.VERSION_STAT_TAG;

import com.lanreren.persistence.Requirement2;
import com.lanreren.data.outapi.Coverage;
import com.lanreren.data.outapi.CoverageMutable;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.report.ReportMessages;
import com.lanreren.util.regex.MatcherFactory;

/**
 * Provided formatting operations to format Requirement Elements by a projects "settings."
 */
public class RequirementFormatter  {

	// -------------------------------------------------------------------
	//  Requirements
	// -------------------------------------------------------------------

	public static void setStatementTag(RequirementMutable requirement, Requirement2 reqTag, String value) {
		requirement.setStatementTag(reqTag.getTitle(), value);
	}

	/**
	 *  Build coverage string for tests to insert into Title.
	 *
	 * @param reqID Provides a way to override requirement ID
	 * @param requirement The statement to use (if needed)
	 * @param addCovTags If true, then include any Cover Tags that are set
	 * @return Non-null string
	 */
	public static String buildRequirementText(ReqProject project, String reqID, Requirement requirement, boolean addCovTags) {
		// A null reqID falls back to the requirement's own ID.
		if (reqID == null)
			reqID = requirement.getID();

		boolean advRegex = project.getBooleanProperty(OPTION_ADVREGEXP);
		String beginCover = project.getStringProperty(BEGIN_COVER);
		// Each cover marker goes through MatcherFactory with the advanced-regex option, and the
		// literal it reports is used in the text instead of the raw property value.
		beginCover = MatcherFactory.create(beginCover, advRegex).getLiteral();

		String endCover = project.getStringProperty(END_COVER);
		endCover = MatcherFactory.create(endCover, advRegex).getLiteral();

		StringBuilder sb = new StringBuilder(beginCover);
		sb.append(reqID);
		sb.append(endCover);

		// With a requirement, a space and the version follow, wrapped in the version prefix and
		// suffix. If the literal markers are "[" and "]", the ID is "R-1", the prefix is "v", the
		// version is "2" and the suffix is empty, the result is "[R-1] v2".
		if (requirement != null) {
			String verPrefix = project.getStringProperty(VERSION_COV_PREFIX);
			String verSuffix = project.getStringProperty(VERSION_COV_SUFFIX);
			String version = requirement.getVersionOrPrint();
			sb.append(' ').append(verPrefix).append(version).append(verSuffix);
		}

		// Each cover tag's summary is appended after a single space, in container order.
		if (addCovTags) {
			for (Requirement2 covTag : project.getCoverTags())
				sb.append(' ').append(covTag.getSummary());
		}

		return sb.toString();
	} // buildRequirementText

	public static String getRequirementTag(Requirement2 statTag, Requirement requirement) {
		return requirement.getTagByID(statTag.getTitle());
	}

	public static String getCoverageTag(Requirement2 increment, Coverage coverage) {
		assert increment != null;
		return coverage.getTagValue(increment.getTitle());
	}

	public static void setCoverageTag(CoverageMutable coverage, Requirement2 statCode, String tagValue) {
		// The value comes first and the tag title second in this call.
		coverage.setTagValue(tagValue, statCode.getTitle());
	}

	public static String buildReportHeader(ReqProject project) {
		StringBuilder sb = new StringBuilder();

		sb.append(project.getStringProperty(BEGIN_STATEMENT));
		sb.append(project.getStringProperty(REQ_PREFIX));
		sb.append(project.getStringProperty(END_STATEMENT));
		// The statement markers wrap the requirement prefix, and localized title and description
		// lines from ReportMessages follow.
		sb.append(' ').append(ReportMessages.lookup("ReportDataDispTitle")).append('\n');
		sb.append(ReportMessages.lookup("ReportDataDispText")).append('\n');

		// Each of these optional lines is added only when its property is non-empty.
		if (project.getStringProperty(END_TEXT).length() > 0)
			sb.append(project.getStringProperty(END_TEXT))
					.append('\n');

		if (project.getStringProperty(LEAF).length() > 0)
			sb.append(project.getStringProperty(LEAF))
					.append('\n');

		if (project.getStringProperty(DELETED).length() > 0)
			sb.append(project.getStringProperty(DELETED))
					.append('\n');

		// The version statistics tag is followed by a sample version, " 1.0".
		if (project.getStringProperty(VERSION_STAT_TAG).length() > 0)
			sb.append(project.getStringProperty(VERSION_STAT_TAG))
					.append(" 1.0\n");

		// Each statistic tag's summary then goes on a line of its own.
		for (Requirement2 statTag : project.getStatTags()) {
			sb.append(statTag.getSummary())
					.append('\n');
		}

		return sb.toString();
	} // buildReportHeader

	/** Build a title string */
	public static final String buildSummaryLine(ReqProject project) {
		// Unlike buildRequirementText, this uses the cover markers raw. With "[", "REQ", "]", "P",
		// "U", "N", "v" and an empty suffix, the line starts "[REQ] P|U|N v1.0".
		String XX = String.format("%s%s%s %s|%s|%s %s1.0%s",
				project.getStringProperty(BEGIN_COVER),
				project.getStringProperty(REQ_PREFIX),
				project.getStringProperty(END_COVER),
				project.getStringProperty(ProjectProperties.PARTIAL_COVER),
				project.getStringProperty(ProjectProperties.UNCOVERED),
				project.getStringProperty(ProjectProperties.NACOVERED),
				project.getStringProperty(ProjectProperties.VERSION_COV_PREFIX),
				project.getStringProperty(ProjectProperties.VERSION_COV_SUFFIX));

		StringBuilder sb = new StringBuilder(XX);

		// Cover tag summaries are appended after that, each preceded by a space.
		for (Requirement2 covTag : project.getCoverTags())
			sb.append(" ").append(covTag.getSummary());

		return sb.toString();

	} // buildSummaryLine

}
