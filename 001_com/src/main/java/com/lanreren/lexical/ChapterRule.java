/*
 * Turns each chapter heading into two tokens, produced on successive calls. readToken only accepts
 * a ChapterPosition at a new section whose chapter text matches the tag pattern. The first
 * accepted call returns a statement token of prefix plus chapter and stores the chapter in
 * lastChapter. The next accepted call returns a paragraph token and clears lastChapter, so the two
 * kinds of token alternate.
 */
package com.lanreren.lexical;

import com.lanreren.error.AppException;
import com.lanreren.error.ErrorCode;
import com.lanreren.data.OutFactory;
import com.lanreren.data.outapi.StringExtMutable;
import com.lanreren.reader.common.api.PositionInterface;
import com.lanreren.reader.common.api.ReaderText;
import com.lanreren.reader.common.api.RegionInterface;
import com.lanreren.reader.common.implement.position.ChapterPosition;
import com.lanreren.reader.TextExtractor;
import com.lanreren.util.matchers.AbstractMatcher;
import com.lanreren.util.matchers.MatcherFactory;

import java.io.IOException;
import java.util.Optional;

final class ChapterRule extends Tokenizer {
        
    private String lastChapter; // chapter whose first header token was returned, or null
    private AbstractMatcher chapterPattern;
    private String prefix;
    
    /**
     * Throws E11 with the factory's last error if the tag pattern cannot be built; the pattern is
     * matched case-sensitively.
     */
    ChapterRule(String newPrefix) throws AppException {
        final String TAG_REGEX = "([A-Z0-9]{2,8}#\\d*)|" + // prefixed numbered tags
                        "([A-Z0-9]{2,8}#[A-Z0-9]{0,4})|" + //prefixed alphabetical tags
                        "(([A-Z0-9]{2,8})?(§\\d*)?§[-\\w\\d]?[\\.\\w\\d]*(#\\d*)?)";
        Optional<AbstractMatcher> matcher = MatcherFactory.createMatcher(TAG_REGEX, true);
        if (matcher.isEmpty())
            throw new AppException(ErrorCode.E11, MatcherFactory.getLastError());
        chapterPattern = matcher.get();
        prefix = newPrefix;
    }
           
    @Override
    protected final char computeSymbol() {
        return '\ufffe'; // we handle all section headers
    }
   
    @Override
    protected final Token readToken(ReaderText text, int index) throws IOException, AppException {
        PositionInterface pos = text.getPositionAt(index);
        if (!(pos instanceof ChapterPosition))
            return null;
        ChapterPosition cPos = (ChapterPosition)pos;
        if (!text.isNewSection(index))
            return null;
        String chapter = cPos.getChapter().toString();
        // The whole chapter string must match, so a tag inside longer text is rejected.
        if (!chapterPattern.matchWhole(chapter)) 
            return null;
        if (lastChapter == null) {
            // return first chapter header line
            lastChapter = chapter;
            Token token = new Token(OutFactory.getInstance().createStringExt(prefix + this.lastChapter), cPos, "", null);
            token.setType(LexicalType.LEXICAL_STATEMENT);
            return token;
        }
        // return second chapter header line without chapter number
        RegionInterface line = text.createRegionToLine(index);
        StringExtMutable content = null;
        // With no line region the content is empty, and an empty content is used as the value when
        // there is no title.
        if (null != line)  
            content = TextExtractor.extractRegionText(line, 0, line.length(), false);
        else 
        	content = OutFactory.getInstance().createStringExt();
        // A non-empty title wins as the value, while the line text stays as the token's raw text.
        StringExtMutable extract = ((cPos.getTitle() != null && cPos.getTitle().length() > 0) ?
        		OutFactory.getInstance().createStringExt(cPos.getTitle()) : content);
        Token token = new Token(extract, cPos, content, null);        
        token.setType(LexicalType.LEXICAL_PARAGRAPH);
        // Clearing here makes the next heading start again with a statement token.
        lastChapter = null;
        return token;
    }    
}
