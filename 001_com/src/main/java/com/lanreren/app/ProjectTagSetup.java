/*
 * Builds the tag configuration of a requirements project. getMatchMode combines a property's match
 * mode with the project's advanced-regexp option to give a MatchMode2. acceptStandardTags and
 * acceptCoverageTags pass each built-in tag to a TagAcceptor callback, one call per tag, with its
 * name, description, column type, current value, display default and match display flags. When the
 * CustomizeTags feature is available, they then pass the project's custom tags. The attribute
 * getters search the project's stat tags by label, add a new definition when none is found, and
 * flag the project as modified. addDefaultAttributes fills a project with standard statement
 * attributes, a coverage comment tag, and title and style-name filters.
 */
package com.lanreren.app;

import com.lanreren.core.feature.Feature;
import com.lanreren.project.file.ColumnType;
import com.lanreren.project.file.ProjectImpl;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.project.file.TextValue;
import com.lanreren.nlp.lang.PriorityEnum;
import com.lanreren.nlp.lang.ProbabilityEnum;
import com.lanreren.shared.StandardAttributes;
import com.lanreren.util.helpers.StringHelper;
import com.lanreren.util.matchers.GlobUtils;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.project.PropertyDefinition;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Helper class to configure the project
 *
 */
public final class ProjectTagSetup {

	/**
	 * Returns the matching mode for the tag.
	 * @param property the specified property  
	 * @param project  the project
	 * @return the matching mode
	 */
	public static MatchMode2 getMatchMode(PropertyDefinition property, ReqProject project) {

		// Only WILDCARD_OR_REGEX depends on the project option; for example, with optionAdvRegexp
		// true it gives REGEX and with false it gives WILCARD. WILCARD_ALWAYS gives WILCARD
		// whatever the option is set to, and every other mode gives NONE.
		if (StandardProperties.getMatchMode(property) == MatchMode.WILDCARD_OR_REGEX) {
			// Regular expression if advanced regexp is enabled
			if (project.getBoolean2(StandardProperties.optionAdvRegexp)) {
				return MatchMode2.REGEX;
			} else {
				return MatchMode2.WILCARD;
			}
		} else if (StandardProperties.getMatchMode(property) == MatchMode.WILCARD_ALWAYS) {
			return MatchMode2.WILCARD;
		} else {
			return MatchMode2.NONE;
		}
	}

