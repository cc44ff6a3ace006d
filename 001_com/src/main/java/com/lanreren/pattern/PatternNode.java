package com.lanreren.pattern;

import com.lanreren.reader.common.api.ReaderText;

/**
 * Base class for matching patterns in the text being checked.
 *
 * Derived classes can assume that all input parameters are valid.
 *
 */
public abstract class PatternNode{

	/**
	 * Stop test object, null if not defined.
	 */
	protected StopTest stop;

	/**
	 * Match the pattern's representation to one or more characters in current text.
	 *
	 * @param text Reader with the input text.
	 * @param index First character in input text to check.
	 *
	 * @return Index after the matched characters, or -1 if the pattern did not match.
	 */
	public abstract int match(ReaderText text, int index);

	/**
	 * Return the first char in the token, or a placeholder char if it can't be determined.
	 */
	public abstract char firstChar();

	/**
	 * Set the stop test object.
	 * @param t Stop test object.
	 */
	public final void setStop(StopTest t){
		// Only the read patterns consult this. They call test at every position they examine,
		// including the starting index.
		stop=t;
	}

	/**
	 * @return true for patterns that may consume text, false otherwise.
	 */
	public abstract boolean consumesText();

}
