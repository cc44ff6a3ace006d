/*
 * Builds the project's tag and attribute definitions. The accept methods read each built-in
 * statement or coverage tag from the project properties and hand it to a TagAcceptor callback.
 * They then pass the project's custom tags, but only when the CustomizeTags feature is available.
 * Begin and end markers go through localizeValue, and the project's advanced regexp option also
 * sets the editable and regexonly flags reported with them. The getOrCreate methods look up an
 * attribute record by title among the statement tags and append one only if none matches.
 * addDefaultAttributes seeds a project with the standard attribute set, the coverage comment tag
 * and title and style-name filters.
 */
package com.lanreren.core;

import com.lanreren.licensing.ProductFeature;
import com.lanreren.persistence.Requirement2;
import com.lanreren.persistence.RequirementType;
import com.lanreren.persistence.StringRecord;
import com.lanreren.nlp.lang.PriorityEnum;
import com.lanreren.nlp.lang.ProbabilityEnum;
import com.lanreren.shared.StandardAttributes;
import com.lanreren.util.helpers.StringHelper;
import com.lanreren.util.project.ObjectContainer;
import com.lanreren.util.regex.RegexSolver;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * All members are static; callers use the class only through its static methods.
 */
public final class StandardTags {

	/**
	 * Pass the statement tags of the project, then its custom statement tags,
	 * to the acceptor
	 * 
	 * @param project
	 * @param acceptor
	 */
	public static void acceptPriorityTags(final ReqProject project,
			final TagAcceptor acceptor) {

		// Read once so both statement markers use the same mode. With advanced regexp on, values
		// are resolved as regular expressions and reported as regex-only and not editable. With it
		// off, wildcards are stripped and the tags are editable.
		boolean advRegex = project
				.getBooleanProperty(ProjectProperties.OPTION_ADVREGEXP);
		// Arguments follow TagAcceptor's order: key, note, type, name (raw property text), value
		// (converted text), id, expanded values, custom, editable, regexonly.
		acceptor.acceptTag(
				ProjectProperties.BEGIN_STATEMENT.getName(),
				ProjectProperties.BEGIN_STATEMENT.getDescription(),
				RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.BEGIN_STATEMENT),
				localizeValue(advRegex, project
						.getStringProperty(ProjectProperties.BEGIN_STATEMENT)),
				null, null, false, !advRegex, advRegex);

