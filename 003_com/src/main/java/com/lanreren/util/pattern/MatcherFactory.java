package com.lanreren.util.pattern;

import com.lanreren.app.i18n.I18N;

import java.util.Optional;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;

/** Creates {@link TextMatcher}. */
public final class MatcherFactory
{
	/**
	 Creates and compiles a {@link TextMatcher}.
	 Returns a {@link NullMatcher} if the pattern is null or empty.
	 Returns a {@link SingleWordMatcher} if the pattern has no special characters and no spaces.
	 Returns a {@link LiteralMatcher} if the pattern contains spaces but no special characters.
	 In regex mode, returns a {@link PrefixRegexMatcher} if the first regex character is at index 2 or later and there are no bars|, otherwise a {@link RegexMatcher}.
	 In glob mode, returns a {@link GlobMatcher} if the pattern has wildcards.
	 Returns empty if the pattern is invalid; see {@link #getLastError()}.
	 */
	public static Optional<TextMatcher> create(String patternText, boolean useRegEx)
	{
		try
		{
			// Reset on each call, so getLastError returns "" after a successful create.
			lastError = "";

			// Return null matcher, matching nothing, if the new rule is no rule.
			if ((patternText == null) || patternText.isEmpty())
				return Optional.of(new NullMatcher());

			if (useRegEx)
			{
				// Decides which matcher is built. The literal prefix ends just before this index.
				int firstRegexSpecial = RegexMatcher.indexOfRegexSpecial(patternText);
				boolean hasBar = patternText.indexOf('|') >= 0;

				// If regex contains | then treat is as a pure regex even if it starts with something else.
				if (firstRegexSpecial >= 2 && !hasBar)
				{
					// Regex. Quickly filter out text strings that don't even start correctly to avoid using heavy regex on them.
					String prefix = patternText.substring(0, firstRegexSpecial - 1);
					// The character just before the special one stays in the regex because a
					// quantifier applies to it. E.g. "abc*x" gives prefix "ab" and regex "c*x".
					// firstRegexSpecial >= 2 keeps the prefix non-empty, as PrefixRegexMatcher
					// requires.
					String result = patternText.substring(firstRegexSpecial - 1);
					return Optional.of(new PrefixRegexMatcher(result, prefix));
				}
				else if (firstRegexSpecial == -1)
					// Literal words, no special features. Configure as a quick rule.
					if ((patternText.indexOf(160) >= 0) || (patternText.indexOf(' ') >= 0))
						return Optional.of(new LiteralMatcher(patternText));
					else
						return Optional.of(new SingleWordMatcher(patternText));
				else
				{
					// Full regex.
					String qualifier;
					// A qualifier is only looked for when a bar prevented the prefix split and
					// there is literal text before the first special character.
					if (hasBar && (firstRegexSpecial > 0))
					{
						// E.g. "ab*|x": the '*' is at 2 and quantifies 'b', so qualifierEnd
						// becomes 1. codePointBefore drops a supplementary character whole rather
						// than half of its surrogate pair.
						int qualifierEnd = firstRegexSpecial;

						// Exclude the character before a quantifier from the prefix.
						if ("?*+{".indexOf(patternText.charAt(firstRegexSpecial)) >= 0)
							qualifierEnd -= Character.charCount(patternText.codePointBefore(firstRegexSpecial));

						if (qualifierEnd == 0)
							// Qualifier is not obvious at the beginning of the regex, leave it empty.
							qualifier = "";
						else
						{
							// Verify that the regex can be reduced to the prefix safely.
							qualifier = patternText.substring(0, qualifierEnd);
							// Scans the rest of the regex. The qualifier is dropped whenever some
							// match might not begin with it.
							int subgroups = 0;
							int charSubgroupStart = -1;
							for (int i = firstRegexSpecial; i < patternText.length(); i++)
							{
								char ch;

								if ((ch = patternText.charAt(i)) == '\\')
								{
									// Escape sequence: don't read next character.
									i++;

									// A trailing backslash, or an escaped letter or digit such as
									// \d or \1, has special meaning. Escaped punctuation is
									// literal and is skipped.
									if ((i == patternText.length()) || Character.isLetterOrDigit(patternText.charAt(i)))
									{
										// No escape sequences, or a sequence meaning something special!
										qualifier = "";
										break;
									}
								}
								else if (ch == '[')
								{
									// Tracks only one character class at a time. A nested '['
									// gives up on the qualifier.
									if (charSubgroupStart >= 0)
									{
										// Erroneous character subgroup opening: already within a subgroup.
										qualifier = "";
										break;
									}
									else
										charSubgroupStart = i;
								}
								else if (charSubgroupStart >= 0)
								{
									if (ch == ']')
									{
										// "[]" and "[^]" at the start of a class are not treated
										// as a class end, so the qualifier is dropped.
										if ((i == charSubgroupStart + 1) ||
											((i == charSubgroupStart + 2) && (patternText.charAt(charSubgroupStart + 1) == '^')))
										{
											// Erroneous empty [] or [^] character subgroup.
											qualifier = "";
											break;
										}
										else
											charSubgroupStart = -1;
									}
								}
								else if (ch == '|')
								{
									// A top-level bar lets a match start with another alternative:
									// "ab|cd" may match "cd". A bar inside a group, as in
									// "ab(c|d)", keeps the qualifier.
									if (subgroups == 0)
									{
										// Bar at the top spanning entire regex.
										qualifier = "";
										break;
									}
								}
								else if (ch == '(')
								{
									// "(?:" only groups and counts as a subgroup. Any other "(?"
									// construct can change matching, so the qualifier is dropped.
									if (patternText.startsWith("(?", i) && !patternText.startsWith("(?:", i))
									{
										// A modifier like (?= lookahead etc. Assume unsafe, abandon prefix.
										qualifier = "";
										break;
									}
									else
										subgroups++;
								}
								else if (ch == ')')
									subgroups--;
							}
						}
					}
					else
						qualifier = "";

					// The full pattern is still compiled. The qualifier only serves as a quick
					// pre-filter.
					return Optional.of(new RegexMatcher(patternText, qualifier));
				}
			}
			else
			{
				// Glob pattern. Quickly filter out text strings that don't even start correctly to avoid using heavy regex on them.
				int firstWildcard = GlobMatcher.indexOfWildcard(patternText);
				if (firstWildcard < 0)
				{
					// Char 160 is the no-break space. Patterns containing it or a plain space go
					// to LiteralMatcher because SingleWordMatcher asserts that neither is present.
					if ((patternText.indexOf(160) >= 0) || (patternText.indexOf(' ') >= 0))
						return Optional.of(new LiteralMatcher(patternText));
					else
						return Optional.of(new SingleWordMatcher(patternText));
				}
				else
					return Optional.of(new GlobMatcher(patternText));
			}
		}
		catch (PatternSyntaxException e)
		{
			// PatternSyntaxException extends IllegalArgumentException, so it must be caught first.
			// getDescription omits the pattern, which is shown abbreviated to 20 characters
			// instead.
			lastError = String.format(I18N.of("DialogRegex.1"), StringUtils.abbreviate(patternText, 20), e.getDescription());
			return Optional.empty();
		}
		catch (IllegalArgumentException e)
		{
			lastError = String.format(I18N.of("DialogRegex.1"), StringUtils.abbreviate(patternText, 20), e.getMessage());
			return Optional.empty();
		}
	}

