package com.lanreren.reader.common.implement.headingstrategy;

import java.util.Arrays;

/**
 *
 * Heading number or a position of a free standing text (not belonging to any heading)
 * can have multiple levels (up to 10) to allow deep hierarchies of text.
 * 
 * In case the header levels are missing
 * the keyword {@link #UNUSED} is used as an empty placeholder.
 *
 */
public final class HeadingNumber implements Comparable<HeadingNumber> {
	/**
	 * Heading formats.
	 */
	private static String sectionFormat = "§%s";
	/**
	 * Both formats are static and shared: setFormat changes every later toString. headingFormat
	 * takes the section first, so section 2 with text X prints "§2§X".
	 */
	private static String headingFormat = "§%d§%s";

	public static void setFormat(String sectionFormat_, String headingFormat_) {
		headingFormat = headingFormat_;
		sectionFormat = sectionFormat_;
	}

	public static int getMaxLen() {
		return 30;
	}

	/**
	 * Numbers of the individual heading levels, {@link #UNUSED} where not present.
	 */
	private int[] n;
	
	/**
	 * Unused numbers will have this value thus could be skipped in printouts or normal functions.
	 */
	public static final int UNUSED = -1;
	
	/**
	 * When we know the style (or numbering scheme) we can specify it.
	 */
	private HeadingNumbering numbering;

	/**
	 * In case we obtain heading, we may want to specify then section number.
	 * UNUSED means the section is not defined.
	 */
	private int headingSection;

	/**
	 * Empty heading
	 */
	public HeadingNumber() {
		// Every instance holds exactly 10 levels; getLevel and the copy constructor rely on that
		// length.
		n = new int[10];
		numbering = null;
		headingSection = UNUSED;
		clear();
	}

	/**
	 * Parse string to form the heading.
	 * 
	 * @param str
	 *            String to be parsed.
	 */
	public HeadingNumber(final String str) {
		n = new int[10];
		numbering = null;
		headingSection = UNUSED;
		clear();
		fromString(str);
	}

	public HeadingNumber(String[] colNames, String[] sectionNames, int[] sectionCols) {
		this();
		assert sectionNames.length == 10;
	}

	/**
	 * Copy constructor for heading.
	 * 
	 * @param second
	 *            HeadingNumber to copy from.
	 */
	public HeadingNumber(final HeadingNumber second) {
		n = new int[10];

		// The numbers are copied, so later changes to either object do not reach the other;
		// numbering is shared by reference.
		System.arraycopy(second.n, 0, n, 0, 10);
		numbering = second.numbering;
		headingSection = second.headingSection;
	}

	/**
	 * Parse string using the given numbering scheme.
	 */
	HeadingNumber(String name, a numb) {
		n = new int[10];
		headingSection = UNUSED;

		numbering = numb;
		clear();
		fromString(name);
	}

	/**
	 * Empty heading with the given numbering scheme.
	 */
	public HeadingNumber(HeadingNumbering numbering_) {
		n = new int[10];
		headingSection = UNUSED;
		numbering = numbering_;
		clear();
	}

	/**
	 * Empty string data.
	 */
	public final void clear() {
		// numbering is kept; only the numbers and the section are reset.
		Arrays.fill(n, UNUSED);
		headingSection = UNUSED;
		assert isEmpty();
	}

	/**
	 * Fill the found numbers to the array level
	 * 
	 * @param t text to parse
	 * @return false if the parsing failed and the number was cleared
	 */
	public final boolean fromString(final CharSequence t) {
		// A null scheme is replaced by the default here and in toString, follows, increment and
		// isOnNewHeadingSection before it is used.
		if (numbering == null) {
			numbering = a.a();
		}
		// parse writes directly into n and may leave partial values on failure, hence the clear.
		if (!numbering.parse(t, n)) {
				clear();
				return false;
		}
		return true;
	}

	@Override
	public final int compareTo(final HeadingNumber other)  {
		// The section decides first. Within it, UNUSED (-1) sorts below every number, so 1 orders
		// before 1.1 because -1 < 1 at level 1.
		if (this.headingSection != other.headingSection) {
			return this.headingSection - other.headingSection;
		}
		for (int i = 0; i < n.length; i++) {
			if (n[i] != other.n[i]) {
				return n[i] - other.n[i];
			}
		}
		return 0;
	}

