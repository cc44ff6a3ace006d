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
 * Matches tags starting with the start pattern and ending with either the
 * 'endtext' pattern within a line or, without it, at the first space. Accepts
 * delimited tagged text in format [regex1] text [regex2].
 *
 */
final class LineTextRule extends Tokenizer {

    private AbstractMatcher startMatcher;
    private AbstractMatcher endMatcher;
    private AbstractMatcher tagMatcher;
    // true if fragment must be trimmed at 1st space
    private boolean trimAtSpace;

    /**
     * All three patterns are compiled here, so a bad setting fails when rules are built and not
     * while scanning. The begin and end patterns report the factory's last error. The prefix must
     * be non-empty and must compile; otherwise a localized empty-tag message is thrown with the
     * same E11 code.
     */
    LineTextRule(String beginStatement, String endStatement, LexicalType type, String prefix,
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
     * Similar to {@link UnitTextRule} except that it works on line regions and
     * end conditions must match within a line.
     *
     * @see UnitTextRule#readToken(ReaderText, int)
     */
    @Override
    protected final Token readToken(final ReaderText source, final int unit)
            throws IOException, AppException {
        StringExtMutable prefix = OutFactory.getInstance().createStringExt();
        assert (endMatcher != null);
        assert (startMatcher != null);

        RegionInterface region;
        // The region runs from unit to the end of the current line.
        if ((region = source.createRegionToLine(unit)) == null) {
            // no region available at this position
            return null;
        }
        int length;
        if ((length = region.length()) == 0) {
            return null;
        }
        // try extract 1st fragment of whole prefix tag
        if (!startMatcher.isNull() && !startMatcher.matchShortestFrom(region, 0)) {
            return null;
        }

        // prefix startMatched: create preferably longest match
        int prefixLength, prefixMin = startMatcher.getMatchLength(), prefixMax;

        // Widening from the shortest to the longest start match gives the range of start-tag
        // lengths. The loop below takes the shortest one after which the tag pattern matches.
        if (!startMatcher.isNull()) {
            startMatcher.matchLongestFrom(region, 0, prefixMin);
        }
        // The region is rebuilt for each candidate length. From here on, tag matches, body offsets
        // and suffixLength are relative to the character just after the start tag, not to unit.
        for (prefixLength = prefixMin, prefixMax = startMatcher.getMatchLength(); prefixLength <= prefixMax; ++prefixLength) {
            // line region beginning after the start tag
            region = source.createRegionToLine(unit + prefixLength);
            if (tagMatcher.matchShortestFrom(region, 0)) {
                break;
            }
        }
        if (!tagMatcher.hasMatch()) {
            // prefix tag not found: text fragment lexically dismissed
            return null;
        }
        int suffixLength = tagMatcher.getMatchLength();
        // This is recomputed because region now begins after the start tag and is shorter than the
        // region measured above.
        length = region.length();

        // extract shortest body text fragment up to the end-text pattern
        if (!endMatcher.isNull()) {
            // look till nearest char less than space or matches end-text
            // because preferably we want an end-text pattern enclosed in line
            while (true) {
                // The body is accepted only when the end text matches right after it and the whole
                // body from 0 to suffixLength still matches the tag pattern. suffixLength then
                // also covers the end text. For example, body "REQ-1" (5) with end "]" gives 6.
                if (suffixLength > length) {
                    return null;
                } else if (endMatcher.matchShortestFrom(region, suffixLength)
                        && tagMatcher.matchRegion(region, 0, suffixLength)) {
                    prefix = TextExtractor.extractRegionText(region, 0, suffixLength, true);
                    suffixLength += endMatcher.getMatchLength();
                    break;
                } else if (suffixLength == length || region.charAt(suffixLength) < ' ') {
                    // A control character or the end of the line stops the search, so the end text
                    // must lie on the same line as the tag.
                    return null;
                }
                suffixLength++;
            }
        } else {
            // no end pattern: take the longest match of the text after the tag
            tagMatcher.matchLongestFrom(region, 0, suffixLength);

            suffixLength = tagMatcher.getMatchLength();
            // cut the text at the first space after it
            if (trimAtSpace) {

                // 1st space
                int ix = -1;
                final char[] linearr = region.toString().toCharArray();
                int linelen = linearr.length;
                // skip front spaces
                Search: for (int j = 0; j < linelen; ++j) {
                    // Whitespace means any character up to ' ' plus no-break space U+00A0. ix
                    // becomes the first whitespace after the first non-whitespace run. It stays -1
                    // if the line is blank or that run reaches the end.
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
                // The cut only ever shortens. For example, region "REQ-12 old" with a longest
                // match of 10 gives ix 6, so the text becomes "REQ-12".
                if (ix >= 0 && ix <= suffixLength) {
                    suffixLength = ix;
                }
            }
            prefix = TextExtractor.extractRegionText(region, 0, suffixLength, true);
        }
        if (prefix.isEmpty()) {
            return null;
        }

        // Source offsets are used because region starts at unit + prefixLength. posting spans the
        // start tag, the body and any end text.
        final String posting = source.extract(unit, unit + prefixLength + suffixLength);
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
