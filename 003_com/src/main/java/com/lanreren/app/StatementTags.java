/*
 * Builds the tag definitions of a requirement project and reports them through a callback, and
 * seeds a project with default custom tags and filters. The two add...Tags methods each report a
 * fixed list of built-in markers read from project properties, then append the project's custom
 * tags when the CustomizeTags feature is allowed. The getOrCreate methods search the project's
 * custom statement tags by name and append a new tag only when none matches, flagging the project
 * as modified. addDefaultTags uses getOrCreatePriorityTag, appends the other defaults directly and
 * then resets the filters through addDefaultFilters.
 */
package com.lanreren.app;

import com.lanreren.app.license.LanrerenFeature;
import com.lanreren.app.serial.ProjectImpl;
import com.lanreren.app.serial.RequirementAttributeImpl;
import com.lanreren.app.serial.TextValue;
import com.lanreren.nlp.lang.PriorityEnum;
import com.lanreren.nlp.lang.ProbabilityEnum;
import com.lanreren.shared.RequirementAttribute;
import com.lanreren.shared.StandardAttributes;
import com.lanreren.util.helpers.RegexpHelper;
import com.lanreren.util.helpers.StringHelper;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.Project;
import com.lanreren.util.project.PropertyDefinition;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;

public final class StatementTags {
	/**
	 * How a tag's text is matched: literally, with wildcards or as a regular expression;
	 * getSyntaxMode picks the value.
	 */
	enum SyntaxMode {
		NONE,
		WILCARD,
		REGEX
	};

	/**
	 * 
	 * @return
	 * - NONE if attribute does not support wildcards/regexp
	 * - REGEX if attribute supports wildcards/regexp and project option is advanced regexp
	 * - WILCARD if attribute supports wildcards/regexp and project option is wildcards
	 */
	public static SyntaxMode getSyntaxMode(@NonNull PropertyDefinition pd, Project project) {
		// Membership in syntaxExpressions is checked first, so project is only read for listed
		// definitions and may be null for the others.
		if (!ProjectProperties.syntaxExpressions().contains(pd)) {
			return SyntaxMode.NONE;
		}
		else if (project.getBoolean(ProjectProperties.OPTION_ADVREGEXP)) {
			return SyntaxMode.REGEX;
		}
		else {
			return SyntaxMode.WILCARD;
		}
	}
	
	/**
	 * Receives one tag per call: defaultTag is the raw project value and definedTag the shown
	 * form; definedEnd and validArguments are null for built-in tags; customized marks
	 * project-defined tags; the two flags say which syntax the tag accepts.
	 */
	@FunctionalInterface
	public interface TagCallback {
		void acceptTag(String name, String description, RequirementAttribute.TYPE type,
				String defaultTag, String definedTag, String definedEnd,
				String[] validArguments, boolean customized, boolean allowWildcards, boolean allowRegex);
	}

