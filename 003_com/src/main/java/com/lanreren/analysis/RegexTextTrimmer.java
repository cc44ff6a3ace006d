package com.lanreren.analysis;

import com.lanreren.app.ProjectProperties;
import com.lanreren.app.ReqProject;
import com.lanreren.app.i18n.I18N;
import com.lanreren.data.outapi.RequirementMutable;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.DocSliceStoreBuilder;
import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.util.gui.ProgressManager;
import com.lanreren.util.project.Project;
import com.lanreren.util.project.PropertyContainer;
import com.lanreren.util.project.RegExString;

import java.awt.Color;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.jspecify.annotations.Nullable;

final class RegexTextTrimmer implements RequirementMutator {

	private Pattern leftTrimPattern, rightTrimPattern;

	/**
	 * A blank expression leaves its pattern null. An invalid one only disables that side, with an
	 * orange warning.
	 */
	RegexTextTrimmer(ReqProject project, ProgressManager progressManager) {
		PropertyContainer properties = ((Project) project).getPropertyContainer();
		RegExString expression = properties.getRegEx(ProjectProperties.OPTION_TRIM_LEFT);
		try {
			if (!expression.isBlank()) {
				// Anchored and repeated zero or more times, so it always matches at the start,
				// possibly empty. For "\s" on "  abc", end() is 2.
				leftTrimPattern = Pattern.compile(String.format("^(%s)*", expression.expression()));
			}
		} catch (PatternSyntaxException pe) {
			progressManager.note(String.format(I18N.console("WARNING.TrimLeftIgnored"),
					ProjectProperties.OPTION_TRIM_LEFT.getName(), expression.expression()), Color.ORANGE);
		}
		expression = properties.getRegEx(ProjectProperties.OPTION_TRIM_RIGHT);
		try {
			if (!expression.isBlank()) {
				// Needs at least one repetition reaching the end. find returns the leftmost start
				// of that run.
				rightTrimPattern = Pattern.compile(String.format("(%s)+$", expression.expression()));
			}
		} catch (PatternSyntaxException pe) {
			progressManager.note(String.format(I18N.console("WARNING.TrimRightIgnored"),
					ProjectProperties.OPTION_TRIM_RIGHT.getName(), expression.expression()), Color.ORANGE);
		}
	}

	/**
	 * @param sequence the text to trim
	 * @return trimRange[0] = trim_left_pos, trimRange[1] = trim_right_pos, or
	 *         null if nothing has to be trimmed
	 */
	private int[] trimRange(@Nullable CharSequence sequence) {
		if (sequence == null || sequence.length() == 0) {
			// nothing to trim
			return null;
		}
		// Left trim expression
		int trim_left_pos = 0;
		Matcher matcher;
		if (leftTrimPattern != null && (matcher = leftTrimPattern.matcher(sequence)).find()) {
			trim_left_pos = matcher.end();
		}
		// Right trim expression
		int trim_right_pos = sequence.length();
		if (rightTrimPattern != null && (matcher = rightTrimPattern.matcher(sequence)).find()) {
			// The clamp keeps the range valid when both matches overlap; the result is then empty.
			trim_right_pos = Math.max(matcher.start(), trim_left_pos);
		}
		// Modification necessary?
		if (trim_left_pos == 0 && trim_right_pos == sequence.length())
			return null;
		return new int[] { trim_left_pos, trim_right_pos };
	}

	@Override
	public final void apply(RequirementMutable req) {
		int[] trim;
		// Title
		String original = req.getTitle();
		if ((trim = trimRange(original)) != null) {
			// at least one modification
			// set new title
			req.setTitle(original.substring(trim[0], trim[1]));
		}
		// Content
		try {
			DocSlice slice = req.getSlice();
			String original2 = DocSliceToText.of(slice);
			// Trim cuts are widened so that page images inside the trimmed margin are kept. If
			// widening restores the whole text, the slice is left unchanged.
			BREAKRESULT: {
				if ((trim = trimRange(original2)) != null) {
					// left side of slice
					int side_trim_left = trim[0];
					int side_trim_right = trim[1];
					// check scanned pages at the border of a text
					// + - 0 1 2 3 4 5 - +
					// | . . . T T . x x |
					// | . . P T T x x x |
					// + - 1 2 3 4 5 6 - +
					// - check left border
					_CHECK_BORDER: {
						// page index of left side slices
						for (int i = 0; i < side_trim_left; i++) {
							// does a page start at this slice?
							if (slice.getImageAt(i) != null) {
								// The first image position before the left cut becomes the new
								// cut, keeping that page and everything after it.
								side_trim_left = i;
								break _CHECK_BORDER;
							}
						}
					} // _CHECK_BORDER:
					_CHECK_BORDER: {
						// - slices on the right side of the text
						for (int i = original2.length(); i > side_trim_right; i--) {
							if (slice.getImageAt(i - 1) != null) {
								// An image at i-1 keeps everything up to i.
								side_trim_right = i;
								break _CHECK_BORDER;
							}
						}
					} // _CHECK_BORDER:
					TERMCHECK: {
						if (side_trim_left == 0 && side_trim_right == original2.length()) {
							// no further modifications necessary
							trim = null;
							break BREAKRESULT;
						}
					}
					trim = new int[] { side_trim_left, side_trim_right };
				} else
					trim = null;
			} // BREAKRESULT:
			if (trim != null) {
				// slice modification
				// Process modifications
				req.setSlice(DocSliceStoreBuilder.create().addSlice(slice, trim[0], trim[1]).toSlice());
			}
		} catch (IOException e) {
			// I/O failures while reading the slice surface as unchecked exceptions.
			throw new IllegalStateException(e);
		}
		// StatementList
		for (String tag : req.getTags()) {
			// original statement
			original = req.getTagByID(tag);
			// Only tags whose text actually changes are rewritten.
			if ((trim = trimRange(original)) != null) {
				// Set only modified tags!
				req.setStatementTag(tag, original.substring(trim[0], trim[1]));
			}
		}
	}

}
