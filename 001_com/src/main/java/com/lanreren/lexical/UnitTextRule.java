package com.lanreren.lexical;

import com.lanreren.core.messages.Messages;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.reader.TextExtractor;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.api.RegionInterface;
import com.lanreren.util.matchers.AbstractMatcher;
import com.lanreren.util.matchers.MatcherFactory;

import java.io.IOException;
import java.util.Optional;

/**
 * Delimited regions for statements read up to the end of the current unit.
 * Tagged regions format: [tag][text][endtext]
 *
 */
final class UnitTextRule extends Tokenizer {

    private AbstractMatcher startMatcher;
    // matches the end of the tagged text
    private AbstractMatcher endMatcher;
    // matches the text after the start tag
    private AbstractMatcher tagMatcher;
    // true if fragment must be trimmed at 1st space
    private boolean trimAtSpace;

    /**
     * Validation matches LineTextRule. The begin and end patterns must compile, and the prefix
     * must be non-empty and compile; otherwise AppException E11 is thrown.
     */
    UnitTextRule(String beginStatement, String endStatement, LexicalType type, String prefix,
            final boolean ignorecase) throws AppException {
        Optional<AbstractMatcher> matcher;

        if ((matcher = MatcherFactory.createMatcher(beginStatement, ignorecase)).isEmpty()) {
            throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
        }
        startMatcher = matcher.get();

        if ((matcher = MatcherFactory.createMatcher(endStatement, ignorecase)).isEmpty()) {
            throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
        }
        endMatcher = matcher.get();

        this.type = type;

        matcher = MatcherFactory.createMatcher(prefix, ignorecase);

        if (prefix == null || prefix.isEmpty() || matcher.isEmpty()) {
            String message = String.format(Messages.lookup("DialogRegex.1"), //$NON-NLS-1$
                    Messages.lookup("common.REQUIREMENT_ID"), Messages.lookup("DialogCustomTag.ERROR_EMPTYTAG")); //$NON-NLS-1$ //$NON-NLS-2$
            throw new AppException(ErrorCode.E11, message);
        }
        tagMatcher = matcher.get();

        // trimming at space is done only when the flag is off
        trimAtSpace = !ignorecase;
    }

