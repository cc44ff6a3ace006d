package com.lanreren.pattern;

import com.lanreren.app.error.ReqException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

//
// <Anything> bis Guard
//
public final class ScanUntilGuardStep extends Step {
    
    public ScanUntilGuardStep() { }

    //
    // erster Index hinter Treffer; -1, wenn kein Treffer
    //
    public final int matchAt(ReaderText inputText, int matchIndex) {
        assert inputText != null;
        assert !(matchIndex < 0);
        
        int idx = matchIndex;
        
        char ch;
        try {
            // Only the guard, a new section, end of text and the length cap stop this scan. Lines
            // and cells are crossed.
            while ((ch = inputText.seeChar(idx)) != '\uFFFF' && (idx - matchIndex <= 0x7fff - 7) &&
                    (guard == null || !guard.matchAt(inputText, idx)) &&
                    !((idx > matchIndex && inputText.isNewSection(idx))))
            {
                ++idx;
            }
            // A zero-length scan is no match, so a guard at matchIndex makes the step fail.
            if (idx > matchIndex) {
                return idx;  // Treffer
            }
        } catch (IOException e) {
            // potthässlich! aber Exception wäre nicht besser
            return -1;
        } catch (ReqException e) {
            return -1;  // potthässlich! aber Exception wäre nicht besser
        }
        return -1;  // kein Treffer
    }
    public final char firstChar() {
        return '\ufffe';
    }
    public final boolean isRepeatable() {
        return true;
    }
}
