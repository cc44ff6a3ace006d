package com.lanreren.compute;

import com.lanreren.core.messages.Messages;
import com.lanreren.project.file.ColumnType;
import com.lanreren.project.file.PropertyDefinition2;
import com.lanreren.data.outapi.RequirementMutable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Applies acceptable value filters on custom text tags.
 */
public final class TagListFilter implements Step {

	/** List of values that can be acceptable for properties of the type list. */
	private Map<String, Set<String>> allowedValues;
	/**
	 * Constructor.
	 *
	 * @param customTags Custom tag definitions of the current project.
	 */
	TagListFilter(final List<PropertyDefinition2> customTags) {
		allowedValues = new HashMap<>();
		for (int i = 0; i < customTags.size(); i++) {
			PropertyDefinition2 prop;
			// Only LIST tags get allowed values. A repeated label keeps the values of its last
			// definition.
			if ((prop = customTags.get(i)).getType().equals(ColumnType.LIST)) {
				List<String> l = Arrays.asList(prop.getValueList());
				allowedValues.put(prop.getLabel(), new HashSet<>(l));
			}
		}
	}

	/**
	 * Apply the current step to one requirement.
	 *
	 * @param s The requirement whose list tags are checked against their
	 *          acceptable values.
	 */
	@Override
	public final void apply(final RequirementMutable s) {
		String propValue;
		for (String tag : s.getTags()) {
			Set<String> l;
			// Tags without a list definition are left unchanged.
			if ((l = allowedValues.get(tag)) != null) {
				String origValue;
				// An empty value is accepted as is and never rewritten.
				if (!(origValue = propValue = s.getTagByID(tag)).isEmpty()) {
					String test = processEntry(propValue, l);
					// list problem: return error message to the tag and continue
					if (test == null) {
						// The invalid value is replaced by the formatted error text, which
						// includes the original value.
						s.setTagByID(tag, String.format(Messages.lookup("PropertyCustomTag.INVALID"), origValue));
						continue;
					} else if (!test.equals(propValue))
						propValue = test;
				} else
					propValue = "";
				// Writes only when normalisation changed the value, e.g. "A;B" becomes "A, B".
				if (!propValue.equals(origValue)) {
					s.setTagByID(tag, propValue);
				}
			}
		}
	}

	/**
	 * Splits a tag value into entries (separated by ',' or ';', otherwise by
	 * blanks where up to two consecutive words may form one entry) and checks each
	 * of them against the acceptable values.
	 *
	 * @param value   The non empty tag value.
	 * @param allowed The acceptable values.
	 * @return The accepted entries joined with ", ", or null if one entry is not
	 *         acceptable.
	 */
	private static String processEntry(final String value, final Set<String> allowed) {
		final StringBuilder result = new StringBuilder(32);
		final StringBuilder candidate = new StringBuilder(32);
		int maxWords = 2;
		String[] words;
		// Explicit separators take precedence. Each part is stripped of spaces and no-break spaces
		// and must match a whole entry.
		if ((words = StringUtils.split(value, ",;")).length > 1) {
			for (int i = 0; i < words.length; i++)
				words[i] = StringUtils.strip(words[i], " \u00a0");
			maxWords = 1;
		} else
			words = StringUtils.split(value, " \u00a0");
		// A value made only of blanks yields no words and an empty result, which clears the tag.
		int start = 0;
		while (start < words.length) {
			boolean found = false;
			int end = Math.min(start + maxWords, words.length);
			// try the longest group of words first
			while (end > start) {
				candidate.setLength(0);
				for (int i = start; i < end; i++) {
					if (i > start)
						candidate.append(' ');
					candidate.append(words[i]);
				}
				final String entry = candidate.toString();
				if (!allowed.contains(entry)) {
					end--;
					continue;
				}
				found = true;
				start = end;
				if (result.length() > 0)
					result.append(", ");
				result.append(entry);
				break;
			}
			// One unmatched position rejects the whole value.
			if (!found)
				return null;
		}
		return result.toString();
	}
}