	/**
	 * Acceptor for standard tags
	 * @param project the project
	 * @param tagAcceptor the tag acceptor
	 */
	public static void acceptStandardTags(ReqProject project, TagAcceptor tagAcceptor) {

		// The option is read once here, so every normalizeValue call below uses the same setting.
		boolean advRegexp = project.getBoolean2(StandardProperties.optionAdvRegexp);

		// Each call passes the stored value twice: raw as the value, and through normalizeValue as
		// the default. The reference and value list are null and editable is false. Both display
		// flags come from the same getMatchMode result, so at most one of them is true.
		PropertyDefinition p = StandardProperties.beginStatement;
		tagAcceptor.acceptTag(p.getName(), p.getDescription(), ColumnType.TEXT, project.getString2(p),
		        normalizeValue(advRegexp, project.getString2(p)), null, null, false,
		        getMatchMode(p, project) == MatchMode2.WILCARD,
		        getMatchMode(p, project) == MatchMode2.REGEX);

		p = StandardProperties.endStatement;
		tagAcceptor.acceptTag(p.getName(), p.getDescription(), ColumnType.TEXT, project.getString2(p),
		        normalizeValue(advRegexp, project.getString2(p)), null, null, false,
		        getMatchMode(p, project) == MatchMode2.WILCARD,
		        getMatchMode(p, project) == MatchMode2.REGEX);

		// The version tag passes its raw value as the default, with no normalization.
		p = StandardProperties.versionStatTag;
		tagAcceptor.acceptTag(p.getName(), p.getDescription(), ColumnType.TEXT, project.getString2(p),
		        project.getString2(p), null, null, false,
		        getMatchMode(p, project) == MatchMode2.WILCARD,
		        getMatchMode(p, project) == MatchMode2.REGEX);

		// Here normalizeValue is given false, so the glob normalization is used even when advanced
		// regexp is on.
		p = StandardProperties.endText;
		tagAcceptor.acceptTag(p.getName(), p.getDescription(), ColumnType.YESNO, project.getString2(p),
		        normalizeValue(false, project.getString2(p)), null, null, false,
		        getMatchMode(p, project) == MatchMode2.WILCARD,
		        getMatchMode(p, project) == MatchMode2.REGEX);

		// The leaf flag passes its raw value as the default, like the version and linked tags.
		p = StandardProperties.leaf;
		tagAcceptor.acceptTag(p.getName(), p.getDescription(), ColumnType.YESNO, project.getString2(p),
		        project.getString2(p), null, null, false,
		        getMatchMode(p, project) == MatchMode2.WILCARD,
		        getMatchMode(p, project) == MatchMode2.REGEX);

		// Same handling as endText: glob normalization regardless of the project option.
		p = StandardProperties.deleted;
		tagAcceptor.acceptTag(p.getName(), p.getDescription(), ColumnType.YESNO, project.getString2(p),
		        normalizeValue(false, project.getString2(p)), null, null, false,
		        getMatchMode(p, project) == MatchMode2.WILCARD,
		        getMatchMode(p, project) == MatchMode2.REGEX);

		p = StandardProperties.linkedTag;
		tagAcceptor.acceptTag(p.getName(), p.getDescription(), ColumnType.TEXT, project.getString2(p),
		        project.getString2(p), null, null, false,
		        getMatchMode(p, project) == MatchMode2.WILCARD,
		        getMatchMode(p, project) == MatchMode2.REGEX);

		// Add custom tags not refering to a standard tag
		if (Feature.CustomizeTags.isAvailable()) {
			// Custom tags use the definition's default value for both the value and the default.
			// The definition's name is the reference and its value list is passed as well. They
			// are the only editable tags, and neither wildcards nor regex are displayed for them.
			for (PropertyDefinition2 prop : project.getStatTags()) {
				tagAcceptor.acceptTag(prop.getLabel(), prop.getHint(), prop.getType(), prop.getDefaultValue(),
				        prop.getDefaultValue(), prop.getName(), prop.getValueList(), true, false, false);
			}
		}
	}

	/**
	 * Normalizes the given value depending on the advanced regexp option.
	 * Returns the value itself when no normalized form is found.
	 * @param advRegexp the advanced regexp option is enabled
	 * @param defaultValue the default value
	 * @return the appropriate default
	 */
	private static String normalizeValue(boolean advRegexp, String defaultValue) {

		String val;

		// With advanced regexp on, the value is looked up through findMatchingString; otherwise it
		// is passed to normalizeGlob.
		if (advRegexp) {
			val = GlobUtils.findMatchingString(defaultValue);
		} else {
			val = GlobUtils.normalizeGlob(defaultValue);
		}
		// A null result from either helper falls back to the input, so the caller always gets the
		// original value at least.
		if (val != null) {
			return val;
		} else {
			return defaultValue;
		}
	}