	/** Gets text of the last error occurred in the factory. */
	public static String getLastError() { return lastError; }
	/**
	 * Static, so it is shared by all callers and threads. A concurrent create can overwrite it.
	 */
	private static String lastError;

	/**
	 Verifies that the pattern compiles and matches the example snippet to:
	 Check the pattern correctness before setting it to some object.
	 Inform the user if the pattern is not going to match the example snippet.

	 @param pattern Matching pattern.
	 @param sample Example text to match by pattern.
	 @param useRegx true to match by regex, or false to match by glob.
	 @return Empty if correct, or a warning text.
	 */
	public static String check(String pattern, String sample, boolean useRegx)
	{
		// Fail on regex syntax errors.
		Optional<TextMatcher> matcher = MatcherFactory.create(pattern, useRegx);
		// The empty check comes after create, because create accepts "" and returns a NullMatcher.
		// It must come before matchLength, which a NullMatcher does not support.
		if (matcher.isEmpty())
			return getLastError();

		// Test for an empty pattern.
		if (pattern.isEmpty())
			return I18N.of("DialogRegex.25");

		// Warn on mismatch.
		if (matcher.get().matchLength(sample) != 0)
			return "";
		else
			return String.format(I18N.of("DialogRegex.24"), pattern);
	}
}
