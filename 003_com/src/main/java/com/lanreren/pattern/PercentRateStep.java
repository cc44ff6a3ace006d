package com.lanreren.pattern;

import com.lanreren.data.outapi.Rate;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

//
// Prozentangabe, z. B. 12.5%
//
public final class PercentRateStep extends Step {

    /**
     * These fields keep the result of the last matchAt call. The rate is reset on every call, so
     * after a failed match getRate returns NOT_A_RATE.
     */
    private Rate rate = Rate.NOT_A_RATE;
    private int startIndex;
    private int endIndex;
    
    
    public final Rate getRate()  { return rate; }
    public final int getStartIndex() { return startIndex; }

    
    //
    // erster Index hinter Treffer; -1, wenn kein Treffer
    //
    public final int matchAt(ReaderText inputText, int matchIndex) {
        assert inputText != null;
        assert matchIndex >= 0;
        
        rate = Rate.NOT_A_RATE;
        // Starting at matchIndex-1 makes the pre-increment read matchIndex first. Leading blanks
        // are skipped, but reaching a new text unit after the first position fails.
        for (int index = matchIndex-1;;) {
            char ch = inputText.seeChar(++index);
            try {
                if (index != matchIndex && inputText.isNewTextUnit(index)) {
                    return -1;
                }
            } catch (IOException e1) {
                return -1;      // potthässlich! aber Exception wäre nicht besser
            }
            switch (ch) 
            {
            default:
                return -1;
            case '\t': case ' ': case '\240':
                continue;       // spaces überspringen
            case '\uffff': case '\ufffe': return -1;
            case '0': case '1': case '2': case '3': case '4': 
            case '5': case '6': case '7': case '8': case '9':
                startIndex = index;
                break;
            }
    
            // Teiler für Nachkommastellen (0: kein Dezimalpunkt)
            int digits = 0;
            // Ziffernwert ohne Dezimalpunkt
            int ivalue = ch - '0';
            for (;;) {
                ch = inputText.seeChar(++index);
                try {
                    // The number and its '%' must lie in the same text unit.
                    if (inputText.isNewTextUnit(index)) {
                        return -1;
                    }
                } catch (IOException e1) {
                    return -1;  // potthässlich! aber Exception wäre nicht besser
                }
                switch (ch) {
                default:
                    return -1;
                    
                case '\uffff': case '\ufffe':
                    return -1;
                case '.':
                    // Only one decimal point is allowed. digits becomes the divisor 1 and is
                    // multiplied by 10 for each fraction digit.
                    if (digits == 0) {
                        digits = 1;
                        continue;
                    }
                    return -1;
                    
                case '0': case '1': case '2': case '3': case '4': 
                case '5': case '6': case '7': case '8': case '9':
                    // The limit allows at most three fraction digits (1, 10, 100, 1000). Integer
                    // digits are not limited, because digits stays 0 before the point.
                    if (digits < 1000) {
                        ivalue = ivalue * 10 + (ch - '0');
                        digits *= 10;
                        continue;
                    }
                    return -1;
                    
                case '%':
                    // For example, "12.5%" gives ivalue 125 and digits 10, so the rate is
                    // Rate.of(125).div(10).
                    rate = (digits == 0) ? Rate.of(ivalue): Rate.of(ivalue).div(digits);
                    return endIndex = index + 1;
                }
            }
        }
    }
    public final char firstChar() {
        return '\ufffe';
    }
    public final boolean isRepeatable() {
        return true;
    }
}
