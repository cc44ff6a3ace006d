package com.lanreren.pattern;

import com.lanreren.app.error.ReqException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

//
// <Anything> bis Grenze
//
public final class ScanUntilBoundaryStep extends Step {
    
    public ScanUntilBoundaryStep() { 
    }
    
    //
    // erster Index hinter Treffer; -1, wenn kein Treffer
    //
    public final int matchAt(ReaderText inputText, int matchIndex) {
        assert inputText != null;
        assert !(matchIndex < 0);
        
        try {
            char ch;
            int idx = matchIndex;
            
            while ((ch=inputText.seeChar(idx)) != '\uFFFF') {
                // The scan is capped at 0x7fff-7 characters. At the cap, the current position is
                // returned as a hit, not as a failure.
                if (idx - matchIndex > 0x7fff - 7) {
                    return idx;
                }
                if (idx != matchIndex && inputText.isNewSection(idx)) {
                    return idx;
                }
                // The guard is also checked at matchIndex, so a guard at the start yields a
                // zero-length hit.
                if (guard != null && guard.matchAt(inputText, idx)) {
                    return idx;
                }
                // A cell start ends the scan unless it is a merged-cell placeholder. A new line
                // ends it only when it leaves the current cell.
                if (idx != matchIndex &&
                        ((inputText.isNewCell(idx) && !inputText.isMergedCellPlaceholder(idx)) ||
                                (inputText.isNewLine(idx) && !inputText.isSameCell(idx))))
                {
                    return idx;
                }
                // Control characters other than tab end the scan, but not at the start position.
                if (ch < ' ' && idx > matchIndex && ch != '\t') {
                    return idx;
                }
                ++idx;
            }
            // Reaching end of text is still a hit, even when nothing was consumed.
            return idx;
        } catch (IOException e) {
            return -1;  // kein Treffer -- auch bei Inputfehlern :-)
        } catch (ReqException e) {
            return -1;  // kein Treffer -- auch bei Inputfehlern :-)
        }
    }
    public final char firstChar() {
        return '\ufffe';
    }
    public final boolean isRepeatable() {
        return true;
    }
}
