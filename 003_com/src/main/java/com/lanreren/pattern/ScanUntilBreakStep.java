package com.lanreren.pattern;

import com.lanreren.app.error.ReqException;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

//
// Muster <Anything> bis eingeschleuster Guard (Grenze bzw. Lexer)
//
public final class ScanUntilBreakStep extends Step {
    
    public ScanUntilBreakStep() { 
    }
    
    //
    // erster Index hinter Treffer; -1, wenn kein Treffer
    //
	public final int matchAt(ReaderText text, int index) {
        assert text != null;
        assert !(index < 0);
        
        char ch;
        int idx = index;
        
        try {
            // Unlike ScanUntilBoundaryStep, every new line ends the scan, even inside a cell. The
            // guard is checked at the start too, so a zero-length hit is possible. The same length
            // cap and control-character rule apply.
            while ((ch=text.seeChar(idx)) != '\uFFFF' && (idx - index <= 0x7fff - 7) &&
                    (guard == null || !guard.matchAt(text, idx)) &&
                        !((idx > index && text.isNewSection(idx))) &&
                            !((idx > index && text.isNewLine(idx))) &&
                                !(ch < ' ' && idx > index && ch != 9))
            {
                ++idx;
            }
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
