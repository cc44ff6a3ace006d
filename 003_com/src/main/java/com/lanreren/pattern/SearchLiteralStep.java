package com.lanreren.pattern;

import com.lanreren.reader.common.api.ReaderText;

//
// Search nach Literaltext, Muster ::"<Literaltext>" 
//
public final class SearchLiteralStep extends Step {
    private String searchText;
    
    public SearchLiteralStep(String search) {
        // An empty search text would match at matchIndex at once.
        assert !(search.isEmpty());
        searchText = search;
    }
    
    //
    // erster Index des Treffers; -1, wenn kein Treffer
    //
    public final int matchAt(ReaderText text, int matchIndex) {
        assert text != null;
        assert !(matchIndex < 0);
        
        int idx = matchIndex;
        
        char ch;
        while ((ch=text.seeChar(idx)) != '\uFFFF') { 
            // Unlike the scan steps, reaching the 0x7fff-7 cap here is reported as no match.
            if (idx - matchIndex > 0x7fff - 7) {
                return -1;
            }
            // The start of the occurrence is returned, so the literal itself is not consumed.
            if (text.startsWith(searchText, idx)) {
                return idx;
            }
            ++idx;
        }
        return -1;
    }
    public final char firstChar() {
        return '\ufffe';
    }
    public final boolean isRepeatable() {
        return true;
    }
}