	/**
	 * numbering is ignored here and in hashCode, so equal values in different schemes are equal.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HeadingNumber second = (HeadingNumber) obj;
		if (!Arrays.equals(n, second.n)) {
			return false;
		}
		if (this.headingSection != second.headingSection) {
			return false;
		}

		return true;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(n);
		result = prime * result + this.headingSection;
		return result;
	}

	@Override
	public final String toString() {
		if (numbering == null) {
			numbering = a.a();
		}

		String res = numbering.toString(n);
		if (res.isEmpty()) {
			res = "-";
		}
		// A section of 0 or more selects headingFormat and UNUSED selects sectionFormat; an empty
		// numbering text prints as "-".
		return (headingSection >= 0) ?
				String.format(headingFormat, headingSection, res) :
					String.format(sectionFormat, res);
	}

	/**
	 * Determine whether the HeadingNumber contents signifies the heading has to follow
	 * given heading number.
	 * 
	 * @param that Heading which we compare. If this heading follows the other one, then we return true.
	 * @param adjacent Whether the heading must have no deeper levels than the increased one.
	 * @return This heading follows the other one
	 */
	public final boolean follows(final HeadingNumber that, final boolean adjacent) {
		// The first differing level decides. 2 follows 1, and 1.1 follows 1 when 1 is the start
		// number of level 1. With adjacent set, 2.1 does not follow 1 but 2 does; identical
		// numbers never follow each other.
		if (numbering == null) {
			numbering = a.a();
		}
		for (int i = 0; i < n.length; i++) {
			// We have found this number, next one.
			if (n[i] != that.n[i]) {
				// A new level has to start with the starting number
				if (that.n[i] == UNUSED) {
					if (n[i] == numbering.getStartNumbering(i)) {
						return true;
					}
					return false;
				} else if (n[i] == that.n[i] + 1) {
					// The bound check covers the last level, which has no deeper slot.
					if (adjacent && i + 1 < n.length && n[i + 1] != UNUSED) {
						return false;
					}
					return true;
				} else {
					// It is not a list or its next item.
					return false;
				}
			}
		}
		return false;
	}

	public final void increment(int len) {
		if (numbering == null) {
			numbering = a.a();
		}
		// len must be 0 to 9. At len 1, 1.2 becomes 1.3; at len 0 it becomes 2, with the deeper
		// levels reset to UNUSED.
		if (n[len] == UNUSED) {
			n[len] = numbering.getStartNumbering(len);
		} else {
			n[len]++;
		}
		// Fill missing upper levels of the hierarchy.
		for (int i = 0; i < len; i++) {
			if (n[i] == UNUSED) {
				n[i] = numbering.getStartNumbering(len);
			}
		}

		// Reset the lower levels of the hierarchy.
		for (int i = len + 1; i < n.length; i++) {
			n[i] = UNUSED;
		}
	}

	/**
	 * @return Numbering level > 0 or invalid (n[0] == UNUSED)
	 */
	public final int getLevel() {
		// Counts the leading used levels: 1.2 gives 2 and an empty number gives 0.
		for (int i = 0; i < 10; i++)	{
			if (n[i] == UNUSED) {
				return i;
			}
		}
		// Full depth reached
		return 10;
	}

	/*
	 * Theoretically, number array can be modified EXTERNALLY if access
	 * for writing is allowed.
	 */
	public final int[] getNumbers() {
		// This is the live array, so a write through it changes this heading; ChapterTitle hands
		// it to the strategy check.
		return n;
	}

	public final boolean isOnNewHeadingSection(final HeadingNumber fileHdng) {
		if (numbering == null) {
			numbering = a.a();
		}
		// 1 after 3 starts a new section, and so does 1 after 1.4, because the file heading there
		// is deeper than level 1.
		final boolean isSection = n[0] <= 1 && getLevel() == 1;
		final boolean isFileSection = fileHdng != null && fileHdng.n[0] == numbering.getStartNumbering(0) && fileHdng.getLevel() == 1;
		// This is a first level heading and the previous one was not a starting one
		if (isSection && !isFileSection) {
			if (fileHdng == null || n[0] < fileHdng.n[0] || n[0] == fileHdng.n[0] && fileHdng.getLevel() > 1) {
				return true;
			}
		// Both are first level starting headings
		} else if (isSection && isFileSection) {
			if (n[0] == numbering.getStartNumbering(0)) {
				return true;
			}
		}
		return false;
	}

	public final void setHeadingSection(final int sectionOnHeading) {
		headingSection = sectionOnHeading;
	}

	public final int getHeadingSection() {
		return headingSection;
	}

	/**
	 * @return true if no number is set
	 */
	public final boolean isEmpty() {
		return n[0] == UNUSED;
	}

	final void setNumbering(a numbering_) {
		numbering = numbering_;
	}
}