    /**
     * Parses text block depending on characters read from source. If any of its
     * completeness conditions fails - exits with null. Otherwise limits
     * block with regex from both ends and extracts the text between them.
     *
     * @param source
     *            text in which pattern matching is done
     * @param unit
     *            position where matching starts
     * @return token or null
     */
    @Override
    protected final Token readToken(final ReaderText source, final int unit)
            throws IOException, AppException {
        StringExtMutable prefix = OutFactory.getInstance().createStringExt();
        assert (endMatcher != null);
        assert (startMatcher != null);

        final RegionInterface region;
        // The region runs to the end of the current unit rather than the line. It is never
        // rebuilt, so all offsets below are relative to unit.
        if ((region = source.createRegionToUnit(unit)) == null) {
            // no region available at this position
            return null;
        }
        final int length;
        if ((length = region.length()) == 0) {
            return null;
        }
        // try extract 1st fragment of whole prefix tag
        if (!startMatcher.isNull() && !startMatcher.matchShortestFrom(region, 0)
                && !startMatcher.matchesEmpty()) {
            // Unlike LineTextRule, a failed start match is tolerated when the start pattern can
            // match empty. In that case the tag may begin right at unit.
            return null;
        }

        // prefix startMatched: create preferably longest match
        int prefixLength, prefixMin = startMatcher.getMatchLength(), prefixMax;

        if (!startMatcher.isNull()) {
            startMatcher.matchLongestFrom(region, 0, prefixMin);
        }
        for (prefixLength = prefixMin, prefixMax = startMatcher.getMatchLength(); prefixLength <= prefixMax; ++prefixLength) {
            // The tag is tried in place at each start length, keeping offsets relative to unit.
            // The shortest start length that lets it match wins.
            if (tagMatcher.matchShortestFrom(region, prefixLength)) {
                break;
            }
        }
        if (!tagMatcher.hasMatch()) {
            // prefix tag not found: text fragment lexically dismissed
            return null;
        }
        // suffixLength is an absolute region offset covering the start tag plus the tag match. For
        // example, start "[" (1) and tag "REQ-7" (5) give 6.
        int suffixLength = prefixLength + tagMatcher.getMatchLength();

        // extract shortest body text fragment up to the end-text pattern
        if (!endMatcher.isNull()) {
            // look till nearest char less than space or matches end-text
            // because preferably we want an end-text pattern enclosed in line
            while (true) {
                if (suffixLength > length) {
                    return null;
                } else if (!tagMatcher.matchRegion(region, prefixLength, suffixLength)) {
                    // The body grows one character at a time. Once it no longer matches the tag,
                    // an end pattern that can match empty closes it one character back, at the
                    // last length that matched, and no end text is consumed. Otherwise the token
                    // is rejected.
                    if (endMatcher.matchesEmpty()) {
                        --suffixLength;
                        prefix = TextExtractor.extractRegionText(region, prefixLength, suffixLength,
                                true);
                        break;
                    } else {
                        return null;
                    }
                } else if (endMatcher.matchShortestFrom(region, suffixLength)) {
                    // The body runs from just after the start tag to just before the end text.
                    // suffixLength then also covers the end text.
                    prefix = TextExtractor.extractRegionText(region, prefixLength, suffixLength,
                            true);
                    suffixLength += endMatcher.getMatchLength();
                    break;
                } else if (suffixLength == length || region.charAt(suffixLength) < ' ') {
                    // Reaching the end of the unit or a control character stops the search, so the
                    // end text must lie on the tag's line.
                    return null;
                }
                suffixLength++;
            }
        } else {
            // no end pattern: take the longest match of the text after the tag
            tagMatcher.matchLongestFrom(region, prefixLength, suffixLength);

            suffixLength = prefixLength + tagMatcher.getMatchLength();
            // cut the text at the first space after it
            if (trimAtSpace) {

                // 1st space
                int ix = -1;
                final char[] linearr = region.toString().toCharArray();
                int linelen = linearr.length;
                // skip front spaces
                Search: for (int j = prefixLength; j < linelen; ++j) {
                    // The scan begins after the start tag, so ix is an absolute region offset that
                    // can be compared with suffixLength.
                    if (linearr[j] > ' ' && linearr[j] != '\u00a0') {
                        // limit other spaces
                        for (int k = j + 1; k < linelen; ++k) {
                            if (linearr[k] <= ' ' || linearr[k] == '\u00a0') {
                                ix = k;
                                break Search;
                            }
                        }
                        break;
                    }
                }
                if (ix >= 0 && ix <= suffixLength) {
                    suffixLength = ix;
                }
            }
            prefix = TextExtractor.extractRegionText(region, prefixLength, suffixLength, true);
        }
        if (prefix.isEmpty()) {
            return null;
        }
        // posting is the raw text from unit: the start tag, the body and any end text. Math.min
        // keeps it within the region.
        final String posting = region.subSequence(0, Math.min(length, suffixLength)).toString();
        final Token reqBlock;
        (reqBlock = new Token(prefix, source.getPositionAt(unit), posting, null)).setType(type);

        return reqBlock;
    }

    /**
     * Returns the 1st char matched by sub-rules.
     *
     * @return 1st symbol of text matched
     */
    @Override
    protected final char computeSymbol() {
        if (startMatcher != null && !startMatcher.isNull()) {
            return startMatcher.firstChar();
        }
        if (tagMatcher != null && !tagMatcher.isNull()) {
            return tagMatcher.firstChar();
        }
        // Returned when neither the start matcher nor the tag matcher has a pattern.
        return '\ufffe';
    }
}
