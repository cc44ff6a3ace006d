package com.lanreren.compute;

import com.lanreren.app.ReqProject;
import com.lanreren.app.StandardProperties;
import com.lanreren.core.messages.Messages;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.data.outapi.StringExt;
import com.lanreren.util.gui.ProgressManager;
import com.lanreren.util.project.Project;
import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.RegExString;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Trims a requirement's text and custom text tags on both ends using regular
 * expression patterns configured in project options. String parts that match
 * the left-trim pattern at the start of the text or the right-trim pattern at
 * the end of the text are removed. The filter is constructed once per project
 * (one pair of patterns, null if disabled or invalid) and applied to every
 * requirement.
 */
final class TrimFilter implements Step {

	/** Compiled pattern used to trim matching parts on the left. Null if disabled. */
	private Pattern leftPattern;
	/** Compiled pattern used to trim matching parts on the right. Null if disabled. */
	private Pattern rightPattern;

	/**
	 * Constructor. Reads the trim patterns from the project options and compiles
	 * them once for later filtering of the requirements.
	 *
	 * @param project The current requirement project.
	 * @param progress Maintains project progress over time.
	 */
	TrimFilter(final ReqProject project, final ProgressManager progress) {
		// The project must be a Project instance; any other implementation fails this cast.
		final PropertyContainer ppc = ((Project) project).getPropertyContainer();
		RegExString r = ppc.getRegEx(StandardProperties.optionTrimLeft);
		// An invalid expression leaves that side's pattern null and only adds a warning.
		try {
			// The "^(...)*" wrapper removes any number of repeated leading matches. With the
			// expression "-", the text "--x" starts at index 2.
			if (!r.isBlank())
				leftPattern = Pattern.compile(String.format("^(%s)*",r.expression()));
		} catch (PatternSyntaxException exp) {
			progress.note(String.format(Messages.lookup("WARNING.TrimLeftIgnored"),
					StandardProperties.optionTrimLeft.getName(), r.expression()),
					Color.ORANGE);
		}
		r = ppc.getRegEx(StandardProperties.optionTrimRight);
		try {
			// The right pattern removes a single trailing match, starting where the earliest match
			// that reaches the end begins.
			if (!r.isBlank())
				rightPattern = Pattern.compile(String.format("(%s)$",r.expression()));
		} catch (PatternSyntaxException exp) {
			progress.note(String.format(Messages.lookup("WARNING.TrimRightIgnored"),
					StandardProperties.optionTrimRight.getName(), r.expression()),
					Color.ORANGE);
		}
	}

	/**
	 * Computes the index range of a chunk of text after removal of the parts that
	 * match the trim patterns.<br>
	 * The text may be a String or a StringExt. A two element array containing the
	 * first and the one past last index of the trimmed part is returned, or null if
	 * nothing must be trimmed.
	 *
	 * @param s The string to trim.
	 * @return The resulting index range, or null if the string must not be
	 *         modified.
	 */
	private int[] trimRange(final CharSequence s) {
		// Null or empty text is reported as unchanged.
		if (s == null || s.length() == 0)
			return null;
		int first = 0;
		if (leftPattern != null) {
			final Matcher ml = leftPattern.matcher(s);
			if (ml.find())
				first = ml.end();
		}
		int lastOne = s.length();
		if (rightPattern != null) {
			final Matcher mr = rightPattern.matcher(s);
			if (mr.find())
				lastOne = mr.start();
		}
		// do not truncate images
		if (s instanceof StringExt) {
			// When hasImage(-1) is true, nothing is trimmed on the left. Otherwise the left cut
			// stops at the first image.
			if (!((StringExt) s).hasImage(-1)) {
				for (int i = 0; i < first; i++)
					if (((StringExt) s).hasImage(i)) {
						first = i;
						break;
					}
			} else
				first = 0;
			// Moves the right cut back so that the last image inside the trimmed tail is kept.
			for (int i = s.length(); i > lastOne; i--)
				if (((StringExt) s).hasImage(i - 1)) {
					lastOne = i;
					break;
				}
		}
		// Overlapping cuts collapse to an empty range at first.
		if (first > lastOne)
			lastOne = first;
		// Null tells apply to leave the value untouched.
		if (first == 0 && lastOne == s.length())
			return null;
		return new int[] { first, lastOne };
	}

	/**
	 * Apply the current step to one requirement.
	 *
	 * @param mutableText The requirement on which trimming will be applied.
	 */
	@Override
	public final void apply(final RequirementMutable mutableText) {
		final String title = mutableText.getTitle();
		int[] range = trimRange(title);
		if (range != null)
			mutableText.setTitle(title.substring(range[0], range[1]));
		range = trimRange(mutableText.getComplexText());
		// The complex text is rebuilt as a new StringExt holding only the kept range.
		if (range != null)
			mutableText.setComplexText(
					OutFactory.getInstance().createStringExt().append(mutableText.getComplexText(), range[0], range[1]));
		String value;
		for (final String tag : mutableText.getTags()) {
			range = trimRange(value = mutableText.getTagByID(tag));
			if (range != null)
				mutableText.setStatementTag(tag, value.substring(range[0], range[1]));
		}
	}
}
