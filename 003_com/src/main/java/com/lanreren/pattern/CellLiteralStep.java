package com.lanreren.pattern;

import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

//
// Vergleich mit Literaltext am Zellanfang; danach bis zur Zellgrenze nur Leerraum
//
public final class CellLiteralStep extends Step {
    private String prefix;
    
    public CellLiteralStep(String prefix) {
        this.prefix = prefix;
    }
    /**
     * erster Index hinter Treffer; -1, wenn kein Treffer
     */
    public final int matchAt(ReaderText text, int matchIndex) {
        assert text != null;
        assert matchIndex >= 0;
        
        try {
            // A hit requires the literal to begin exactly at a cell start; text inside a cell
            // never matches.
            if (!text.isNewCell(matchIndex)) {
                return -1;
            }
            if (!text.startsWith(prefix, matchIndex)) {
                return -1;
            }
            int idx = matchIndex + prefix.length();
            // After the literal, only tab, space or no-break space may follow up to the next real
            // cell start. A merged-cell placeholder does not count as a cell start.
            for (;;) {
                // Zellgrenze erreicht
                if (text.isNewCell(idx) && !text.isMergedCellPlaceholder(idx)) {
                    return idx;
                }
                switch (text.seeChar(idx)) 
                {
                case '\t': // Leerraum bis zur Zellgrenze verschlucken
                case ' ':
                case '\240':
                    ++idx;
                    continue;
                default:
                    return -1;
                }
            }
        } catch (IOException e) {
            // A read error is reported as no match, as the Step contract requires.
            return -1;  // potthässlich! aber Exception wäre nicht besser
        }
    }
    public final char firstChar() {
        // '\0' marks the first character as unknown when the literal is null or empty.
        return (prefix != null && prefix.length() > 0) ? prefix.charAt(0) : '\0';
    }
    public final boolean isRepeatable() {
        return false;
    }

}
