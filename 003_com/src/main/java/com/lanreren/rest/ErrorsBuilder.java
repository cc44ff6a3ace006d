/*
 * Sorts the stored error exclusions of a set of requirement infos into active, excluded and
 * obsolete lists, checked against a computed output. It also marks the output's errors as excluded
 * while doing so. buildErrors first clears the excluded flag on every error, then has
 * applyExclusion re-mark the errors that match each info and set its obsolete flag. Errors still
 * returned by getErrors() become the active list, with duplicates removed.
 */
package com.lanreren.rest;

import com.lanreren.app.serial.RequirementInfo;
import com.lanreren.data.outapi.ControlError;
import com.lanreren.data.outapi.Output;
import com.lanreren.data.outapi.Requirement;
import com.lanreren.util.project.ObjectContainer;

import java.util.LinkedHashSet;

import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

@NullMarked
final class ErrorsBuilder {

	/**
	 * With no requirement infos, all three lists stay empty even when an output exists. With no
	 * output, every info goes to excluded and has no source fields, since no requirement can be
	 * looked up.
	 */
	static ErrorsInfo buildErrors(@Nullable Output output,
			@Nullable ObjectContainer<RequirementInfo> requirementInfos) {
		var result = new ErrorsInfo();
		if (requirementInfos == null) {

			return result;
		}
		if (output == null) {
			for (RequirementInfo requirementInfo : requirementInfos) {
				result.excluded.add(toErrorInfo(requirementInfo, null));
			}
			return result;
		}
		// Resets every error returned by getErrors(true) so that only the infos passed in this
		// call decide which errors stay excluded. The flags live on the output's error objects and
		// would otherwise carry over.
		for (var requirement : output.getFilteredRequirements(false)) {
			for (var error : requirement.getComputed().getErrors(true)) {
				error.setExcluded(false);
			}
		}
		for (RequirementInfo requirementInfo : requirementInfos) {
			Requirement requirement = output.getRequirementByID(requirementInfo.getRequirementId());
			// Must run before the isObsolete check, because applyExclusion is what sets the
			// obsolete flag.
			applyExclusion(output, requirementInfo);
			if (requirementInfo.getExclusion().isObsolete()) {
				result.obsolete.add(toErrorInfo(requirementInfo, requirement));
			} else {
				result.excluded.add(toErrorInfo(requirementInfo, requirement));
			}
		}
		// The key joins category, requirement ID and footprint. Two errors of one category on the
		// same requirement therefore give one active entry, and the first one wins because add
		// returns false for a repeat.
		var generatedKeys = new LinkedHashSet<String>();
		for (var requirement : output.getFilteredRequirements(false)) {
			for (var error : requirement.getComputed().getErrors()) {
				var key = RestKeys.joinLines(error.getRule().getCategory(), requirement.getID(),
						requirement.getComputed().getFootPrint());
				if (generatedKeys.add(key)) {
					result.active.add(toErrorInfo(error, requirement));
				}
			}
		}
		return result;
	}

	/**
	 * The info stays obsolete when the output is null, the requirement ID is unknown, the stored
	 * footprint differs from the computed one, or no error from getErrors(true) has its category.
	 * Otherwise every error of that category is flagged as excluded.
	 */
	static void applyExclusion(@Nullable Output output, RequirementInfo requirementInfo) {
		requirementInfo.getExclusion().setObsolete(true); // stays obsolete unless a matching error is found
		if (output == null) {
			return;
		}
		var requirement = output.getRequirementByID(requirementInfo.getRequirementId());
		if (requirement == null) {
			return;
		}
		if (!requirementInfo.getFootPrint().equals(requirement.getComputed().getFootPrint())) {
			return;
		}
		for (var error : requirement.getComputed().getErrors(true)) {
			if (requirementInfo.getCategory().equals(error.getRule().getCategory())) {
				error.setExcluded(true);
				requirementInfo.getExclusion().setObsolete(false);
			}
		}
	}

	private static ErrorInfo toErrorInfo(ControlError error, Requirement requirement) {
		var info = new ErrorInfo();
		info.category = error.getRule().getCategory();
		info.requirementId = requirement.getID();
		info.footPrint = requirement.getComputed().getFootPrint();
		info.message = error.getMessage();
		info.error = error.getRule().getError();
		info.workaround = error.getRule().getWorkaround();
		fillSource(info, requirement);
		return info;
	}

	/**
	 * A null requirement leaves sourceId, sourceName and sourceUri unset.
	 */
	private static ErrorInfo toErrorInfo(RequirementInfo requirementInfo, @Nullable Requirement requirement) {
		var info = new ErrorInfo();
		info.category = requirementInfo.getCategory();
		info.requirementId = requirementInfo.getRequirementId();
		info.footPrint = requirementInfo.getFootPrint();
		info.userName = requirementInfo.getUserName();
		info.date = requirementInfo.getDate();
		if (requirement != null) {
			fillSource(info, requirement);
		}
		return info;
	}

	/**
	 * A requirement without a req file leaves the source fields unset.
	 */
	private static void fillSource(ErrorInfo info, Requirement requirement) {
		var source = requirement.getReqFile();
		if (source == null) {
			return;
		}
		info.sourceId = source.getID3();
		info.sourceName = source.getName();
		info.sourceUri = source.toFile().toURI().toASCIIString();
	}

}