	/**
	 * Reports the pre-defined statement tags of the project, then its custom statement tags when tag customization is
	 * allowed.
	 */
	public static void addStatementTags(ReqProject prj, TagCallback tc) {
		// Read once and passed to every reverseRegex call below, so all markers are converted
		// under the same option.
		final boolean isAdvRegex = prj.getBoolean(ProjectProperties.OPTION_ADVREGEXP);
		PropertyDefinition pdta = ProjectProperties.BEGIN_STATEMENT;
		// Built-in statement markers are reported in a fixed order, each with customized false and
		// both syntax flags taken from getSyntaxMode.
		tc.acceptTag(
				pdta.getName(), pdta.getDescription(), RequirementAttribute.TYPE.TEXT,
				prj.getString(pdta), RegexpHelper.reverseRegex(isAdvRegex, prj.getString(pdta)), null, null, false, getSyntaxMode(pdta, prj) == SyntaxMode.WILCARD,
				getSyntaxMode(pdta, prj) == SyntaxMode.REGEX);
		pdta = ProjectProperties.END_STATEMENT;
		tc.acceptTag(
				pdta.getName(), pdta.getDescription(), RequirementAttribute.TYPE.TEXT,
				prj.getString(pdta), RegexpHelper.reverseRegex(isAdvRegex, prj.getString(pdta)), null, null, false, getSyntaxMode(pdta, prj) == SyntaxMode.WILCARD,
				getSyntaxMode(pdta, prj) == SyntaxMode.REGEX);
		pdta = ProjectProperties.VERSION;
		// VERSION, LEAF and LINKED pass the raw property value as definedTag, while the other
		// built-ins pass it through reverseRegex.
		tc.acceptTag(pdta.getName(), pdta.getDescription(), RequirementAttribute.TYPE.TEXT, prj.getString(pdta),
				prj.getString(pdta), null, null, false,
				getSyntaxMode(pdta, prj) == SyntaxMode.WILCARD, getSyntaxMode(pdta, prj) == SyntaxMode.REGEX);
		pdta = ProjectProperties.END_TEXT;
		tc.acceptTag(
				pdta.getName(), pdta.getDescription(), RequirementAttribute.TYPE.YESNO,
				prj.getString(pdta), RegexpHelper.reverseRegex(isAdvRegex, prj.getString(pdta)), null, null, false, getSyntaxMode(pdta, prj) == SyntaxMode.WILCARD,
				getSyntaxMode(pdta, prj) == SyntaxMode.REGEX);
		pdta = ProjectProperties.LEAF;
		tc.acceptTag(pdta.getName(), pdta.getDescription(), RequirementAttribute.TYPE.YESNO, prj.getString(pdta),
				prj.getString(pdta), null, null, false, getSyntaxMode(pdta, prj) == SyntaxMode.WILCARD,
				getSyntaxMode(pdta, prj) == SyntaxMode.REGEX);
		pdta = ProjectProperties.DELETED;
		tc.acceptTag(
				pdta.getName(), pdta.getDescription(), RequirementAttribute.TYPE.YESNO,
				prj.getString(pdta), RegexpHelper.reverseRegex(isAdvRegex, prj.getString(pdta)), null, null, false, getSyntaxMode(pdta, prj) == SyntaxMode.WILCARD,
				getSyntaxMode(pdta, prj) == SyntaxMode.REGEX);
		pdta = ProjectProperties.LINKED;
		tc.acceptTag(pdta.getName(), pdta.getDescription(), RequirementAttribute.TYPE.TEXT, prj.getString(pdta),
				prj.getString(pdta), null, null, false,
				getSyntaxMode(pdta, prj) == SyntaxMode.WILCARD, getSyntaxMode(pdta, prj) == SyntaxMode.REGEX);

		if (LanrerenFeature.CustomizeTags.isAllowed()) {
			// Custom tags are reported with definedTag equal to their own tag and with wildcard
			// and regex support both off.
			for (RequirementAttribute fi : prj.customStatementTags()) {
				tc.acceptTag(
						fi.getName(), fi.getDesc(), fi.getType(), fi.getTag(),
						fi.getTag(), fi.getEnd(), fi.getValidArguments(), true, false, false);
			}
		}
	}

