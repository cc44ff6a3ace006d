/*
 * Normalizes custom tag values against allowed option lists. Each value of a LIST-typed tag is
 * split into options and matched against the allowed set, then rewritten as a list joined with ",
 * ", or replaced by a localized invalid marker if any part fails to match. Tags without a list
 * definition, and empty values, are left as they are.
 */
package com.lanreren.analysis;

import com.lanreren.app.i18n.I18N;
import com.lanreren.app.serial.CustomTagDefinition;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.shared.RequirementAttribute;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class TagListValidator implements RequirementMutator {

	/**
	 * Allowed options per tag name, built only for LIST-typed columns; matching uses exact,
	 * case-sensitive set lookup.
	 */
	private Map<String, Set<String>> tagAllowedValues = new HashMap<>();

	TagListValidator(@NonNull List<@NonNull CustomTagDefinition> columns) {
		for (int i = 0; i < columns.size(); i++) {
			@Nullable CustomTagDefinition column;
			if ((column = columns.get(i)).getType().equals(RequirementAttribute.TYPE.LIST)) {
				List<String> options = Arrays.asList(column.getValidArguments());
				tagAllowedValues.put(column.getName(), new HashSet<>(options));
			}
		}
	}

	@Override
	public final void apply(RequirementMutable req) {
		for (String name : req.getTags()) {
			Set<String> private_list;
			if ((private_list = tagAllowedValues.get(name)) != null) {
				String original,
						original2;
				original2 = original = req.getTagByID(name);
				// Works as an if: the body always ends in break, so an empty value skips
				// validation and a non-empty one is checked once.
				while (Objects.requireNonNull(original).length() != 0) {
					// validate list
					Objects.requireNonNull(private_list);
					String simple_value = null;
					StringBuilder current = new StringBuilder(32),
							result = new StringBuilder(32);
					// split the value into words or list entries
					String[] values;
					int window_size;
					// With more than one comma- or semicolon-separated entry, each entry must
					// match an option whole after stripping spaces and no-break spaces; otherwise
					// the value is split into words and options of one or two words are tried.
					if ((values = StringUtils.split(original, ",;")).length > 1) {
						// separated by comma or semicolon
						for (int i = 0; i < values.length; i++) {
							values[i] = StringUtils.strip(values[i], " \u00a0");
						}
						window_size = 1;
					} else {
						values = StringUtils.split(original, " \u00a0");
						window_size = 2;
					}
					BREAKRESULT: {
						int i = 0;
						while (i < values.length) {
							boolean value_found = false;
							// Greedy match: the widest window is tried first and then shrunk by
							// one word. Example: with options {High, Very High, Low}, the value
							// "Very High Low" matches "Very High" and then "Low", giving "Very
							// High, Low"; an option of three or more words can never match in word
							// mode.
							int window_index = Math.min(i + window_size, values.length);
							while (window_index > i) {
								current.setLength(0);
								for (int j = i; j < window_index; j++) {
									if (j > i) {
										current.append(' ');
									}
									current.append(values[j]);
								}
								String candidate;
								if (!private_list.contains(candidate = current.toString())) {
									window_index--; // move right border
									continue;
								}
								// candidate has been found
								if (result.length() > 0)
									result.append(", ");
								result.append(candidate);
								// next window start
								i = window_index;
								value_found = true;
								// skip remaining smaller windows
								break;
							}
							if (!value_found) {
								// no matching list option found
								simple_value = null;
								// One unmatched piece invalidates the whole value, e.g. "High
								// Medium" when Medium is not an option.
								break BREAKRESULT;
							}
						}
						simple_value = result.toString();
					} // BREAKRESULT:
					if (simple_value == null) {
						// Unable to validate the list
						req.setTagByID(name,
								Objects.requireNonNull(String.format(I18N.of("PropertyCustomTag.INVALID"), original2)));
					} else if (!simple_value.equals(original)) {
						// A modification has occurred
						req.setTagByID(name, simple_value);
					}
					break;
				}
			}
		}
	}

}
