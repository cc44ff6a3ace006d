/*
 * Matches a prefix expression and then tries to read a rate right after it. If a rate follows, the
 * value is the rate text from rateRule.getStart(), the raw text runs from index through the rate,
 * and the parsed rate is attached. Otherwise the token holds only the prefix text, with
 * Rate.NOT_A_RATE.
 */
package com.lanreren.lexical;

import com.lanreren.error.AppException;
import com.lanreren.data.outapi.Rate;
import com.lanreren.pattern.ExpressionPattern;
import com.lanreren.pattern.RatePattern;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

final class RateRule extends Tokenizer {
   
    private ExpressionPattern prefixRule;
    private RatePattern rateRule;
    
    RateRule(String prefixRegex, LexicalType newType) throws AppException {
        type = newType;
        prefixRule = new ExpressionPattern(prefixRegex, false);
        rateRule = new RatePattern();
    }
   
    @Override
    protected final char computeSymbol() {
        return prefixRule.firstChar();
    }
   
    @Override
    protected final Token readToken(ReaderText text, int index) throws IOException, AppException {
        int prefixEnd = prefixRule.match(text, index);
        if (prefixEnd == -1) 
            return null;
        int ratePos = rateRule.match(text, prefixEnd);
        Token token;
        if (ratePos != -1) {
            // getStart and getRate read state left by the match call just above.
            String value = text.extract(rateRule.getStart(), ratePos);
            String extract = text.extract(index, ratePos);
            token = new Token(value, text.getPositionAt(index), extract, rateRule.getRate());
        } else {
            String value = text.extract(index, prefixEnd);
            token = new Token(value, text.getPositionAt(index), value, Rate.NOT_A_RATE);
        }
        token.setType(type);
        return token;
    }
}
