package com.lanreren.pattern;

import com.lanreren.app.RequirementUtils;
import com.lanreren.app.error.ReqException;
import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.pattern.MatcherFactory;
import com.lanreren.util.pattern.TextMatcher;

import java.io.IOException;
import java.util.Optional;

/**
 * matcht eine Textsequenz an der Position des Indexes
 */
public final class CellRegexStep extends Step
{
	private TextMatcher regex;
	private final boolean cellRelative;

    /**
     * constructor for CellRegexStep
     * 
     * @param pattern String
     * @param caseSensitive boolean
     * @throws ReqException
     */
    public CellRegexStep(String pattern, boolean caseSensitive) throws ReqException {
        this(pattern, caseSensitive, false);
    }
    
    /**
     * constructor for CellRegexStep
     * 
     * @param fragment pattern
     * @param caseSensitive case sensitive
     * @param cellRelative cellRelative
     * 
     * @throws ReqException
     */
    public CellRegexStep(String fragment, boolean caseSensitive, boolean cellRelative) 
                    throws ReqException 
    {
        // Cell-relative matching is used only when the step is case-insensitive. A case-sensitive
        // step always takes the plain longest match from index, whatever cellRelative was given.
        this.cellRelative = cellRelative && !caseSensitive;
        Optional<TextMatcher> test = MatcherFactory.create(fragment, caseSensitive);
        
        // getLastError is read right after create, so it describes this failed pattern.
        if (test.isEmpty())
            throw new ReqException(RuntimeError.E11, MatcherFactory.getLastError());
        
        regex = test.get();
    }

    public final int matchAt(ReaderText text, int index) {
        assert text != null;
        assert !(index < 0);
        
        if (this.cellRelative) {
            try {
                // Matching runs on the text of the slice from getSliceToUnit(index). Offset 0 of
                // that text is taken to be index.
                String sliceText = DocSliceToText.of(text.getSliceToUnit(index));

                // Test nur bis zum ersten Leerzeichen
                int maxMatchable = RequirementUtils.indexOfWhitespace(sliceText, 0);
                CharSequence textus = sliceText.subSequence(0, maxMatchable);
                // The shortest match is found first; length 0 means no match. Its length is then
                // passed on to the longest-match search.
                int matchLength = regex.shortestMatchAt(textus, 0);
                if (matchLength == 0)
                    return -1;
                
                matchLength = regex.longestMatchAt(textus, 0, matchLength);
                // The result is index plus the match length inside the slice, cut before its first
                // whitespace.
                return index + matchLength;
            } catch (IOException e) {
                return -1;  // potthässlich! aber nicht Exception :-)
            }
        }
        
        int matchLength;
        // Without cell-relative matching, the longest match from index is taken; length 0 counts
        // as no match.
        if ((matchLength = regex.longestMatchInText(text, index)) > 0) {
            return index + matchLength;  // Treffer
        }
        return -1;  // potthässlich! aber nicht Exception :-)
    }
    public final char firstChar() {
        return regex.firstChar();
    }
    public final boolean isRepeatable() {
        return true;
    }
}