		acceptor.acceptTag(ProjectProperties.END_STATEMENT.getName(),
				ProjectProperties.END_STATEMENT.getDescription(),
				RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.END_STATEMENT),
				localizeValue(advRegex, project
						.getStringProperty(ProjectProperties.END_STATEMENT)),
				null, null, false, !advRegex, advRegex);
		// The version tag, like LEAF and LINKED_TAG below, passes its raw text as both name and
		// value and is neither editable nor regex-only.
		acceptor.acceptTag(ProjectProperties.VERSION_STAT_TAG.getName(),
				ProjectProperties.VERSION_STAT_TAG.getDescription(),
				RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.VERSION_STAT_TAG),
				project.getStringProperty(ProjectProperties.VERSION_STAT_TAG),
				null, null, false, false, false);
		// END_TEXT and DELETED always have wildcards stripped, whatever the regexp option, and are
		// reported editable; their type is YESNO rather than TEXT.
		acceptor.acceptTag(
				ProjectProperties.END_TEXT.getName(),
				ProjectProperties.END_TEXT.getDescription(),
				RequirementType.YESNO,
				project.getStringProperty(ProjectProperties.END_TEXT),
				localizeValue(false,
						project.getStringProperty(ProjectProperties.END_TEXT)),
				null, null, false, true, false);
		acceptor.acceptTag(
				ProjectProperties.LEAF.getName(),
				ProjectProperties.LEAF.getDescription(),
				RequirementType.YESNO,
				project.getStringProperty(ProjectProperties.LEAF),
				project.getStringProperty(ProjectProperties.LEAF), null, null,
				false, false, false);

		acceptor.acceptTag(
				ProjectProperties.DELETED.getName(),
				ProjectProperties.DELETED.getDescription(),
				RequirementType.YESNO,
				project.getStringProperty(ProjectProperties.DELETED),
				localizeValue(false,
						project.getStringProperty(ProjectProperties.DELETED)),
				null, null, false, true, false);
		acceptor.acceptTag(
				ProjectProperties.LINKED_TAG.getName(),
				ProjectProperties.LINKED_TAG.getDescription(),
				RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.LINKED_TAG),
				project.getStringProperty(ProjectProperties.LINKED_TAG), null,
				null, false, false, false);
		// Custom statement tags are reported only when the licensing feature is available. Each
		// passes its name as both name and value, plus its identifier and split list values, with
		// custom set to true and editable set to false.
		if (ProductFeature.CustomizeTags.isAvailable()) {
			for (Requirement2 req : project.getStatTags()) {
				acceptor.acceptTag(req.getTitle(), req.getNote(),
						req.getType(), req.getName(), req.getName(),
						req.getIdentifier(), req.splitValues(), true,
						false, false);
			}
		}
	}

	/**
	 * Convert a tag value according to the advanced regexp option; the value
	 * is returned unchanged when the conversion gives null
	 * 
	 * @param advRegex
	 * @param value
	 */
	private static String localizeValue(final boolean advRegex,
			final String value) {
		// If solveRegexp or stripWildcards returns null for a value, the caller still gets the
		// original text, so a failed conversion never replaces the tag text with null.
		String localizedValue;
		if (advRegex) {
			localizedValue = RegexSolver.solveRegexp(value);
		} else {
			localizedValue = RegexSolver.stripWildcards(value);
		}
		if (localizedValue != null) {
			return localizedValue;
		}
		return value;
	}

	/**
	 * Retrieve coverage tags from project
	 * 
	 * @param project
	 * @param acceptor
	 */
	public static void acceptCoverageTags(final ReqProject project,
			final TagAcceptor acceptor) {
		// Same mode switch as in acceptPriorityTags: it drives conversion and the editable and
		// regex-only flags of the begin and end coverage markers.
		boolean advRegex = project
				.getBooleanProperty(ProjectProperties.OPTION_ADVREGEXP);
		// Coverage tags get fixed note strings here, whereas statement tags take their notes from
		// the property descriptions.
		acceptor.acceptTag(ProjectProperties.BEGIN_COVER.getName(),
				"Tag that begins coverage", RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.BEGIN_COVER),
				localizeValue(advRegex,
						project.getStringProperty(ProjectProperties.BEGIN_COVER)),
				null, null, false, !advRegex, advRegex);
		acceptor.acceptTag(ProjectProperties.END_COVER.getName(),
				"Tag that ends coverage", RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.END_COVER),
				localizeValue(advRegex,
						project.getStringProperty(ProjectProperties.END_COVER)),
				null, null, false, !advRegex, advRegex);
		// Version prefix and suffix are passed raw and locked, like the version statement tag.
		acceptor.acceptTag(ProjectProperties.VERSION_COV_PREFIX.getName(),
				"Tag that begins a coverage version", RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.VERSION_COV_PREFIX),
				project.getStringProperty(ProjectProperties.VERSION_COV_PREFIX),
				null, null, false, false, false);
		acceptor.acceptTag(ProjectProperties.VERSION_COV_SUFFIX.getName(),
				"Tag that ends a coverage version", RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.VERSION_COV_SUFFIX),
				project.getStringProperty(ProjectProperties.VERSION_COV_SUFFIX),
				null, null, false, false, false);
		// The three coverage status markers (N/A, partial, uncovered) always have wildcards
		// stripped and are editable, whatever the regexp option.
		acceptor.acceptTag(ProjectProperties.NACOVERED.getName(),
				"Coverage status N/A : the requirement is ignored",
				RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.NACOVERED),
				localizeValue(false,
						project.getStringProperty(ProjectProperties.NACOVERED)),
				null, null, false, true, false);
		acceptor.acceptTag(ProjectProperties.PARTIAL_COVER.getName(),
				"marker that ends a coverage to indicate that it is not a full coverage",
				RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.PARTIAL_COVER),
				localizeValue(false,
						project.getStringProperty(ProjectProperties.PARTIAL_COVER)),
				null, null, false, true, false);

		acceptor.acceptTag(ProjectProperties.UNCOVERED.getName(),
				"The coverage do not cover the requirement and is managed",
				RequirementType.TEXT,
				project.getStringProperty(ProjectProperties.UNCOVERED),
				localizeValue(false,
						project.getStringProperty(ProjectProperties.UNCOVERED)),
				null, null, false, true, false);

		// Custom coverage tags mirror the custom statement tags above, but are drawn from the
		// project's cover tags.
		if (ProductFeature.CustomizeTags.isAvailable()) {
			for (Requirement2 req : project.getCoverTags()) {
				acceptor.acceptTag(req.getTitle(), req.getNote(),
						req.getType(), req.getName(), req.getName(),
						req.getIdentifier(), req.splitValues(), true,
						false, false);
			}
		}
	}

	/**
	 * Fetch requirement attribute to store priority value. If it does not exist
	 * create it.
	 * 
	 * @param project
	 */
	public static Requirement2 getOrCreatePriorityAttribute(
			final ReqProject project) {
		// Lookup and insertion both use the statement-tag container, so an attribute created here
		// is found by the next call instead of being added twice.
		ObjectContainer container = project.getStatTags();
		String attributeName = StandardAttributes.PRIORITY.longName();

		// Linear search by exact, case-sensitive title. Every element must be a Requirement2, or
		// the cast throws ClassCastException.
		for (int i = 0; i < container.size(); i++) {
			Requirement2 attr = (Requirement2) container.get(i);
			if (attr.getTitle().equals(attributeName)) {
				return attr;
			}
		}
		// Reached only when no title matched; the new record is a LIST attribute whose allowed
		// values come from PriorityEnum.
		Requirement2 attributePriority = new Requirement2();
		attributePriority.setTitle(attributeName);
		attributePriority
				.setNote("Priority of the requirement (MoSCoW). Must is mandatory. "
						+ "Should is required and important. "
						+ "Could is nice to have. Won't is nice to have fore the future.");
		attributePriority.setName("#Priority");
		attributePriority.setIdentifier("");
		attributePriority.setType(RequirementType.LIST);
		// Joins each constant's toString with commas and no spaces: constants A, B, C give
		// "A,B,C". Changing the enum affects only newly created attributes, since a found one is
		// returned unchanged.
		attributePriority.setValues(Stream.of(PriorityEnum.values())
				.map(pe -> pe.toString()).collect(Collectors.joining(",")));
		container.add(attributePriority);
		// The project is flagged as changed only on this creation path; the lookup path returns
		// without touching the modified state.
		project.setModified(true);
		return attributePriority;
	}

	/**
	 * Fetch (and create if required) the standard probability attribute
	 * 
	 * @param project
	 */
	public static Requirement2 getOrCreateProbabilityAttribute(
			final ReqProject project) {
		// Same find-or-create pattern as getOrCreatePriorityAttribute, keyed on the probability
		// attribute's long name.
		String attributeName = StandardAttributes.IS_REQ_PROBABILITY
				.longName();
		ObjectContainer container = project.getStatTags();
		for (int i = 0; i < container.size(); i++) {
			Requirement2 attr = (Requirement2) container.get(i);
			if (attr.getTitle().equals(attributeName)) {
				return attr;
			}
		}
		Requirement2 attributeProbability = new Requirement2();
		attributeProbability.setTitle(attributeName);
		attributeProbability
				.setNote("Probability that this item is a requirement.");
		attributeProbability.setName("#Probability");
		attributeProbability.setIdentifier("");
		attributeProbability.setType(RequirementType.LIST);
		// Allowed values are the ProbabilityEnum constants joined with commas.
		attributeProbability.setValues(Stream.of(ProbabilityEnum.values())
				.map(pe -> pe.toString()).collect(Collectors.joining(",")));

		container.add(attributeProbability);
		project.setModified(true);
		return attributeProbability;
	}

	/**
	 * Retrieve a text attribute from project (create it if necessary)
	 * 
	 * @param project
	 * @param attributeName
	 * @param requirement
	 *            note of the attribute when it is created
	 */
	public static Requirement2 getOrCreateTextAttribute(
			final ReqProject project, final String attributeName,
			final String requirement) {
		// Looks up by the caller's title. A match is returned as is, so the note argument is
		// applied only when the attribute is created.
		ObjectContainer container = project.getStatTags();
		for (int i = 0; i < container.size(); i++) {
			Requirement2 attr = (Requirement2) container.get(i);
			if (attr.getTitle().equals(attributeName)) {
				return attr;
			}
		}
		Requirement2 attributeText = new Requirement2();
		attributeText.setTitle(attributeName);
		attributeText.setNote(requirement);
		// The tag name is the title prefixed with "#": title "Owner" gives "#Owner", and any
		// spaces in the title stay in the tag.
		attributeText.setName("#" + attributeName);
		attributeText.setIdentifier("");
		attributeText.setType(RequirementType.TEXT);
		container.add(attributeText);
		project.setModified(true);
		return attributeText;
	}

	/**
	 * Add default attributes to the project
	 * 
	 * @param project
	 */
	public static void addDefaultAttributes(final ReqProject project) {

		// Only Priority uses the find-or-create path. Every other record below is appended
		// unconditionally, so a second call on the same project adds a second copy of each of them
		// and of the filters.
		getOrCreatePriorityAttribute(project);

		// Each attribute gets a title from StandardAttributes, a note, a "#"-prefixed tag name and
		// a type. LIST attributes also get comma-separated allowed values.
		Requirement2 attributeUrgency = new Requirement2();
		attributeUrgency.setTitle(StandardAttributes.URGENCY.longName());
		attributeUrgency
				.setNote("Specifies how soon the requirement is needed so that resources and "
						+ "schedules can be adjusted to implement and deliver the requirement as "
						+ "soon as possible.");
		attributeUrgency.setName("#Urgency");
		attributeUrgency.setType(RequirementType.LIST);
		attributeUrgency.setValues("High,Medium,Low");

		project.getStatTags().add(attributeUrgency);

		Requirement2 attributeParent = new Requirement2();
		attributeParent.setTitle(StandardAttributes.PARENT.longName());
		attributeParent.setNote("Parent requirement ID.");
		attributeParent.setName("#Parent");
		attributeParent.setType(RequirementType.TEXT);
		project.getStatTags().add(attributeParent);

		Requirement2 attributeRationale = new Requirement2();
		attributeRationale.setTitle(StandardAttributes.RATIONALE.longName());
		attributeRationale
				.setNote("An explanation of the reasoning behind a decision, statement of "
						+ "requirement, design approach etc. (source)");
		attributeRationale.setName("#Rationale");
		attributeRationale.setIdentifier("");
		attributeRationale.setType(RequirementType.TEXT);

		project.getStatTags().add(attributeRationale);

		Requirement2 attributeStatus = new Requirement2();
		attributeStatus.setTitle(StandardAttributes.STATUS.longName());
		attributeStatus.setNote("Requirement status.");
		attributeStatus.setName("#Status");
		attributeStatus.setIdentifier("");
		attributeStatus.setType(RequirementType.LIST);
		attributeStatus
				.setValues("Drafted,Proposed,Approved,Implemented,Verified,Rejected,Deferred");

		project.getStatTags().add(attributeStatus);

		Requirement2 attributeCategory = new Requirement2();
		attributeCategory.setTitle(StandardAttributes.CATEGORY.longName());
		attributeCategory.setNote("Types of requirements as per BABOK(R).");
		attributeCategory.setName("#Category");
		attributeCategory.setIdentifier("");
		attributeCategory.setType(RequirementType.LIST);
		attributeCategory
				.setValues("Business,Stakeholder,Functionnal,Non-Functionnal,Transition");

		project.getStatTags().add(attributeCategory);

		Requirement2 attributeAuthor = new Requirement2();
		attributeAuthor.setTitle(StandardAttributes.AUTHOR.longName());
		attributeAuthor
				.setNote("Specifies who wrote the requirement or who is to be consulted "
						+ "if requirement is unclear (Author name or company name)");
		attributeAuthor.setName("#Author");
		attributeAuthor.setIdentifier("");
		attributeAuthor.setType(RequirementType.TEXT);
		project.getStatTags().add(attributeAuthor);

		Requirement2 attributeComplexity = new Requirement2();
		attributeComplexity.setTitle(StandardAttributes.COMPLEXITY.longName());
		attributeComplexity
				.setNote("Specifies how difficult it is to implement the requirement.");
		attributeComplexity.setName("#Complexity");
		attributeComplexity.setType(RequirementType.LIST);
		attributeComplexity.setValues("High,Medium,Low");
		project.getStatTags().add(attributeComplexity);

		Requirement2 attributeRisk = new Requirement2();
		attributeRisk.setTitle(StandardAttributes.RISK.longName());
		attributeRisk
				.setNote("These are the severity levels of the uncertain events that may impact requirements.");
		attributeRisk.setName("#Risk");
		attributeRisk.setType(RequirementType.LIST);
		attributeRisk.setValues("High,Medium,Low");
		project.getStatTags().add(attributeRisk);

		Requirement2 attributeStability = new Requirement2();
		attributeStability.setTitle(StandardAttributes.STABILITY.longName());
		attributeStability
				.setNote("Describes the maturity of the requirement, if the requirement may not change in the foreseeable future.");
		attributeStability.setName("#Stability");
		attributeStability.setType(RequirementType.LIST);
		attributeStability.setValues("Stable,Unstable");
		project.getStatTags().add(attributeStability);

		Requirement2 attributeDetails = new Requirement2();
		attributeDetails.setTitle(StandardAttributes.DETAILS.longName());
		attributeDetails.setNote("Information that helps understanding.");
		attributeDetails.setName("#Details");
		// Details is the only record here given "#" as identifier, and the only MULTILINE_TEXT
		// one.
		attributeDetails.setIdentifier("#");
		attributeDetails.setType(RequirementType.MULTILINE_TEXT);

		project.getStatTags().add(attributeDetails);

		// This comment tag goes into the coverage tags rather than the statement tags.
		// acceptCoverageTags therefore reports it as a custom tag when CustomizeTags is available.
		Requirement2 particularTag = new Requirement2();
		particularTag.setTitle(StandardAttributes.COMMENT.longName());
		particularTag.setNote("Comment for the coverage");
		particularTag.setName("#C");
		particularTag.setIdentifier("");
		particularTag.setType(RequirementType.TEXT);
		particularTag.setValues("");

		project.getCoverTags().add(particularTag);

		// Each TOC delimiter is wrapped in asterisks to form a title filter: a delimiter "x" gives
		// "*x*".
		for (String helper : StringHelper.TOC_DELIMITER) {
			StringRecord filter = new StringRecord();
			filter.setValue("*" + helper + "*");
			project.getTitleFilters().add(filter);
		}

		// Three fixed style-name patterns are stored verbatim as style-name filters.
		for (String styleName : new String[] { "toc ?", "TM?", "TM ?" }) {
			StringRecord filter = new StringRecord();
			filter.setValue(styleName);
			project.getStyleNameFilters().add(filter);
		}

		// Set once at the end, after all records and filters have been added.
		project.setModified(true);
	}

}
