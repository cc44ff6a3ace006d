package com.lanreren.pattern;

import com.lanreren.app.error.ReqException;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.pattern.MatcherFactory;
import com.lanreren.util.pattern.TextMatcher;

import java.util.Optional;

//
// Vergleich mit regulärem Ausdruck
//
public final class RegexStep extends Step {
    private TextMatcher regex;
    
    public RegexStep(String pattern, boolean caseSensitive) throws ReqException {
        Optional<TextMatcher> test = MatcherFactory.create(pattern, caseSensitive);
        
        // An invalid pattern fails at construction with E11 and the factory's last error.
        if (test.isEmpty())
            throw new ReqException(RuntimeError.E11, MatcherFactory.getLastError());
        
        regex = test.get();
    }
    
    //
    // erster Index hinter Treffer; -1, wenn kein Treffer
    //
    public final int matchAt(ReaderText text, int matchIndex) {
        assert text != null;
        assert matchIndex >= 0;
        
        int matchLength;
        
        // Unlike CellRegexStep, this step takes the shortest match from matchIndex. A match of
        // length 0 counts as no match.
        if ((matchLength = regex.shortestMatchInText(text, matchIndex)) > 0) {
            return matchIndex + matchLength;  // Treffer
        }
        return -1;  // potthässlich! aber nicht Exception :-)
    }
    public final char firstChar() {
        return regex.firstChar();
    }
    public final boolean isRepeatable() {
        return false;
    }
}