	/**
	 * Acceptor for coverage tags
	 * @param project the project
	 * @param tagAcceptor the tag acceptor
	 */
	public static void acceptCoverageTags(ReqProject project, TagAcceptor tagAcceptor) {

		// Unlike the standard tags, the coverage tags below take their display flags straight from
		// the option rather than from getMatchMode. For beginCover and endCover exactly one flag
		// is true: wildcards when the option is off, regex when it is on.
		boolean advRegexp = project.getBoolean2(StandardProperties.optionAdvRegexp);

		PropertyDefinition p = StandardProperties.beginCover;
		tagAcceptor.acceptTag(p.getName(), "Tag that begins coverage", ColumnType.TEXT, project.getString2(p), normalizeValue(
		        advRegexp, project.getString2(p)), null, null, false, !advRegexp, advRegexp);

		p = StandardProperties.endCover;
		tagAcceptor.acceptTag(p.getName(), "Tag that ends coverage", ColumnType.TEXT, project.getString2(p), normalizeValue(
		        advRegexp, project.getString2(p)), null, null, false, !advRegexp, advRegexp);

		// The version prefix and suffix are passed raw, with both display flags false.
		p = StandardProperties.versionCovPrefix;
		tagAcceptor.acceptTag(p.getName(), "Tag that begins a coverage version", ColumnType.TEXT, project.getString2(p),
		        project.getString2(p), null, null, false, false, false);

		p = StandardProperties.versionCovSuffix;
		tagAcceptor.acceptTag(p.getName(), "Tag that ends a coverage version", ColumnType.TEXT, project.getString2(p),
		        project.getString2(p), null, null, false, false, false);

		// The N/A, partial and uncovered markers always use glob normalization and always display
		// wildcards, never regex, whatever the project option is.
		p = StandardProperties.naCovered;
		tagAcceptor.acceptTag(p.getName(), "Coverage status N/A : the requirement is ignored", ColumnType.TEXT, project
		        .getString2(p), normalizeValue(false, project.getString2(p)), null, null, false, true, false);

		p = StandardProperties.partialCover;
		tagAcceptor
		        .acceptTag(p.getName(), "marker that ends a coverage to specify that the coverage applies only to a sub-part of the requirement",
		                ColumnType.TEXT, project.getString2(p), normalizeValue(false, project.getString2(p)), null, null, false, true, false);

		p = StandardProperties.uncovered;
		tagAcceptor.acceptTag(p.getName(), "The coverage do not cover the requirement and is managed", ColumnType.TEXT,
		        project.getString2(p), normalizeValue(false, project.getString2(p)), null, null, false, true, false);

		// Add custom tags not refering to a standard tag
		if (Feature.CustomizeTags.isAvailable()) {
			// Custom coverage tags are handled like the custom stat tags. This includes the
			// comment tag that addDefaultAttributes adds to the cover tags.
			for (PropertyDefinition2 prop : project.getCoverTags()) {
				tagAcceptor.acceptTag(prop.getLabel(), prop.getHint(), prop.getType(), prop.getDefaultValue(), prop.getDefaultValue(),
				        prop.getName(), prop.getValueList(), true, false, false);
			}
		}
	}

	/**
	 * Returns the priority attribute
	 * @param project the project
	 * @return the priority attribute
	 */
	public static PropertyDefinition2 getPriorityAttribute(ReqProject project) {
		// Returns the first stat tag whose label exactly equals the priority long name
		// (case-sensitive String.equals). The project changes only when no such tag exists.
		ObjectContainer attributes = project.getStatTags();

		String attrName = StandardAttributes.PRIORITY.longName();

		for (int index = 0;index < attributes.size();index++) {
			PropertyDefinition2 prop = (PropertyDefinition2) attributes.get(index);
			if (prop.getLabel().equals(attrName)) {
				return prop;
			}
		}

		// A new definition gets an empty reference name and the LIST column type.
		PropertyDefinition2 newTag = new PropertyDefinition2();
		newTag.setLabel(attrName);
		newTag.setHint("Priority of the requirement (MoSCoW). Must is mandatory. Should is required and important. Could is nice to have. Won't is nice to have fore the future.");
		newTag.setDefaultValue("#Priority");
		newTag.setName("");
		newTag.setType(ColumnType.LIST);
		// Allowed values are the toString of each PriorityEnum constant, in declaration order and
		// joined by commas. For example, three constants A, B and C give "A,B,C".
		newTag.setValues(Stream.of(PriorityEnum.values()).map(pe -> pe.toString()).collect(Collectors.joining(",")));
		// The definition is appended to the project's own container, so later lookups on the same
		// project find it and do not add a second one.
		attributes.add(newTag);

		// Set only on the creation path; a plain lookup leaves the modified flag untouched.
		project.setModified(true);

		return newTag;
	}