	/**
	 * Reports the pre-defined coverage tags of the project, then its custom coverage tags when tag customization is
	 * allowed.
	 */
	public static void addCoverageTags(ReqProject prj, TagCallback tc) {
		final boolean isAdvRegex = prj.getBoolean(ProjectProperties.OPTION_ADVREGEXP);
		PropertyDefinition pdta = ProjectProperties.BEGIN_COVER;
		// Coverage markers use literal descriptions and set the syntax flags straight from the
		// option: wildcards when advanced regex is off, regex when it is on, without consulting
		// getSyntaxMode.
		tc.acceptTag(
				pdta.getName(), "Marker that begins coverage", RequirementAttribute.TYPE.TEXT,
				prj.getString(pdta), RegexpHelper.reverseRegex(isAdvRegex, prj.getString(pdta)), null, null, false, !isAdvRegex, isAdvRegex);
		pdta = ProjectProperties.END_COVER;
		tc.acceptTag(
				pdta.getName(), "Marker that ends coverage", RequirementAttribute.TYPE.TEXT,
				prj.getString(pdta), RegexpHelper.reverseRegex(isAdvRegex, prj.getString(pdta)), null, null, false, !isAdvRegex, isAdvRegex);
		pdta = ProjectProperties.VERSION_COV_PREFIX;
		// The version prefix and suffix are reported raw, with wildcard and regex support both
		// off.
		tc.acceptTag(pdta.getName(), "Marker that begins a coverage version", RequirementAttribute.TYPE.TEXT,
				prj.getString(pdta), prj.getString(pdta), null, null, false, false, false);		pdta = ProjectProperties.VERSION_COV_SUFFIX;
		tc.acceptTag(pdta.getName(), "Marker that ends a coverage version", RequirementAttribute.TYPE.TEXT,
				prj.getString(pdta), prj.getString(pdta), null, null, false, false, false);
		pdta = ProjectProperties.NACOVERED;
		tc.acceptTag(
				pdta.getName(), "Coverage status N/A : the requirement is ignored", RequirementAttribute.TYPE.TEXT,
				prj.getString(pdta), RegexpHelper.reverseRegex(isAdvRegex, prj.getString(pdta)), null, null, false, !isAdvRegex, isAdvRegex);
		pdta = ProjectProperties.FRAGMENT_COVER;
		tc.acceptTag(
				pdta.getName(), "marker that ends a coverage to specify that the coverage applies only to a sub-part of the requirement",
				RequirementAttribute.TYPE.TEXT, prj.getString(pdta), RegexpHelper.reverseRegex(isAdvRegex, prj.getString(pdta)), null, null, false, !isAdvRegex, isAdvRegex);
		pdta = ProjectProperties.UNCOVERED;
		tc.acceptTag(
				pdta.getName(), "The coverage do not cover the requirement and is managed",
				RequirementAttribute.TYPE.TEXT, prj.getString(pdta), RegexpHelper.reverseRegex(isAdvRegex, prj.getString(pdta)), null, null, false, !isAdvRegex, isAdvRegex);

		if (LanrerenFeature.CustomizeTags.isAllowed()) {
			for (RequirementAttribute fi : prj.customCoverageTags()) {
				tc.acceptTag(
						fi.getName(), fi.getDesc(), fi.getType(), fi.getTag(),
						fi.getTag(), fi.getEnd(), fi.getValidArguments(), true, false, false);
			}
		}
	}

	/**
	 * Returns the first custom statement tag whose name equals the priority long name, creating
	 * and appending it if none exists.
	 */
	public static RequirementAttributeImpl getOrCreatePriorityTag(ReqProject prj) {
		final ObjectContainer<RequirementAttribute> tags = prj.customStatementTags();
		final String name = StandardAttributes.PRIORITY.longName();
		for (int i = 0; i < tags.size(); i++) {
			// The search assumes every element is a RequirementAttributeImpl; the cast throws
			// ClassCastException otherwise.
			RequirementAttributeImpl t = (RequirementAttributeImpl) tags.get(i);
			if (t.getName().equals(name)) {
				return t;
			}
		}
		RequirementAttributeImpl ai = new RequirementAttributeImpl();
		ai.setName(name);
		ai.setDesc(
				"Priority of the requirement (MoSCoW)."
						+ " Must is mandatory. Should is required and important."
						+ " Could is nice to have. Won't is nice to have fore the future.");
		ai.setTag("#Priority");
		ai.setEnd("");
		ai.setType(RequirementAttribute.TYPE.LIST);
		// The allowed values are the PriorityEnum constants' toString results joined by commas, so
		// three constants A, B, C give "A,B,C".
		ai.setValidArgumentsString(Stream.of(PriorityEnum.values()).map(pe -> pe.toString()).collect(Collectors.joining(",")));
		tags.add(ai);
		// The project is flagged as modified only on creation; finding an existing tag leaves it
		// untouched.
		prj.setModified(true);
		return ai;
	}

