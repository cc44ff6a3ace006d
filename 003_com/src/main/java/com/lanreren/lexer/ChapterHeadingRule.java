/*
 * Emits tokens at section starts whose chapter label fits the chapter pattern, alternating via
 * pendingTitle. With no stored label it stores the label and yields a statement token of prefix
 * plus label. The next qualifying start yields a paragraph token from the slice to its line,
 * clears the label, and sets the title's index in that paragraph as the token number. Calls must
 * come in document order.
 */
package com.lanreren.lexer;

import com.lanreren.app.error.ReqException;
import com.lanreren.reader.common.api.DocSlice;
import com.lanreren.reader.common.api.DocSliceToText;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.implement.position.ChapterPosition;
import com.lanreren.shared.RuntimeError;
import com.lanreren.util.pattern.MatcherFactory;
import com.lanreren.util.pattern.TextMatcher;

import java.io.IOException;
import java.util.Optional;

import org.jspecify.annotations.NonNull;

/**
 * Adapted version of SequenceRule for chapter headings.
 * Uses heuristics to find a chapter title.
 */
final class ChapterHeadingRule extends Tokenizer {

    /**
     * Chapter label of the last statement token; null when the next qualifying start should open a
     * new pair.
     */
    private String pendingTitle;
    private TextMatcher chapterMatcher;
    private String prefix;

    /**
     * Constructor.
     * @param prefix text put in front of the chapter in statement tokens
     * @exception ReqException  thrown when the chapter pattern cannot be compiled
     */
    ChapterHeadingRule(String prefix)
    throws ReqException {
        Optional<TextMatcher> opattern;
        opattern = MatcherFactory.create("([A-Z0-9_]{2,10}#\\d*)|([A-Z0-9_]{2,10}#[A-Z0-9]{0,4})|(([A-Z0-9_]{2,10})?(\u00a7\\d*)?\u00a7[-\\w\\d]?[\\.\\w\\d]*(#\\d*)?)",
                                         true);
        if (opattern.isEmpty())
            throw new ReqException(RuntimeError.E11, MatcherFactory.getLastError());
        chapterMatcher = opattern.get();
        this.prefix = prefix;
    }

    /**
     * @see com.lanreren.lexer.Tokenizer#parse(com.lanreren.reader.common.api.ReaderText, int)
     */
    @Override
    protected final Token parse(@NonNull ReaderText reader, int from)
    throws IOException, ReqException {
        String text = "";
        PositionInterface pos = reader.getPositionAt(from);
        if ( ! (pos instanceof ChapterPosition) ) {
            return null;
        }

        ChapterPosition cpos = (ChapterPosition) pos;
        if ( reader.isNewSection(from) ) {
            String chapterStart = cpos.getChapter().toString();

            // A zero match length rejects labels outside the chapter pattern without touching
            // pendingTitle.
            if (chapterMatcher.matchLength(chapterStart) == 0)
                return null;

            if (pendingTitle == null) {
                pendingTitle = chapterStart;
            } else {
                String paragraph;
                DocSlice slice = reader.getSliceToLine(from);
                int ubound = slice.length();
                paragraph = ubound > 0 ? DocSliceToText.of(slice, 0, ubound, false)
                                       : "";
                String hint = cpos.getTitle();
                // A non-empty title hint wins; a null or empty one falls back to the whole
                // paragraph text.
                text = hint != null && hint.length() > 0 ? hint : paragraph;
                pendingTitle = null;
                Token token = new Token(cpos, Token.Kind.LEXICAL_PARAGRAPH)
                .setText(text)
                .setPlainText(paragraph)
                .setSlice(slice);
                int titleIdx = paragraph.indexOf(text);
                // A hint cut short with three dots is sought again without them, e.g. "Intro..."
                // in "Intro to tools" gives 0.
                if (titleIdx < 0 && text.endsWith("...")) {
                    titleIdx = paragraph.indexOf(text.substring(0, text.length() - 3));
                }
                int imageIdx;
                // An explicitly empty hint puts the title at the first image, overriding the text
                // search.
                if ((imageIdx = slice.indexOfFirstImage()) >= 0 && hint != null && hint.isEmpty()) {
                    titleIdx = imageIdx;
                } else if (titleIdx < 0 && imageIdx >= 0) {
                    // Otherwise take the first start idx whose text up to the image, trailing
                    // spaces dropped, begins the title: paragraph "xTitle ", image at 7, text
                    // "Title page" gives 1.
                    for (int idx = 0; idx < imageIdx;idx += 1) {
                        String prefix = paragraph.substring(idx, imageIdx).stripTrailing();
                        if (!prefix.isEmpty() && text.startsWith(prefix)) {
                            titleIdx = idx;
                            break;
                        }
                    }
                }
                // The number stays -1 when no position was found.
                return token.setNumber(titleIdx);
            }

            return new Token(cpos, Token.Kind.LEXICAL_STATEMENT)
            .setText(prefix + pendingTitle);
        }
        return null;
    }

    @Override
    protected final char computeKey() {
        return (char)0xfffe;
    }

}