	/**
	 * Returns or creates the required requirement property 'Required Probabiltiy' 
	 * @param project the project
	 * @return the required property
	 */
	public static PropertyDefinition2 getProbabilityAttribute(ReqProject project) {
		// Same lookup-or-create sequence as getPriorityAttribute, keyed on the IS_REQ_PROBABILITY
		// long name, with values from ProbabilityEnum.
		String attrName = StandardAttributes.IS_REQ_PROBABILITY.longName();
		ObjectContainer attributes = project.getStatTags();

		for (int index = 0;index < attributes.size();index++) {
			PropertyDefinition2 prop = (PropertyDefinition2) attributes.get(index);
			if (prop.getLabel().equals(attrName)) {
				return prop;
			}
		}

		PropertyDefinition2 newTag = new PropertyDefinition2();
		newTag.setLabel(attrName);
		newTag.setHint("Probability that this item is a requirement.");
		newTag.setDefaultValue("#Probability");
		newTag.setName("");
		newTag.setType(ColumnType.LIST);
		newTag.setValues(Stream.of(ProbabilityEnum.values()).map(pe -> pe.toString()).collect(Collectors.joining(",")));
		attributes.add(newTag);

		project.setModified(true);

		return newTag;
	}

	/**
	 * Returns or creates the text attribute with the given label
	 * @param project the project
	 * @param label the attribute label
	 * @param hint the attribute hint
	 * @return the attribute
	 */
	public static PropertyDefinition2 getOrCreateAttribute(ReqProject project, String label, String hint) {
		// The label is both the lookup key and the new tag's label; matching is exact, so "Owner"
		// and "owner" are different attributes.
		String attrName = label;
		ObjectContainer attributes = project.getStatTags();

		for (int index = 0;index < attributes.size();index++) {
			PropertyDefinition2 prop = (PropertyDefinition2) attributes.get(index);
			if (prop.getLabel().equals(attrName)) {
				return prop;
			}
		}

		PropertyDefinition2 newTag = new PropertyDefinition2();
		newTag.setLabel(attrName);
		newTag.setHint(hint);
		// The default is the label prefixed with "#". For example, label "Owner" gives "#Owner".
		newTag.setDefaultValue("#" + label);
		newTag.setName("");
		// Created as plain TEXT with no value list, unlike the LIST-typed priority and probability
		// attributes.
		newTag.setType(ColumnType.TEXT);
		attributes.add(newTag);

		project.setModified(true);

		return newTag;
	}

	/**
	 * The project must be a ReqProject; the casts throw ClassCastException otherwise. Priority
	 * goes through getPriorityAttribute, so it is only added when missing. The other definitions
	 * are appended without any lookup, so each call adds another copy of them.
	 */
	public static void addDefaultAttributes(ProjectImpl project) {

		getPriorityAttribute((ReqProject) project);

		PropertyDefinition2 newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.URGENCY.longName());
		newTag.setHint("Specifies how soon the requirement is needed so that resources and schedules can be adjusted to implement and deliver the requirement as soon as possible.");
		newTag.setDefaultValue("#Urgency");
		newTag.setType(ColumnType.LIST);
		newTag.setValues("High,Medium,Low");
		((ReqProject) project).getStatTags().add(newTag);

		newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.PARENT.longName());
		newTag.setHint("Parent requirement ID.");
		newTag.setDefaultValue("#Parent");
		newTag.setType(ColumnType.TEXT);
		((ReqProject) project).getStatTags().add(newTag);

		newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.RATIONALE.longName());
		newTag.setHint("An explanation of the reasoning behind a decision, statement of requirement, design approach etc. (source)");
		newTag.setDefaultValue("#Rationale");
		newTag.setName("");
		newTag.setType(ColumnType.TEXT);
		((ReqProject) project).getStatTags().add(newTag);

		newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.STATUS.longName());
		newTag.setHint("Requirement status.");
		newTag.setDefaultValue("#Status");
		newTag.setName("");
		newTag.setType(ColumnType.LIST);
		newTag.setValues("Drafted,Proposed,Approved,Implemented,Verified,Rejected,Deferred");
		((ReqProject) project).getStatTags().add(newTag);

		newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.CATEGORY.longName());
		newTag.setHint("Types of requirements as per BABOK(R).");
		newTag.setDefaultValue("#Category");
		newTag.setName("");
		newTag.setType(ColumnType.LIST);
		newTag.setValues("Business,Stakeholder,Functionnal,Non-Functionnal,Transition");
		((ReqProject) project).getStatTags().add(newTag);

		newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.AUTHOR.longName());
		newTag.setHint("Specifies who wrote the requirement or who is to be consulted if requirement is unclear (Author name or company name)");
		newTag.setDefaultValue("#Author");
		newTag.setName("");
		newTag.setType(ColumnType.TEXT);
		((ReqProject) project).getStatTags().add(newTag);

		newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.COMPLEXITY.longName());
		newTag.setHint("Specifies how difficult it is to implement the requirement.");
		newTag.setDefaultValue("#Complexity");
		newTag.setType(ColumnType.LIST);
		newTag.setValues("High,Medium,Low");
		((ReqProject) project).getStatTags().add(newTag);

		newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.RISK.longName());
		newTag.setHint("These are the severity levels of the uncertain events that may impact requirements.");
		newTag.setDefaultValue("#Risk");
		newTag.setType(ColumnType.LIST);
		newTag.setValues("High,Medium,Low");
		((ReqProject) project).getStatTags().add(newTag);

		newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.STABILITY.longName());
		newTag.setHint("Describes the maturity of the requirement, if the requirement may not change in the foreseeable future.");
		newTag.setDefaultValue("#Stability");
		newTag.setType(ColumnType.LIST);
		newTag.setValues("Stable,Unstable");
		((ReqProject) project).getStatTags().add(newTag);

		newTag = new PropertyDefinition2();
		newTag.setLabel(StandardAttributes.DETAILS.longName());
		newTag.setHint("Information that helps understanding.");
		newTag.setDefaultValue("#Details");
		// Details is the only attribute here with the reference name "#" and the MULTILINE_TEXT
		// type.
		newTag.setName("#");
		newTag.setType(ColumnType.MULTILINE_TEXT);
		((ReqProject) project).getStatTags().add(newTag);

		// Comment for coverage
		newTag = new PropertyDefinition2();
		// This tag is added to the cover tags rather than the stat tags.
		newTag.setLabel(StandardAttributes.COMMENT.longName());
		newTag.setHint("Comment for the coverage");
		newTag.setDefaultValue("#C");
		newTag.setName("");
		newTag.setType(ColumnType.TEXT);
		newTag.setValues("");
		((ReqProject) project).getCoverTags().add(newTag);

		// TOC delimiter
		for (String tocreference : StringHelper.TOC_DELIMITER) {
			// Each TOC delimiter becomes one title filter with an asterisk on both sides. For
			// example, a delimiter X gives "*X*".
			TextValue tocFilter = new TextValue();
			tocFilter.setValue("*" + tocreference + "*");
			((ReqProject) project).getTitleFilters().add(tocFilter);
		}

		// Filtered TM Styles
		for (String tocFilterValue : new String[] { "toc ?", "TM?", "TM ?" }) {
			// These three patterns are added unchanged as style-name filters.
			TextValue tocFilter = new TextValue();
			tocFilter.setValue(tocFilterValue);
			((ReqProject) project).getStyleNameFilters().add(tocFilter);
		}

		((ReqProject) project).setModified(true);
	}
}
