package com.lanreren.pattern;

import com.lanreren.app.error.ReqException;
import com.lanreren.lexer.Lexer;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

//
// Schritt eines Musters
//
public abstract class Step {
    /**
     * guard stays null until setGuard is called, so every use must check it for null.
     */
    protected Guard guard;
    
    //
    // Prüft, ob an einer Position eine Grenze liegt, an der ein Schritt endet
    //
    public interface Guard {
        boolean matchAt(ReaderText text, int index) throws IOException, ReqException;
    }
    
    //
    // Vergleich mit Position im Eingabetext.
    //
    // Lesefehler werden nicht als Exception weitergereicht, sondern als kein Treffer (-1) gemeldet.
    //
    public abstract int matchAt(ReaderText text, int textIndex);   // erster Index hinter Treffer; -1 if kein Treffer
    
    //
    // liefert erstes Muster-Zeichen 
    //
    public abstract char firstChar(); // '\0' bzw. '\ufffe' if nicht bekannt
    
    public abstract boolean isRepeatable ();

    /**
     * A Lexer is stored in the Guard field, so a Lexer serves as the guard that ends the scan
     * steps.
     */
    public final void setGuard(Lexer guard) {
        this.guard = guard;
    }

}
