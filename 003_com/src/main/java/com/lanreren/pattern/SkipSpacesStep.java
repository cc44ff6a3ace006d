package com.lanreren.pattern;

import com.lanreren.reader.common.api.ReaderText;

//
// Überspringt Leerraum
//
public final class SkipSpacesStep extends Step {
    
    public SkipSpacesStep() {
    }
    
    //
    // erster Index hinter dem Leerraum
    //
    public final int matchAt(ReaderText inputText, int startIndex) {
        assert inputText != null;
        assert !(startIndex < 0);
        
        int i = startIndex;
        
        for (;;) {
            char c = inputText.seeChar(i);
            switch (c) 
            {
            default:
                // This step never fails. Without leading blanks it returns startIndex, a
                // zero-length hit.
                return i;
            case '\t': case ' ': case '\240':
                ++i;
                continue;
            }
        }
    }
    public final char firstChar() {
        return '\ufffe';
    }
    public final boolean isRepeatable() {
        return false;
    }
}
