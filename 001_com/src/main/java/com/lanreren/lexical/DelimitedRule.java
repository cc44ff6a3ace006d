/*
 * Reads a tag at the start of the current line. The tag is an optional start pattern, then
 * tag-shaped content, then either an end pattern or, if no end pattern is set, the longest content
 * match. The constructor builds all three matchers and fails with E11 on any bad regex. readToken
 * runs the matchers over one line region. The token's value is the extracted content, and its raw
 * text is the line up to the consumed end.
 */
package com.lanreren.lexical;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.api.RegionInterface;
import com.lanreren.reader.TextExtractor;
import com.lanreren.util.matchers.AbstractMatcher;
import com.lanreren.util.matchers.MatcherFactory;

import java.io.IOException;
import java.util.Optional;

final class DelimitedRule extends Tokenizer {
    
    private AbstractMatcher startPattern;
    private AbstractMatcher endPattern;
    private AbstractMatcher contentPattern;
    private boolean stopAtSpace;
    
    /**
     * matchCase also sets stopAtSpace: case-insensitive rules cut the content at the end of its
     * first word.
     */
    DelimitedRule(String startRegex, String endRegex, LexicalType type, boolean matchCase) throws AppException {
        Optional<AbstractMatcher> matcher = MatcherFactory.createMatcher(startRegex, matchCase);
        if (matcher.isEmpty())
            throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
        startPattern = matcher.get();
        matcher = MatcherFactory.createMatcher(endRegex, matchCase);
        if (matcher.isEmpty())
            throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
        endPattern = matcher.get();
        this.type = type;
        final String TAG_REGEX = "([A-Z0-9]{2,8}#\\d*)|" + // prefixed numbered tags
                        "([A-Z0-9]{2,8}#[A-Z0-9]{0,4})|" + //prefixed alphabetical tags
                        "(([A-Z0-9]{2,8})?(§\\d*)?§[-\\w\\d]?[\\.\\w\\d]*(#\\d*)?)";
        matcher = MatcherFactory.createMatcher(TAG_REGEX, true);
        if (matcher.isEmpty())
            throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
        contentPattern = matcher.get();
        stopAtSpace = ! matchCase;
    }
           
    @Override
    protected final char computeSymbol() {
        // The symbol is the first character of the start pattern, or else of the content pattern.
        if (startPattern != null && ! startPattern.isNull())
            return startPattern.firstChar();
        if (contentPattern != null && ! contentPattern.isNull())
            return contentPattern.firstChar();
        return '\ufffe'; // no fixed first character
    }
   
    @Override
    protected final Token readToken(ReaderText text, int index) throws IOException, AppException {
        assert endPattern != null;
        assert startPattern != null;
        StringExtMutable value = OutFactory.getInstance().createStringExt();
        RegionInterface line = text.createRegionToLine(index);
        if (null == line) 
            return null;
        int  lineLength = line.length();
        if (0 == lineLength)
            return null;
        // When set, the start pattern must match at column 0 of the line.
        if (! startPattern.isNull() && ! startPattern.matchShortestFrom(line, 0))
            return null;
        // first and last are the shortest and longest start lengths, and the content may begin at
        // any offset between them. For example, if the start matches 1 or 2 characters, content is
        // tried at offset 1, then at 2.
        int first = startPattern.getMatchLength();
        if (! startPattern.isNull())
            startPattern.matchLongestFrom(line, 0, first);
        int last = startPattern.getMatchLength(); // could be non zero
        int pointer = first;
        for (; pointer <= last; pointer++) {
            if (contentPattern.matchShortestFrom(line, pointer))
                break;            
        }
        // No content match at any tried offset means no token.
        if (! contentPattern.hasMatch()) 
            return null;
        int end = pointer + contentPattern.getMatchLength();
        if (endPattern.isNull()) {
            // Without an end pattern, the content is stretched to its longest match from pointer.
            contentPattern.matchLongestFrom(line, pointer, end);
            end = pointer + contentPattern.getMatchLength();
            if (stopAtSpace) {
                // find the whitespace that ends the first word at or after pointer, -1 if there is none
                char[] chars = line.toString().toCharArray();
                int stopAt = -1;
                int pos = pointer;
                // Leading whitespace and no-break spaces are skipped before the first word is
                // scanned.
                while (pos < chars.length && (chars[pos] <= ' ' || chars[pos] == '\u00a0'))
                    pos++;
                if (pos < chars.length) {
                    for (pos++; pos < chars.length; pos++) {
                        if (chars[pos] <= ' ' || chars[pos] == '\u00a0') {
                            stopAt = pos;
                            break;
                        }
                    }
                }
                // For example, on "AB#1 x" with pointer 0, stopAt is 4, so a longer content match
                // would be cut back to end 4.
                if (stopAt >= 0 && stopAt <= end )
                    end  = stopAt;
            }
            value = TextExtractor.extractRegionText(line, pointer, end, true);
        } else {
            // end grows one character at a time; the content must still cover pointer..end, and
            // the end pattern is tried at each step.
            for (; end <= lineLength; end++) {
                if (! contentPattern.matchRegion(line, pointer, end))
                    //end couldn't be included in matchregion - tag was too short, or line ended
                    return null;
                if (endPattern.matchShortestFrom(line, end)) {
                    value = TextExtractor.extractRegionText(line, pointer, end, true);
                    // The raw extract then includes the end delimiter, while the value does not.
                    end += endPattern.getMatchLength();
                    break;
                }
                // we won't accept tags across lines so this is the end of the line
                if (end == lineLength || line.charAt(end) < ' ')
                    return null;
            }
        }
        if (value.isEmpty())
            return null;      // we could not find a matching end
        // end may exceed the line length after adding the end delimiter, so the raw text is
        // clipped to the line.
        String extract = line.subSequence(0, Math.min(lineLength, end)).toString(); // ignore \n   
        Token token = new Token(value, text.getPositionAt(index), extract, null);
        token.setType(type);
        return token;
    }
}
