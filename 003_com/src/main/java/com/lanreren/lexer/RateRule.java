package com.lanreren.lexer;

import com.lanreren.app.error.ReqException;
import com.lanreren.data.outapi.Rate;
import com.lanreren.pattern.PercentRateStep;
import com.lanreren.pattern.RegexStep;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.reader.common.api.ReaderText;

import java.io.IOException;

import org.jspecify.annotations.NonNull;

/**
 * Lexer rule yielding RATE token instead of <i>startStep EoL</i> terminals if <i>startStep</i>
 * is followed by a list of rate strings, e.g. ".....\\n-1\\n1\\n2\\n3\\n4\\n5".
 * <p>
 * Can only be used with regular start tags.
 */
final class RateRule extends Tokenizer {

    /**
     * The start step is always required. The rate step is an optional tail after it.
     */
    private RegexStep startElement;
    private PercentRateStep endElement;

    /**
     * Rule constructor.
     * @param start  regular expression matching start step
     * @param producedSubtype  type of the Token it will produce
     * @param isRegEx  {@code true} for regular expression pattern arguments in this rule
     * @exception ReqException  thrown when <em>start</em> is an invalid regular expression
     */
    RateRule(String start, Token.Kind producedSubtype, boolean isRegEx)
    throws ReqException {
        type = producedSubtype;
        startElement = new RegexStep(start, isRegEx);
        endElement = new PercentRateStep();
    }

    /**
     * @see com.lanreren.lexer.Tokenizer#parse(com.lanreren.reader.common.api.ReaderText, int)
     */
    @Override
    protected final Token parse(@NonNull ReaderText reader, int from)
    throws IOException, ReqException {
        // No token is produced unless the start step matches at this position.
        int tailFrom = startElement.matchAt(reader, from);
        if (tailFrom == -1)
            return null;
        // If a rate list follows, the token text covers only the rate part. Plain text covers the
        // whole match, and the payload carries the parsed rate.
        int tailFrom1 = endElement.matchAt(reader, tailFrom);
        if (tailFrom1 != -1) {
            String text = DocSliceToText.of(reader.getSlice(endElement.getEndIndex(), tailFrom1));
            DocSlice fragment = reader.getSlice(from, tailFrom1);
            return new Token(reader.getPositionAt(from), type)
                    .setText(text)
                    .setPlainText(DocSliceToText.of(fragment))
                    .setStyle(fragment.getStyleName())
                    .setPayload(endElement.getRate());
        }

        // Without a rate list the rule still yields a token of the same kind for the start step
        // alone. NOT_A_RATE lets consumers tell these apart.
        DocSlice fragment = reader.getSlice(from, tailFrom);
        String text = DocSliceToText.of(fragment);
        return new Token(reader.getPositionAt(from), type)
                .setText(text)
                .setPlainText(text)
                .setStyle(fragment.getStyleName())
                .setPayload(Rate.NOT_A_RATE);
    }

    @Override
    protected final char computeKey() {
        // Lexer dispatch uses the first character of the start step.
        return startElement.firstChar();
    }

}
