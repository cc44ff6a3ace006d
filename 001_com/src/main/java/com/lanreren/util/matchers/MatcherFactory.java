package com.lanreren.util.matchers;

import com.lanreren.core.messages.Messages;

import java.util.Optional;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;

/**
 * Creates matchers from string expressions.
 *
 */
public final class MatcherFactory {

	/**
	 * This is static and shared by all callers; each createMatcher call overwrites it.
	 */
	private static String lastError;

	/**
	 * Creates and returns a Matcher for the given search expression. When the search expression metacharacters
	 * are recognized an optimized matcher is returned for better performance.<br>
	 * In case of syntax errors an empty Optional is returned and the error message is available
	 * from {@link #getLastError()}. For a null or empty expression the null matcher is returned.
	 */
	final public static Optional<AbstractMatcher> createMatcher( String pattern, boolean regex ) {
		try {
			// Create appropriate matcher
			lastError = "";
			// Empty patterns map to the null matcher, as the AbstractMatcher constructor requires.
			if (pattern==null ||  pattern.isEmpty())				// Avoid creating of Patterns with empty strings.
				return Optional.of(new EmptyMatcher());
			if (regex) {											// regular expression
				int posPlus = RegexMatcher.indexOfRegexMeta(pattern);
				// The character before the first metacharacter may be quantified, so it moves to
				// the tail: "abc+d" (posPlus 3) gives head "ab" and tail "c+d". posPlus 1 would
				// leave an empty head, and '|' would apply to the head too, so both cases go to
				// RegexMatcher.
				if (posPlus>=2 && !pattern.contains("|")) { 			// literal prefix of at least one character
					String head = pattern.substring(0, posPlus-1);
					String tail = pattern.substring(posPlus-1);
					return Optional.of(new PrefixRegexMatcher(tail, head));
				}
				else if (posPlus==-1)
					if (pattern.indexOf('\u00A0')<0 && pattern.indexOf(' ')<0)
						return Optional.of(new WordMatcher(pattern));	// Regex disguised as normal search.
					else
						return Optional.of(new LiteralMatcher(pattern));
				else
					return Optional.of(new RegexMatcher(pattern));
			}
			else {												// wildcard expression
				int posStar = GlobMatcher.indexOfWildcard(pattern);
				if (posStar<0)
					if (pattern.indexOf('\u00A0')<0  &&  pattern.indexOf(' ')<0)
						return Optional.of(new WordMatcher(pattern));
					else
						return Optional.of(new LiteralMatcher(pattern));
				else  // standard wildcards
					return Optional.of(new GlobMatcher(pattern));
			}
		}
		catch (java.util.regex.PatternSyntaxException ex) {
			// PatternSyntaxException is caught before its superclass, so only its description is
			// shown. The pattern is cut to 20 characters.
			lastError = String.format(Messages.lookup("DialogRegex.1"),
							StringUtils.abbreviate(pattern, 20), ex.getDescription());
			return Optional.empty();
		}
		catch (IllegalArgumentException ex2) {
			lastError = String.format(Messages.lookup("DialogRegex.1"),
					StringUtils.abbreviate(pattern, 20), ex2.getMessage());
			return Optional.empty();
		}
	}

	public static String getLastError() {
		return lastError;
	}

	/**
	 * Just tests if the given match expression matches to the given text and returns an error string to inform the user.
	 * This error string is:
	 * <ul>
	 * <li>an error message if the regex expression is invalid
	 * <li>explanatory string saying that the text doesn't match or that an empty expression is not allowed
	 * <li>the empty string otherwise (means no error)
	 * </ul>
	 * The result string is already localized.
	 */
	final public static String checkMatch( String expr, String text, boolean regex ) {
		AbstractMatcher matcher;
		Optional<AbstractMatcher> matcher1;
		if ((matcher1=MatcherFactory.createMatcher(expr, regex)).isEmpty()) {
			return lastError;
		}
		else {
			matcher = matcher1.get();
		}

		// An empty expression gives the null matcher, whose match methods throw, so it is reported
		// before any matching.
		if (!expr.isEmpty()) {
			if (matcher.matchWhole(text))
				return "";
			else
				return String.format(Messages.lookup("DialogRegex.24"), expr);
		}
		else
			return Messages.lookup("DialogRegex.25");
	}

}
