package com.lanreren.pattern;

import com.lanreren.reader.common.api.ReaderText;

//
// Vergleich mit Literaltext, Muster <Literaltext> 
//
public final class LiteralStep extends Step {
    private String text;
    
    public LiteralStep(String text) {
        this.text = text;
    }
    
    //
    // erster Index hinter Treffer; -1, wenn kein Treffer
    //
    public final int matchAt(ReaderText inputText, int matchIndex) {
        assert inputText != null;
        assert matchIndex >= 0;

        // An empty literal never matches, so this step cannot produce a zero-length hit.
        if (text.length() > 0 && inputText.startsWith(text, matchIndex)) {
            return matchIndex + text.length();  // Treffer
        }
        return -1;  // potthässlich! aber nicht Exception :-)
    }
    public final char firstChar() {
        // '\0' marks the first character as unknown when the text is null or empty.
        return (text != null && text.length() > 0) ? text.charAt(0) : '\0';
    }
    public final boolean isRepeatable() {
        return false;
    }

}