	/**
	 * Same lookup-or-create pattern as the priority tag, keyed on the IS_REQ_PROBABILITY long
	 * name, with ProbabilityEnum values as the list.
	 */
	public static RequirementAttributeImpl getOrCreateProbabilityTag(ReqProject prj) {
		final String name = StandardAttributes.IS_REQ_PROBABILITY.longName();
		final ObjectContainer<RequirementAttribute> tags = prj.customStatementTags();
		for (int i = 0; i < tags.size(); i++) {
			RequirementAttributeImpl t = (RequirementAttributeImpl) tags.get(i);
			if (t.getName().equals(name)) {
				return t;
			}
		}

		RequirementAttributeImpl ai = new RequirementAttributeImpl();
		ai.setName(name);
		ai.setDesc("Probability that this item is a requirement.");
		ai.setTag("#Probability");
		ai.setEnd("");
		ai.setType(RequirementAttribute.TYPE.LIST);
		ai.setValidArgumentsString(Stream.of(ProbabilityEnum.values()).map(pe -> pe.toString()).collect(Collectors.joining(",")));
		tags.add(ai);
		prj.setModified(true);
		return ai;
	}

	/**
	 * Generic lookup-or-create: a new tag is a TEXT tag whose marker is the name with a leading
	 * '#', so name "Owner" yields "#Owner", and no valid arguments are set.
	 */
	public static RequirementAttributeImpl getOrCreateTag(ReqProject prj, String name, String desc) {
		final ObjectContainer<RequirementAttribute> tags = prj.customStatementTags();
		for (int i = 0; i < tags.size(); i++) {
			RequirementAttributeImpl t = (RequirementAttributeImpl) tags.get(i);
			if (t.getName().equals(name)) {
				return t;
			}
		}

		RequirementAttributeImpl ai = new RequirementAttributeImpl();
		ai.setName(name);
		ai.setDesc(desc);
		ai.setTag("#" + name);
		ai.setEnd("");
		ai.setType(RequirementAttribute.TYPE.TEXT);
		tags.add(ai);
		prj.setModified(true);
		return ai;
	}

