package com.lanreren.util.regex;

import java.util.regex.PatternSyntaxException;

import com.lanreren.core.coverage.Messages;

import org.apache.commons.lang.StringUtils;

public class MatcherFactory {

	private static String lastError;

	/**
	 * Turns a wildcard pattern into a regex: * becomes .*, ? becomes .{1}, and the escaped forms
	 * \* and \? stay literal. E.g. "a\*b*" gives "a\*b.*". Other regex characters are not escaped.
	 */
	public static String escapeWildcards(String s) {
		// Regex that should never occur in given string s in order to create an regex
		// which represents the wildcard patterns found in s
		String rgx = "YOUWILLNEVERGETTHIS";

		// Loop until a rgx value has been found, which does not occur in the given
		// string s
		String tmpRgx;
		int i = 0;
		// Picks a marker "YOUWILLNEVERGETTHIS" plus a number that does not occur in s.
		do {
			tmpRgx = rgx + i;
			i++;
		} while (s.indexOf(tmpRgx) >= 0);
		final String DUMMY = tmpRgx;

		// i carries on from the first loop, so this marker always differs from the first.
		do {
			tmpRgx = rgx + i;
			i++;
		} while (s.indexOf(tmpRgx) >= 0);
		final String QM = tmpRgx;

		// 1. replace wildcards by dummy and question mark by another one
		// 2. replace dummy by regex * and again question mark by its regex
		return s.replace("\\*", DUMMY).replace("\\?", QM)
				// * represents any a "multi-character wildcard"
				.replace("*", ".*")
				// ? represents a "single-character wildcard"
				.replace("?", ".{1}")
				// restore wildcards from dummy values
				.replace(DUMMY, "\\*").replace(QM, "\\?");
	}

	/**
	 * Creates a suitable PatternMatcher for the given pattern.
	 *
	 * @param pattern
	 *            the pattern which is to be matched.
	 * @param bRegex
	 *            flag representing whether regex should be used.
	 * @return suitable PatternMatcher, or <code>null</code> if the regex has a
	 *         syntax error (see {@link #getLastError()}).
	 */
	public static PatternMatcher create(String pattern, boolean bRegex) {
		try {
			// lastError is static, so it is shared by all callers and reset on every call.
			lastError = "";

			// Null or empty patterns yield a matcher whose pattern is null, i.e. a match-all.
			if (pattern == null || pattern.isEmpty()) {
				return new NullMatcher();
			}

			if (bRegex) {

				/*
				 * Discardable prefix optimization: if the pattern starts with at least two
				 * literal characters and has no alternation, the literal prefix (without the
				 * last literal character, which may belong to a quantifier) is split off and
				 * checked before the regex is evaluated.
				 */
				int sc_idx = RegexMatcher.indexOfSpecialChar(pattern);

				// At least two literal characters come first, e.g. "abc+d": the prefix is "ab" and
				// the regex is "c+d". The last literal stays in the regex because a following
				// quantifier applies to it. With '|' the alternation would span the prefix, so no
				// split is made.
				if (sc_idx >= 2 && !pattern.contains("|")) {
					String prefix = pattern.substring(0, sc_idx - 1);
					// The regex without the discardable prefix
					String rnew = pattern.substring(sc_idx - 1);

					// Create a matcher that checks this prefix first
					return new PrefixRegexMatcher(rnew, prefix);
				}
				// No regex special characters at all, so it is matched as plain text.
				if (sc_idx == -1) {
					// No special characters => this is a literal
					if (pattern.indexOf('\u00A0') < 0 && pattern.indexOf(' ') < 0)
						return new WordMatcher(pattern);
					return new LiteralMatcher(pattern);
				}

				// Compiling here may throw PatternSyntaxException, which is turned into lastError
				// below.
				return new RegexMatcher(pattern);

			}
			// The backslash counts as a wildcard character, so escaped patterns go to
			// WildcardMatcher.
			int wc_idx = WildcardMatcher.indexOfWildcard(pattern);

			// No special characters => this is a literal
			if (wc_idx < 0) {
				if (pattern.indexOf('\u00A0') < 0 && pattern.indexOf(' ') < 0)
					return new WordMatcher(pattern);
				return new LiteralMatcher(pattern);
			}

			return new WildcardMatcher(pattern);
		} catch (PatternSyntaxException ex) {
			// The pattern is shortened to 20 characters for the message.
			lastError = String.format(Messages.getString("DialogRegex.1"), StringUtils.abbreviate(pattern, 20),
					ex.getDescription());

			return null;
		}
	}

	/**
	 * Method providing access to the last error occured during creation of
	 * PatternMatchers.
	 *
	 * @return Content of lastError
	 */
	public static String getLastError() {
		return lastError;
	}

	/**
	 * Returns "" when match fully matches search, otherwise a message. The empty check must come
	 * before matchEntire, because the empty-pattern matcher throws.
	 */
	public static String validateMatch(String search, String match, boolean bRegex) {
		PatternMatcher matcher = create(search, bRegex);
		if (matcher == null)
			return lastError;
		if (search.isEmpty())
			return Messages.getString("DialogRegex.25");
		if (matcher.matchEntire(match)) {
			return "";
		}
		return String.format(Messages.getString("DialogRegex.24"), search);
	}

}