	/**
	 * Only the priority tag is created through a name check; the other tags are appended
	 * unconditionally, so each call adds another copy of each.
	 */
	public static void addDefaultTags(ProjectImpl prj) {
		// create the priority tag if not present
		getOrCreatePriorityTag(prj);

		// A single variable is reassigned per tag; each add happens before the next new instance,
		// so every list entry is a distinct object.
		RequirementAttributeImpl ai;
		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.URGENCY.longName());
		ai.setDesc(
				"Specifies how soon the requirement is needed so that resources and schedules"
						+ " can be adjusted to implement and deliver the requirement as soon as possible."
						);
		ai.setTag("#Urgency");
		// Tags without a setEnd call keep whatever end value RequirementAttributeImpl starts with.
		ai.setType(RequirementAttribute.TYPE.LIST);
		ai.setValidArgumentsString("High,Medium,Low");
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.PARENT.longName());
		ai.setDesc("Parent requirement ID.");
		ai.setTag("#Parent");
		ai.setType(RequirementAttribute.TYPE.TEXT);
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.RATIONALE.longName());
		ai.setDesc("An explanation of the reasoning behind a decision, statement of requirement, design approach etc. (source)");
		ai.setTag("#Rationale");
		ai.setEnd("");
		ai.setType(RequirementAttribute.TYPE.TEXT);
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.STATUS.longName());
		ai.setDesc("Requirement status.");
		ai.setTag("#Status");
		ai.setEnd("");
		ai.setType(RequirementAttribute.TYPE.LIST);
		ai.setValidArgumentsString("Drafted,Proposed,Approved,Implemented,Verified,Rejected,Deferred");
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.CATEGORY.longName());
		ai.setDesc("Types of requirements as per BABOK(R).");
		ai.setTag("#Category");
		ai.setEnd("");
		ai.setType(RequirementAttribute.TYPE.LIST);
		ai.setValidArgumentsString("Business,Stakeholder,Functionnal,Non-Functionnal,Transition");
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.AUTHOR.longName());
		ai.setDesc("Specifies who wrote the requirement or who is to be consulted if requirement is unclear (Author name or company name)");
		ai.setTag("#Author");
		ai.setEnd("");
		ai.setType(RequirementAttribute.TYPE.TEXT);
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.COMPLEXITY.longName());
		ai.setDesc("Specifies how difficult it is to implement the requirement.");
		ai.setTag("#Complexity");
		ai.setType(RequirementAttribute.TYPE.LIST);
		ai.setValidArgumentsString("High,Medium,Low");
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.RISK.longName());
		ai.setDesc("These are the severity levels of the uncertain events that may impact requirements.");
		ai.setTag("#Risk");
		ai.setType(RequirementAttribute.TYPE.LIST);
		ai.setValidArgumentsString("High,Medium,Low");
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.STABILITY.longName());
		ai.setDesc("Describes the maturity of the requirement, if the requirement may not change in the foreseeable future.");
		ai.setTag("#Stability");
		ai.setType(RequirementAttribute.TYPE.LIST);
		ai.setValidArgumentsString("Stable,Unstable");
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.DETAILS.longName());
		ai.setDesc("Information that helps understanding.");
		ai.setTag("#Details");
		// DETAILS is the only default tag with an explicit end marker "#", matching its
		// MULTILINE_TEXT type.
		ai.setEnd("#");
		ai.setType(RequirementAttribute.TYPE.MULTILINE_TEXT);
		prj.customStatementTags().add(ai);

		ai = new RequirementAttributeImpl();
		ai.setName(StandardAttributes.COMMENT.longName());
		ai.setDesc("Comment for the coverage");
		// The comment tag goes into the coverage tag list rather than the statement tag list.
		ai.setTag("#C");
		ai.setEnd("");
		ai.setType(RequirementAttribute.TYPE.TEXT);
		ai.setValidArgumentsString("");
		prj.customCoverageTags().add(ai);

		// Filters are reset after the tags are added, and the project is flagged as modified last,
		// covering both.
		addDefaultFilters(prj);
		prj.setModified(true);
	}

	/**
	 * Replaces the position, title and style-name filters with their defaults; the project's own
	 * modified flag is not set here.
	 */
	public static void addDefaultFilters(ReqProject prj) {
		// reset the filters to their defaults
		prj.getPositionFilters().clear();
		// The cleared position filters are flagged as modified, since nothing new is added to
		// them.
		prj.getPositionFilters().setModifiedState();

		prj.getTitleFilters().clear();
		// One title filter per table-of-contents delimiter, with the delimiter wrapped in '*' on
		// both sides, so a delimiter d gives "*d*".
		for (String delimiter : StringHelper.TOC_DELIMITER) {
			TextValue tv = new TextValue();
			tv.setValue("*" + delimiter + "*");
			prj.getTitleFilters().add(tv);
		}

		prj.getStyleNameFilters().clear();
		// The three style-name patterns are stored as written, one TextValue each, in this order.
		for (String filter : new @NonNull String[] {
				"toc ?",
				"TM?",
				"TM ?",
		}) {
			TextValue tv = new TextValue();
			tv.setValue(filter);
			prj.getStyleNameFilters().add(tv);
		}
	}

}
